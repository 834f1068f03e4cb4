/*
 * Turns a weather JSON response into a WeatherData, entirely inside the constructor, leaving the
 * result in weatherData for WwoWeatherTask to read. Current conditions come from the first entry
 * of data.current_condition, and daily forecasts come from data.weather. Each current-condition
 * field is read in its own try, so a missing or malformed value loses only that value. weatherData
 * stays null when the JSON or current_condition cannot be read.
 */
package com.calvalor.recast.task;

import android.text.format.DateUtils;
import android.util.Log;

import com.calvalor.recast.data.PressureUnit;
import com.calvalor.recast.data.SpeedUnit;
import com.calvalor.recast.data.WindDirection;
import com.calvalor.recast.data.weather.CurrentConditions;
import com.calvalor.recast.data.weather.DailyForecast;
import com.calvalor.recast.data.weather.WeatherData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class WwoWeatherConverter
{
    WwoWeatherConverter(String json)
    {
        super();
        weatherData = null;
        org.json.JSONObject current = null;
        org.json.JSONArray forecasts = null;

        try
        {
            org.json.JSONObject root = new org.json.JSONObject(json);
            org.json.JSONObject data = root.getJSONObject("data");
            org.json.JSONArray array = data.getJSONArray("current_condition");
            current = array.getJSONObject(0);
            // optJSONArray gives null instead of throwing when "weather" is absent, so current
            // conditions can still load without forecasts.
            forecasts = data.optJSONArray("weather");
        }
        catch (org.json.JSONException e)
        {
            Log.e("WWOWeatherConverter", (new StringBuilder("Failed constructing WeatherSet from "))
                .append(json).append(": ").append(e.getMessage()).toString());
        }

        // Parse failures land here with current still null, so the result is a null weatherData
        // rather than an empty object.
        if (current == null)
        {
            return;
        }

        weatherData = new WeatherData();

        CurrentConditions currentConditions = new CurrentConditions();

        // pressure
        String key = "pressure";
        try
        {
            // Example: "1016" is stored as 1016 in MBAR. A non-integer string throws before either
            // setter runs, so the unit is not set either.
            int press = Integer.parseInt(current.getString(key));
            currentConditions.setPressure(press);
            currentConditions.setPressureUnit(PressureUnit.MBAR);
        }
        catch (Exception e)
        {
            // okay, try next
        }

        // humidity
        key = "humidity";
        try
        {
            String hum = current.getString(key);
            // Example: "71" is stored as the text "71%".
            currentConditions.setHumidity((new StringBuilder(String.valueOf(hum))).append("%").toString());
        }
        catch (Exception e)
        {
            // okay, try next
        }

        // temperature
        key = "temp_C";
        try
        {
            int tempC = Integer.parseInt(current.getString(key));
            // Celsius and Fahrenheit are both taken as sent by the feed; neither is converted from
            // the other.
            currentConditions.setTemperatureC(Integer.valueOf(tempC));
        }
        catch (Exception ex)
        {
            // okay, next
        }

        key = "temp_F";
        try
        {
            int tempF = Integer.parseInt(current.getString(key));
            currentConditions.setTemperatureF(Integer.valueOf(tempF));
        }
        catch (Exception ex)
        {
            // okay, next
        }

        // visibility
        key = "visibility";
        try
        {
            currentConditions.setVisibility(current.getString(key));
        }
        catch (Exception e)
        {
            // okay, next
        }

        // wind dir
        key = "winddir16Point";
        try
        {
            // The direction is kept as the feed's compass text and marked as compass type.
            currentConditions.setWindDirection(current.getString(key));
            currentConditions.setWindDirectionType(WindDirection.COMPASS);
        }
        catch (Exception e)
        {
            // okay, next
        }

        // wind speed
        key = "windspeedMiles";
        try
        {
            // The value must be an integer string; "9" becomes 9.0f in MPH, and a decimal such as
            // "9.5" is skipped.
            float windSpeed = (float) Integer.parseInt(current.getString(key));
            currentConditions.setWindSpeed(windSpeed);
            currentConditions.setSpeedUnit(SpeedUnit.MPH);
        }
        catch (Exception e)
        {
            // okay, next
        }

        // weather code integer
        key = "weatherCode";
        try
        {
            currentConditions.setConditionCode(Integer.valueOf(Integer.parseInt(current.getString(key))));
        }
        catch (Exception e)
        {
            // okay, next
        }

        // weather code string
        key = "weatherDesc";
        try
        {
            // This reassigns current to the description object, so this read must stay last among
            // the current-condition fields.
            org.json.JSONArray codeDesc = current.getJSONArray(key);
            current = codeDesc.getJSONObject(0);
            String value = current.getString("value");
            currentConditions.setConditionText(value);
        }
        catch (Exception e)
        {
            // okay, next
        }

        // The feed supplies no feels-like value here, so it is set to null explicitly.
        currentConditions.setFeelsLike((Integer) null);
        weatherData.setCurrentConditions(currentConditions);

        // forecasts
        if (null != forecasts)
        {
            // The data is marked loaded only when a forecast array was present; without one,
            // current conditions are stored but never marked loaded.
            addForecasts(forecasts);
            weatherData.markLoaded();
        }
    }

    private void addForecasts(org.json.JSONArray array)
    {
        // Parses each day's date string so that its weekday name can be derived.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyy-MM-dd");

        for (int i=0; i < array.length(); i++)
        {
            // A day is added only at the end of its try. A bad date or any missing or non-integer
            // field discards that whole day, and later days are still tried.
            DailyForecast forecast = new DailyForecast();
            
            try
            {
                org.json.JSONObject day = array.getJSONObject(i);
    
                String key = "date";
                String dtString = day.getString(key);
                
                Calendar cal = Calendar.getInstance(); 
                Date date = dtFormat.parse(dtString);
                cal.setTime(date);
                
                // The weekday comes from the parsed date through DateUtils in long and medium
                // forms, e.g. "Monday" and "Mon" in an English locale.
                String dayText = DateUtils.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG);
                forecast.setDay(dayText);
                
                dayText = DateUtils.getDayOfWeekString(cal.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_MEDIUM);
                forecast.setShortDay(dayText);
                
                key = "tempMaxC";
                // High and low are read from the Celsius fields only.
                forecast.setHigh(Integer.valueOf(Integer.parseInt(day.getString(key))));
                
                key = "tempMinC";
                forecast.setLow(Integer.valueOf(Integer.parseInt(day.getString(key))));
                
                key = "weatherCode";
                forecast.setConditionCode(Integer.valueOf(Integer.parseInt(day.getString(key))));
                
                key = "weatherDesc";
                org.json.JSONArray desc = day.getJSONArray(key);
                day = desc.getJSONObject(0);
                forecast.setConditionText(day.getString("value"));
                
                weatherData.getForecasts().add(forecast);
            }
            catch (Exception ex) {
                // ok, continue
            }
        }
    }
    
    /**
     * Null until the constructor has read a current_condition entry.
     */
    WeatherData weatherData;
}
