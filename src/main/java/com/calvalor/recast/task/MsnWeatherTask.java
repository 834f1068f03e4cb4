/*
 * Forecast task that requests weather as XML and parses it with a SAX WeatherXmlHandler into the
 * inherited forecast field. The request address is built from a service base URL taken from
 * ServiceUtil, with a fallback. The unit comes from the location's units and the culture from the
 * default locale. Coordinates are sent as "lat,lon" and text queries as given. Both end in
 * fetchWeather, which sets forecast to null and logs on any failure.
 */
package com.calvalor.recast.task;

import android.content.Context;
import android.util.Log;

import com.b.network.ServiceUtil;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.TemperatureUnit;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class MsnWeatherTask extends ForecastLoadTask
{
    public MsnWeatherTask(Context context, LocationInfo lt, CompletionListener completionListener)
    {
        super(context, lt, completionListener);
    }

    private void fetchWeather(String location)
    {
        // An empty address skips the request and leaves forecast unchanged.
        if (location.length() > 0)
        {
            try
            {
                URL url = new URL(location);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                WeatherXmlHandler handler = new WeatherXmlHandler();
                xr.setContentHandler(handler);
                InputStream response = url.openStream();
                // The response is decoded explicitly as UTF-8 before the parser sees it.
                InputStreamReader isr = new InputStreamReader(response, Charset.forName("UTF-8"));
                InputSource source = new InputSource(isr);
                xr.parse(source);
                forecast = handler.getWeatherData();
            }
            catch (Exception e)
            {
                forecast = null; 
                Log.e("MSNWeather", (new StringBuilder("Weather Query Error - url: ")).append(location).toString(), e);
            }
        }
    }

    @Override
    protected final void onCoordinates(double latitude, double longitude)
    {
    	// Converts the locale form to a dash form, e.g. en_US becomes "en-US".
    	String cultur = Locale.getDefault().toString().replace('_', '-');
        // Fills the placeholders: with Celsius units and en-US this gives
        // weadegreetype=c&culture=en-US, and any other unit gives "f".
        String msnCommonUrl = (ServiceUtil.getServiceUrl((Context) contextRef.get(), "weather", "http://weather.service.msn.com") + "/data.aspx?weadegreetype=<type>&culture=<lang>&weasearchstr=").replace("<type>", ((LocationInfo) locationRef.get()).getUnits() == TemperatureUnit.CELSIUS ? "c" : "f").replace("<lang>", cultur);
        // Coordinates are appended as the search string, e.g. 51.5 and -0.12 give "51.5,-0.12".
        String location = (new StringBuilder(String.valueOf(msnCommonUrl))).append(latitude).append(",").append(longitude).toString();
        fetchWeather(location);
        return;
    }

    @Override
    protected final void onQueryReady(String query)
    {
        // A null or empty query makes no request, so forecast keeps its previous value.
        if (query != null && query.length() != 0)
        {
        	String cultur = Locale.getDefault().toString().replace('_', '-');
            String msnCommonUrl = (ServiceUtil.getServiceUrl((Context) contextRef.get(), "weather", "http://weather.service.msn.com") + "/data.aspx?weadegreetype=<type>&culture=<lang>&weasearchstr=").replace("<type>", ((LocationInfo) locationRef.get()).getUnits() == TemperatureUnit.CELSIUS ? "c" : "f").replace("<lang>", cultur);
            String location = (new StringBuilder(String.valueOf(msnCommonUrl))).append(query).toString();
            fetchWeather(location);
        }
    }
}
