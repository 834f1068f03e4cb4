package com.calvalor.recast.data.timeformat;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.b.network.ServiceUtil;
import com.calvalor.recast.location.LocationXmlHandler;
import com.calvalor.recast.support.AppUtils;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

////////////////////////////////////////////////////////////////////////////////

public final class TimeZoneQueryTask extends AsyncTask<Void, Void,
  LocationXmlHandler> {

  ////////////////////////////////////////////////////////////////////////////

  private Context context;
  private WeakReference<TimeZoneListener> listenerRef;
  private LocationXmlHandler result;

  private String tag;
  private double latitude;
  private double longitude;
  private boolean notifyListener;

  ////////////////////////////////////////////////////////////////////////////

  public TimeZoneQueryTask (
    final Context context,
    final String timeZoneId, final double latitude,
    final double longitude,
    final boolean notifyListener,
    final TimeZoneListener listener) {

    this.result = null;
    this.context = context;
    this.listenerRef = new WeakReference<TimeZoneListener> (listener);

    this.tag = timeZoneId;
    this.latitude = latitude;
    this.longitude = longitude;
    this.notifyListener = notifyListener;
  }

  ////////////////////////////////////////////////////////////////////////////

  private LocationXmlHandler queryTimeZone () {

    result = null;

    // Perform a HTTP query to the Google Timezone API:
    final Date now = new Date ();

    final String timestampString =
      String.valueOf (now.getTime () / 1000L);
    final String timeZoneUrl =
      ServiceUtil.getServiceUrl (context, "timezone", "https://maps.googleapis.com") + "/maps/api/timezone/"
        + "xml?location=" + latitude + "," + longitude + "&timestamp="
        + timestampString + "&sensor=false";

    // First check for network connectivity:
    if (!AppUtils.isNetworkConnected (context)) {
      return result;
    }

    if (timeZoneUrl.length () > 0) {
      try {

        final URL url = new URL (timeZoneUrl.replace (" ", "%20"));
        final SAXParserFactory sf = SAXParserFactory.newInstance ();
        final SAXParser sp = sf.newSAXParser ();
        final XMLReader xr = sp.getXMLReader ();

        // Do not resolve external entities in the response:
        xr.setFeature ("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);

        result = new LocationXmlHandler ();
        final InputSource is = new InputSource (url.openStream ());

        xr.setContentHandler (result);
        xr.parse (is);

      } catch (Exception e) {
        result = null;
        Log.e ("Recast", "TimeZone Query Error - Query Str: "
          + timeZoneUrl, e);
      }
    }

    return result;
  }

  ////////////////////////////////////////////////////////////////////////////

  @Override
  protected LocationXmlHandler doInBackground (final Void... params) {
    return queryTimeZone ();
  }

  ////////////////////////////////////////////////////////////////////////////

  @Override
  protected void onPostExecute (final LocationXmlHandler result) {

    final TimeZoneListener listener = listenerRef.get ();
    if (listener != null) {
      listener.onTimeZoneResult (context, result, notifyListener);
    }
  }

  ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
