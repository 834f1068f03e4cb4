/*
 * Fetches weather as JSON for a place name or coordinates. The two query methods append a q
 * parameter to the base URL. getWeatherInfo reads the whole reply into a string, passes it to
 * WWOWeatherConverter and stores the result in mLastSet. A network or read error sets mLastSet to
 * null, and so does a reply the converter cannot use.
 */
package com.calvalor.recast.weather;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.data.Location;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

public class WWOWeatherTask extends WeatherServiceTask {

    final static String TAG = "WWOTask";

    final static String WWO_BASE_URL = "http://free.worldweatheronline.com/feed/weather.ashx?format=json&num_of_days=5&key=YOUR_WWO_API_KEY";

    public WWOWeatherTask(Context context, Location location, WeatherServiceCB callback) {
        super(context, location, callback);
    }

    protected void getWeatherInfo(String weatherQueryStr) {
        try {
            URL weatherURL = new URL(weatherQueryStr);
            InputStream strm = weatherURL.openStream();
            InputStreamReader inStream = new InputStreamReader(strm, Charset.forName("UTF-8"));
            char cbuf[] = new char[1024];
            int nread;
            StringBuilder jsonStr = new StringBuilder(1024);

            // The reply is read in 1024-character chunks until the end of the stream. Only the
            // first nread characters of each chunk are appended.
            while ((nread = inStream.read(cbuf)) != -1) {
                jsonStr.append(cbuf, 0, nread);
            }
            WWOWeatherConverter converter = new WWOWeatherConverter(jsonStr.toString());
            mLastSet = converter.getWeatherSet();
        } catch (Exception e) {
            mLastSet = null;
            Log.e(TAG, "Weather Query Error - url: " + weatherQueryStr, e);
        }
    }

    @Override
    protected void getWeatherByLocation(String location) {
        // The location text is appended exactly as given, with no encoding or empty check.
        String weatherQueryStr = WWO_BASE_URL + "&q=" + location;
        getWeatherInfo(weatherQueryStr);
    }

    @Override
    protected void getWeatherByLatLon(double lat, double lon) {
        // Coordinates are sent as decimal degrees in the default string form of a double, for
        // example 12.5,-0.25.
        String weatherQueryStr = WWO_BASE_URL + "&q=" + lat + "," + lon;
        getWeatherInfo(weatherQueryStr);
    }
}
