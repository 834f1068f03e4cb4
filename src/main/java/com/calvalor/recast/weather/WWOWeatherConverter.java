/*
 * Turns a JSON weather reply into a WeatherSet. The constructor reads the top-level data object,
 * takes the first current_condition entry and the weather array, then fills in the current
 * condition and adds one forecast per array entry. getWeatherSet returns null if the JSON fails to
 * parse or lacks data or a non-empty current_condition. A missing weather array still yields a set
 * holding only the current condition. Single fields that are absent or malformed are skipped
 * rather than failing the whole set.
 */
package com.calvalor.recast.weather;

import android.text.format.DateUtils;
import android.util.Log;

import com.calvalor.recast.data.MetricSetting;
import com.calvalor.recast.data.weather.WeatherCurrentCondition;
import com.calvalor.recast.data.weather.WeatherForecastCondition;
import com.calvalor.recast.data.weather.WeatherSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WWOWeatherConverter {
    final static String TAG = "WWOWeatherConverter";

    /**
     * Stays null unless a current condition was found, so callers of getWeatherSet must handle
     * null.
     */
    WeatherSet mWeatherSet;

    WWOWeatherConverter(String jsonStr) {
        JSONObject current = null;
        JSONArray weather = null;
        mWeatherSet = null;

        try {
            JSONObject weatherJSON = new JSONObject(jsonStr);
            JSONObject data = weatherJSON.getJSONObject("data");

            JSONArray current_condition = data.getJSONArray("current_condition");
            current = current_condition.getJSONObject(0);

            weather = data.getJSONArray("weather");

        } catch (JSONException e) {
            Log.e(TAG, "Failed constructing WeatherSet from " + jsonStr + ": " + e.getMessage());
        }

        // A set is built only when a current condition exists, so forecasts alone never produce a
        // result.
        if (current != null) {
            mWeatherSet = new WeatherSet();

            setCurrentCondition(current);

            if (weather != null) {
                setWeatherForecasts(weather);
                mWeatherSet.setWeatherForcastTime();
            }

        }

    }

    private void setWeatherForecasts(JSONArray weather) {
        // The date is parsed in the default time zone, the same zone Calendar.getInstance uses, so
        // the weekday matches the calendar date in the reply.
        SimpleDateFormat f = new SimpleDateFormat("yyy-MM-dd");
        for (int i = 0; i < weather.length(); i++) {
            WeatherForecastCondition fcast = new WeatherForecastCondition();
            try {
                JSONObject cond = weather.getJSONObject(i);
                String dateStr = cond.getString("date");
                Calendar c = Calendar.getInstance();
                // A date that fails to parse throws here, which drops this forecast entry.
                c.setTime(f.parse(dateStr));

                fcast.setDayofWeek(DateUtils.getDayOfWeekString(c.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG));
                fcast.setDayofWeek_short(DateUtils.getDayOfWeekString(c.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_SHORT));

                fcast.setTempMaxCelsius(Integer.parseInt(cond.getString("tempMaxC")));
                fcast.setTempMinCelsius(Integer.parseInt(cond.getString("tempMinC")));

                JSONArray descs = cond.getJSONArray("weatherDesc");
                // Only the first description in the array is used.
                fcast.setCondition(descs.getJSONObject(0).getString("value"));

                // The forecast is added last, so an entry is stored only if every field above was
                // read. For example, a tempMaxC of "" makes parseInt throw and that day is
                // skipped.
                mWeatherSet.getWeatherForecastConditions().add(fcast);
            } catch (Exception e) {
                // If a single forecast value is invalid, no big deal - ignore this one
                // and process the remainder.
            }
        }
    }

    private void setCurrentCondition(JSONObject current) {
        WeatherCurrentCondition cond = new WeatherCurrentCondition();

        // Each field has its own try block, so one missing or non-numeric value leaves only that
        // field unset. A unit is set only after its value was read.
        try {
            cond.setBarometerValue(Integer.parseInt(current.getString("pressure")));
            cond.setBarometerUnit(MetricSetting.Pressure.MBAR);
        } catch (Exception e) {
        }

        try {
            // Humidity is kept as text with a percent sign, so "65" becomes "65%".
            cond.setHumidity(current.getString("humidity") + "%");
        } catch (Exception e) {
        }

        try {
            cond.setTempCelcius(Integer.parseInt(current.getString("temp_C")));
        } catch (Exception e) {
        }

        try {
            cond.setTempFahrenheit(Integer.parseInt(current.getString("temp_F")));
        } catch (Exception e) {
        }

        try {
            cond.setVisibility(current.getString("visibility"));
        } catch (Exception e) {
        }

        try {
            cond.setWindDirection(current.getString("winddir16Point"));
            cond.setWindDirectionUnit(MetricSetting.Direction.COMPASS);
        } catch (Exception e) {
        }

        try {
            // Wind speed is taken from the miles-per-hour field and paired with the MPH unit.
            cond.setWindValue(Integer.parseInt(current.getString("windspeedMiles")));
            cond.setWindUnit(MetricSetting.Speed.MPH);
        } catch (Exception e) {
        }

        try {
            JSONArray descs = current.getJSONArray("weatherDesc");
            cond.setCondition(descs.getJSONObject(0).getString("value"));
        } catch (Exception e) {
        }

        // The condition is attached even when every field above failed, so the set always has a
        // current condition object.
        mWeatherSet.setWeatherCurrentCondition(cond);
    }

    public WeatherSet getWeatherSet() {
        return mWeatherSet;
    }
}
