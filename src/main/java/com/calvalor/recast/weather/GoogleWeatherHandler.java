package com.calvalor.recast.weather;

import com.calvalor.recast.data.MetricSetting;
import com.calvalor.recast.data.weather.WeatherCurrentCondition;
import com.calvalor.recast.data.weather.WeatherForecastCondition;
import com.calvalor.recast.data.weather.WeatherForecastInformation;
import com.calvalor.recast.data.weather.WeatherSet;
import com.calvalor.recast.support.AppUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads Google's weather XML (xml_api_reply: forecast_information, current_conditions and
 * forecast_conditions, each value in a data attribute) into a WeatherSet.
 */
public class GoogleWeatherHandler extends DefaultHandler {

    private WeatherSet mWeatherSet = null;
    private boolean mInForecastInformation = false;
    private boolean mInCurrentConditions = false;
    private boolean mInForecastConditions = false;
    private boolean mUsingSITemperature = false;

    public WeatherSet getWeatherSet() {
        return mWeatherSet;
    }

    @Override
    public void startDocument() {
        mWeatherSet = new WeatherSet();
    }

    @Override
    public void endDocument() {
        if (mWeatherSet.getWeatherCurrentCondition() != null) {
            mWeatherSet.setWeatherForcastTime();
        } else {
            mWeatherSet = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs) {
        String name = (localName != null && localName.length() > 0) ? localName : qName;
        String data = attrs.getValue("data");

        if (name.equals("forecast_information")) {
            mInForecastInformation = true;
            mWeatherSet.setWeatherForecastInformation(new WeatherForecastInformation());
        } else if (name.equals("current_conditions")) {
            mInCurrentConditions = true;
            mWeatherSet.setWeatherCurrentCondition(new WeatherCurrentCondition());
        } else if (name.equals("forecast_conditions")) {
            mInForecastConditions = true;
            mWeatherSet.getWeatherForecastConditions().add(new WeatherForecastCondition());
        } else if (data != null) {
            try {
                if (mInForecastInformation) {
                    setForecastInformation(name, data);
                } else if (mInCurrentConditions) {
                    setCurrentCondition(name, data);
                } else if (mInForecastConditions) {
                    setForecastCondition(name, data);
                }
            } catch (NumberFormatException e) {
                // A single invalid value is ignored; the remainder is still read.
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = (localName != null && localName.length() > 0) ? localName : qName;

        if (name.equals("forecast_information")) {
            mInForecastInformation = false;
        } else if (name.equals("current_conditions")) {
            mInCurrentConditions = false;
        } else if (name.equals("forecast_conditions")) {
            mInForecastConditions = false;
        }
    }

    private void setForecastInformation(String name, String data) {
        WeatherForecastInformation info = mWeatherSet.getWeatherForecastInformation();

        if (name.equals("city")) {
            info.setCity(data);
        } else if (name.equals("postal_code")) {
            info.setPostalCode(data);
        } else if (name.equals("unit_system")) {
            mUsingSITemperature = data.equals("SI");
        }
    }

    private void setCurrentCondition(String name, String data) {
        WeatherCurrentCondition cond = mWeatherSet.getWeatherCurrentCondition();

        if (name.equals("condition")) {
            cond.setCondition(data);
        } else if (name.equals("temp_f")) {
            cond.setTempFahrenheit(Integer.parseInt(data));
        } else if (name.equals("temp_c")) {
            cond.setTempCelcius(Integer.parseInt(data));
        } else if (name.equals("humidity")) {
            // "Humidity: 58%"
            cond.setHumidity(data.substring(data.indexOf(':') + 1).trim());
        } else if (name.equals("icon")) {
            cond.setIconURL(data);
        } else if (name.equals("wind_condition")) {
            // "Wind: NW at 7 mph"
            String[] parts = data.substring(data.indexOf(':') + 1).trim().split(" ");
            if (parts.length >= 3 && parts[1].equals("at")) {
                cond.setWindDirection(parts[0]);
                cond.setWindDirectionUnit(MetricSetting.Direction.COMPASS);
                cond.setWindValue(Integer.parseInt(parts[2]));
                cond.setWindUnit(MetricSetting.Speed.MPH);
            }
        }
    }

    private void setForecastCondition(String name, String data) {
        WeatherForecastCondition fcast = mWeatherSet.getLastWeatherForecastCondition();

        if (name.equals("day_of_week")) {
            fcast.setDayofWeek(data);
            fcast.setDayofWeek_short(data);
        } else if (name.equals("low")) {
            fcast.setTempMinCelsius(toCelsius(Integer.parseInt(data)));
        } else if (name.equals("high")) {
            fcast.setTempMaxCelsius(toCelsius(Integer.parseInt(data)));
        } else if (name.equals("icon")) {
            fcast.setIconURL(data);
        } else if (name.equals("condition")) {
            fcast.setCondition(data);
        }
    }

    private Integer toCelsius(int temp) {
        return mUsingSITemperature ? Integer.valueOf(temp) : AppUtils.fahrenheitToCelsius(Integer.valueOf(temp));
    }
}
