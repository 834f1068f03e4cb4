/*
 * Looks up time zone data for a place in the background. Constructing the service starts a task at
 * once, with no separate start call. The task builds a geocode query from coordinates or a name,
 * streams the XML reply through a TimeZoneHandler, and hands that handler, or null, to a listener
 * on the main thread. The listener is held weakly, so if it has been collected no callback
 * happens.
 */
package com.calvalor.recast.data.time;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.calvalor.recast.time.TimeZoneHandler;
import com.calvalor.recast.support.AppUtils;

import java.lang.ref.WeakReference;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TimeZoneService {
	public interface TimeZoneListener {
		public void onTimeZoneAvailable(Context context, TimeZoneHandler tzHdlr, boolean notify);
	}

	public TimeZoneService(Context context, String locationName, double lat, double lon, boolean notify, TimeZoneListener listener) {
		TimeZoneTask task = new TimeZoneTask(context, locationName, lat, lon, notify, listener);
		task.execute();
	}
	
	public static class TimeZoneTask extends AsyncTask<Void, Void, TimeZoneHandler> {
		/**
		 * Weak so that a pending task does not keep the listener alive.
		 */
		private WeakReference<TimeZoneListener> mListener;
		private TimeZoneHandler mTimeZoneHdlr = null;
		private Context mContext;
		private String mLocationName;
		private double mLat;
		private double mLon;
		private boolean mNotify;
		
		public TimeZoneTask(Context context, String locationName, double lat, double lon, boolean notify, TimeZoneListener listener) {
			mContext = context;
        	mListener = new WeakReference<TimeZoneListener>(listener);
        	mLocationName = locationName;
        	mLat = lat;
        	mLon = lon;
        	mNotify = notify;
		}

		@Override
		protected TimeZoneHandler doInBackground(Void... params) {
			mTimeZoneHdlr = null;
			String queryStr = "";
			// Coordinates are used only when both are nonzero, so a point with latitude or
			// longitude exactly 0 falls back to the name. With no usable name the query stays
			// empty and no request is made.
			if((mLat != 0) && (mLon != 0)) {
				queryStr = "http://where.yahooapis.com/geocode?location="+mLat+","+mLon+"&flags=T&gflags=R";
			} else if((mLocationName != null) && (mLocationName.length() > 0)) {
				queryStr = "http://where.yahooapis.com/geocode?location="+Uri.encode(mLocationName)+"&flags=T&gflags=R";
			}

			if(AppUtils.isNetworkConnected(mContext) && (queryStr.length() > 0)) {
				try {
					// Spaces are percent-encoded here because the coordinate form of the query is
					// not passed through Uri.encode.
					URL timezoneURL = new URL(queryStr.replace(" ", "%20"));
				    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				    SAXParser saxParser = saxParserFactory.newSAXParser();
				    XMLReader xmlReader = saxParser.getXMLReader();
				    // Do not resolve external entities from the remote document
				    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    
				    mTimeZoneHdlr = new TimeZoneHandler();
				    // If opening the stream or parsing throws, the catch below resets the handler
				    // to null, so a half-filled handler is never returned.
				    InputSource inputSrc = new InputSource(timezoneURL.openStream());
				    
				    xmlReader.setContentHandler(mTimeZoneHdlr);
				    xmlReader.parse(inputSrc);
				}
				catch(Exception e) {
					mTimeZoneHdlr = null;
					Log.e("Recast", "TimeZone Query Error - Query Str: "+queryStr, e);
				}
			}
			// Null when offline, when no query could be built, or when any step above threw.
			return mTimeZoneHdlr;
		}
		
		@Override
		protected void onPostExecute(TimeZoneHandler result) {
			// onPostExecute runs on the main thread, and the result passed on may be null, so the
			// listener must handle that.
			TimeZoneListener listener = mListener.get();
			
			if(listener != null)
				listener.onTimeZoneAvailable(mContext, result, mNotify);
		}
	}
}
