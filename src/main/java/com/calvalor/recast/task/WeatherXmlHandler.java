/*
 * Builds a WeatherData from a weather XML feed through SAX callbacks. startDocument creates a
 * fresh result, startElement fills it from the attributes of "weather", "current" and "forecast"
 * elements, endDocument marks it loaded, and getWeatherData hands it back after parsing. The
 * celsius flag is shared between elements: the "weather" element sets it from degreetype, and
 * later "current" and "forecast" elements read it to decide which conversions apply. A "weather"
 * element must therefore precede the others for Celsius feeds to convert correctly.
 */
package com.calvalor.recast.task;

import com.calvalor.recast.data.SpeedUnit;
import com.calvalor.recast.data.WindDirection;
import com.calvalor.recast.data.weather.CurrentConditions;
import com.calvalor.recast.data.weather.DailyForecast;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.data.weather.LocationInfo;
import com.calvalor.recast.support.AppUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class WeatherXmlHandler extends DefaultHandler
{
    /**
     * Null until startDocument runs, so getWeatherData returns null if no document has been
     * parsed.
     */
    private WeatherData weatherData = null;

    public final WeatherData getWeatherData()
    {
        return weatherData;
    }

    /**
     * Text content is ignored; every value is taken from element attributes in startElement.
     */
    public final void characters(char ch[], int start, int length)
    {
    }

    public final void endDocument()
    {
        // Relies on startDocument having created weatherData earlier in the same parse.
        weatherData.markLoaded();
    }

    public final void endElement(String uri, String name, String qName)
    {
    }

    public final void startDocument()
    {
        // Drops any result from a previous parse, so each parse yields a new WeatherData object.
        if (weatherData != null)
        {
            weatherData = null;
        }

        weatherData = new WeatherData();
        return;
    }

    public final void startElement(String uri, String name, String qName, Attributes attrs)
    {
        // Elements other than the three handled names fall through and are ignored.
        if (name != null && weatherData != null)
        {
            if (name.equals("weather"))
            {
                // A new LocationInfo replaces any earlier one, so a repeated "weather" element
                // keeps only the last location.
                weatherData.setLocation(new LocationInfo());
                String value = attrs.getValue("weatherlocationname");
                if (value != null)
                {
                    weatherData.getLocation().setName(value);
                }

                value = attrs.getValue("zipcode");
                if (value != null)
                {
                    weatherData.getLocation().setZipCode(value);
                }

                value = attrs.getValue("degreetype");
                // Only the exact value "C" sets the flag; any other degreetype leaves it as it
                // was, which defaults to Fahrenheit.
                if (value != null && value.equals("C"))
                {
                    celsius = true;
                }

                value = attrs.getValue("timezone");
                return;
            }
            else if (name.equals("current"))
            {
                CurrentConditions currentConditions = new CurrentConditions();
                weatherData.setCurrentConditions(currentConditions);
                String value = attrs.getValue("temperature");
                // The temperature is stored in both scales, converting whichever one the feed
                // lacks; with celsius false, "50" sets F to 50 and C to fahrenheitToCelsius(50).
                // Non-integer text such as "50.5" makes parseInt throw NumberFormatException out
                // of the parse.
                if (value != null && value.length() != 0)
                {
                    if (!celsius)
                    {
                        currentConditions.setTemperatureF(Integer.valueOf(Integer.parseInt(value)));
                        currentConditions.setTemperatureC(AppUtils.fahrenheitToCelsius(Integer.valueOf(Integer.parseInt(value))));
                    }
                    else
                    {
                        currentConditions.setTemperatureC(Integer.valueOf(Integer.parseInt(value)));
                        currentConditions.setTemperatureF(AppUtils.celsiusToFahrenheit(Integer.valueOf(Integer.parseInt(value))));
                    }
                }

                value = attrs.getValue("feelslike");
                if (value != null && value.length() != 0)
                {
                    int temp = Integer.parseInt(value);
                    // Feels-like is always stored in Fahrenheit, so Celsius input is converted.
                    if (!celsius)
                    {
                        currentConditions.setFeelsLike(Integer.valueOf(temp));
                    }
                    else
                    {
                        currentConditions.setFeelsLike(AppUtils.celsiusToFahrenheit(Integer.valueOf(temp)));
                    }
                }

                value = attrs.getValue("humidity");
                if (value != null && value.length() != 0)
                {
                    // Humidity is kept as display text with a percent sign appended, e.g. "65"
                    // becomes "65%".
                    currentConditions.setHumidity((new StringBuilder(String.valueOf(value))).append("%").toString());
                }

                value = attrs.getValue("skytext");
                if (value != null && value.length() != 0)
                {
                    currentConditions.setConditionText(value);
                }

                value = attrs.getValue("skycode");
                if (value != null && value.length() != 0)
                {
                    currentConditions.setConditionCode(Integer.valueOf(Integer.parseInt(value)));
                }

                value = attrs.getValue("windspeed");
                if (value != null && value.length() != 0)
                {
                    // Parsed as a float and taken to be in the unit that winddisplay gives.
                    currentConditions.setWindSpeed(Float.parseFloat(value));
                }

                value = attrs.getValue("winddisplay");
                if (value != null && value.length() != 0)
                {
                    // The unit is chosen by substring: any text containing "kph" gives KPH, and
                    // everything else, including text with no unit, gives MPH.
                    if (value.contains("kph"))
                    {
                        currentConditions.setSpeedUnit(SpeedUnit.KPH);
                    }
                    else
                    {
                        currentConditions.setSpeedUnit(SpeedUnit.MPH);
                    }

                    // Splitting on single spaces, only a display with exactly three tokens sets a
                    // compass direction from the third; "10 kph NW" gives "NW", while any other
                    // token count leaves the direction unset.
                    String values[] = value.split(" ");
                    if (values != null && values.length == 3)
                    {
                        currentConditions.setWindDirection(values[2]);
                        currentConditions.setWindDirectionType(WindDirection.COMPASS);
                    }
                }

                value = attrs.getValue("day");
                if (value != null && value.length() != 0)
                {
                    currentConditions.setDay(value);
                }

                value = attrs.getValue("shortday");
                if (value != null && value.length() != 0)
                {
                    currentConditions.setShortDay(value);
                }
                return;
            }
            else if (name.equals("forecast"))
            {
                DailyForecast forecast = new DailyForecast();
                String lowStr = attrs.getValue("low");
                if (lowStr != null && lowStr.length() != 0)
                {
                    int temp = Integer.parseInt(lowStr);
                    // Unlike feels-like, forecast low and high are kept in Celsius, so Fahrenheit
                    // input is converted; with celsius false, "41" is stored as
                    // fahrenheitToCelsius(41).
                    if (celsius)
                    {
                        forecast.setLow(Integer.valueOf(temp));
                    }
                    else
                    {
                        forecast.setLow(AppUtils.fahrenheitToCelsius(Integer.valueOf(temp)));
                    }
                }

                String highStr = attrs.getValue("high");
                if (highStr != null && highStr.length() != 0)
                {
                    int temp = Integer.parseInt(highStr);
                    if (celsius)
                    {
                        forecast.setHigh(Integer.valueOf(temp));
                    }
                    else
                    {
                        forecast.setHigh(AppUtils.fahrenheitToCelsius(Integer.valueOf(temp)));
                    }
                }

                String skyCodeStr = attrs.getValue("skycodeday");
                if (skyCodeStr != null && skyCodeStr.length() != 0)
                {
                    forecast.setConditionCode(Integer.valueOf(Integer.parseInt(skyCodeStr)));
                }

                String skytextday = attrs.getValue("skytextday");
                if (skytextday != null && skytextday.length() != 0)
                {
                    forecast.setConditionText(skytextday);
                }

                String dayStr = attrs.getValue("day");
                if (dayStr != null && dayStr.length() != 0)
                {
                    forecast.setDay(dayStr);
                }

                dayStr = attrs.getValue("shortday");
                if (dayStr != null && dayStr.length() != 0)
                {
                    forecast.setShortDay(dayStr);
                }

                dayStr = attrs.getValue("precip");
                if (dayStr != null && dayStr.length() != 0)
                {
                    // Precipitation must be integer text, otherwise parseInt throws and stops the
                    // parse.
                    forecast.setPrecipitation(Integer.valueOf(Integer.parseInt(dayStr)));
                }
                // Forecasts are appended in the order their elements appear in the document.
                weatherData.getForecasts().add(forecast);
                return;
            }
        }
    }

    /**
     * Set only by the "weather" element and read while handling "current" and "forecast".
     */
    private boolean celsius = false;

}
