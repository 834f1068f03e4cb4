/*
 * Forecast task that requests five days of weather as JSON and reads the whole response into a
 * string. It hands the string to WwoWeatherConverter, whose result becomes the inherited forecast.
 * Coordinates are sent as "q=lat,lon" and text queries as given, both through fetchWeather. Any
 * exception sets forecast to null.
 */
package com.calvalor.recast.task;

import android.content.Context;
import android.util.Log;

import com.b.network.ServiceUtil;
import com.calvalor.recast.data.LocationInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

public final class WwoWeatherTask extends ForecastLoadTask
{
    public WwoWeatherTask(Context context, LocationInfo lt, CompletionListener completionListener)
    {
        super(context, lt, completionListener);
    }

    private void fetchWeather(String location)
    {
        try
        {
            URL url = new URL(location);
            InputStream response = url.openStream();
            InputStreamReader isr = new InputStreamReader(response, Charset.forName("UTF-8"));
            final int CHARS_TO_READ = 1024;
            char[] buf = new char[CHARS_TO_READ];
            StringBuilder buffer = new StringBuilder(CHARS_TO_READ);
            int bytesReadThisIteration;

            // The buffer is reused on each pass, so only the count just read is appended; reading
            // stops when read returns -1.
            while ((bytesReadThisIteration = isr.read(buf)) != -1)
            {
                buffer.append(buf, 0, bytesReadThisIteration);
            }

            String json = buffer.toString();
            WwoWeatherConverter converter = new WwoWeatherConverter(json);
            // This is null when the converter could not read current conditions, the same result
            // as a failed request.
            forecast = converter.weatherData;
        }
        catch (Exception e)
        {
            forecast = null; 
            // the url carries the service key, so it is not logged
            Log.e("WWOTask", "Weather Query Error", e);
        }
    }

    @Override
    protected final void onCoordinates(double latitude, double longitude)
    {
        String keyBase = "YOUR_WWO_API_KEY";
        // The service base comes from ServiceUtil with a fallback, and the request asks for JSON
        // covering five days.
        String commonUrl = ServiceUtil.getServiceUrl((Context) contextRef.get(), "weather", "http://free.worldweatheronline.com") + "/feed/weather.ashx?format=json&num_of_days=5&key=" + keyBase;
        String fullUrl = commonUrl + "&q=" + latitude + "," + longitude;
        fetchWeather(fullUrl);
    }

    @Override
    protected final void onQueryReady(String query)
    {
        String keyBase = "YOUR_WWO_API_KEY";
        String commonUrl = ServiceUtil.getServiceUrl((Context) contextRef.get(), "weather", "http://free.worldweatheronline.com") + "/feed/weather.ashx?format=json&num_of_days=5&key=" + keyBase;
        String fullUrl = commonUrl + "&q=" + query;
        fetchWeather(fullUrl);
    }
}
