/*
 * Fetches weather for a place name or coordinates by building a query URL, streaming the XML reply
 * through a SAX parser, and storing the parsed result in the inherited mLastSet.
 * getWeatherByLocation and getWeatherByLatLon only build the query string and hand it to
 * getWeatherInfo. getWeatherInfo does the network read and the parse, and sets mLastSet to null
 * when either fails.
 */
package com.calvalor.recast.weather;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.data.Location;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GoogleWeatherTask extends WeatherServiceTask {

    final static String  TAG = "GoogleWeather";
    final static String  GOOGLE_BASE_URL = "http://www.google.com/ig/api?weather=";

    public GoogleWeatherTask(Context context, Location location, WeatherServiceCB callback) {
        super(context,location,callback);
    }

    protected void getWeatherInfo(String weatherQueryStr) {
        // An empty query string does nothing, so mLastSet keeps whatever value it already had.
        if (weatherQueryStr.length() > 0) {
            try {
                URL weatherURL = new URL(weatherQueryStr);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // Do not resolve external entities from the remote document.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                GoogleWeatherHandler googleWeatherHdlr = new GoogleWeatherHandler();
                xr.setContentHandler(googleWeatherHdlr);
                InputStream strm = weatherURL.openStream();
                // The reply is decoded as UTF-8 by the reader, so the parser gets characters
                // rather than raw bytes.
                InputStreamReader inStream = new InputStreamReader(strm, Charset.forName("UTF-8"));
                InputSource inSrc = new InputSource(inStream);
                xr.parse(inSrc);
                // The handler gathers values while parse runs, so its result is read only after
                // parse returns.
                mLastSet = googleWeatherHdlr.getWeatherSet();
            } catch (Exception e) {
                mLastSet = null;
                Log.e(TAG, "Weather Query Error - url: " + weatherQueryStr,e);
            }
        }
    }

    @Override
    protected void getWeatherByLocation(String location) {
        if (location != null && location.length() != 0) {
            String weatherQueryStr = GOOGLE_BASE_URL + location;
            getWeatherInfo(weatherQueryStr);
        }
    }

    @Override
    protected void getWeatherByLatLon(double lat, double lon) {
        // Coordinates are sent as integer millionths of a degree, truncated toward zero: 12.5
        // becomes 12500000 and -0.25 becomes -250000.
        int latE6 = (int)(lat*1E6);
        int lonE6 = (int)(lon*1E6);

        // The query is three commas followed by the two scaled values, for example
        // ,,,12500000,-250000.
        String weatherQueryStr =  GOOGLE_BASE_URL +   (",,," + latE6 + "," + lonE6);
        getWeatherInfo(weatherQueryStr);
    }
}
