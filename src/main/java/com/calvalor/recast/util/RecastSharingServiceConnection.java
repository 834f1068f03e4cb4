/*
 * Requests and revokes share links by posting JSON to a sharing service and reporting the result
 * to one listener. getShareURL and revokeShare fill a JSONObject with the device ID and either a
 * comment or a share ID, store the callback in mListener, and call postServiceRequestAsync. That
 * method runs the HTTP POST on an AsyncTask, adding the app name and, for share requests only, an
 * image, timestamp and location built from mWidget. onPostExecute sends a 200 status to
 * onRequestSuccess and everything else to onRequestError, and each one calls the listener and
 * clears it. The singleton keeps mWidget and mListener in fields, so a second request started
 * before the first finishes replaces them.
 */
package com.calvalor.recast.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.p2i.statsreporter.BaseServiceConnection;
import com.p2i.statsreporter.Setup;
import com.p2i.statsreporter.Util;
import com.calvalor.recast.R;
import com.calvalor.recast.data.Const;
import com.calvalor.recast.data.Location;
import com.calvalor.recast.data.Widget;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class RecastSharingServiceConnection extends BaseServiceConnection {
	
	private static RecastSharingServiceConnection mInstance;
	
	public static final String SERVICE_DEFAULT_SHARING_URL = "https://recast.example";
	public static final String SERVICE_SHARE = SERVICE_DEFAULT_SHARING_URL + "/shared/request.json";
	public static final String SERVICE_SHARE_REVOKE = SERVICE_DEFAULT_SHARING_URL + "/shared/revoke.json";
	
	/**
	 * Set by getShareURL and read later on the background thread by buildShareContext; it is not
	 * cleared afterwards.
	 */
	private Widget mWidget;
	public interface OnSharedListener {
		public void onReceivedUrl(String url, String shareId);
	}
	private OnSharedListener mListener;

	public static RecastSharingServiceConnection getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new RecastSharingServiceConnection(context);
		}
		
		return mInstance;
	}

	protected RecastSharingServiceConnection(Context context) {
		super(context);
	}

	/**
	 * Retrieves a shareable/viewable link for the passed in weather update. Results are returned 
	 * via a callback. 
	 */
	public void getShareURL(Context context, String comment, Widget widget, int locationId, OnSharedListener callback) {
		mWidget = widget;
		JSONObject params = new JSONObject();
		
		String id = Util.getDeviceId(context);
		try {
			params.put("deviceid", id);
			params.put("comment", comment);
						
		} catch (Exception e) {}

		// The listener is stored before the task starts, so the success or error callback can find
		// it.
		mListener = callback;
		postServiceRequestAsync(params, SERVICE_SHARE);
	}

	/**
	 * Revoke a previously submitted share id/entry for the device doing this action
	 */
	public boolean revokeShare(Context ctx, String shareId, OnSharedListener callback) {
		// A null or empty ID sends nothing and leaves the current listener in place; the caller
		// gets false.
		if((shareId == null) || (shareId.length() == 0)) { 
			return false; 
		}
		
		JSONObject params = new JSONObject();
		String id = Util.getDeviceId(ctx);
		try {
			params.put("deviceid", id);
			params.put("shareid", shareId);
						
		} catch (Exception e) {}

		mListener = callback;
		postServiceRequestAsync(params, SERVICE_SHARE_REVOKE);
		
		return true;
	}
	
	private void buildShareContext(JSONObject params) {
		Location loc;
		
		if(mWidget != null) {
			loc = mWidget.getLocation(mContext);
			// Without a location nothing is added, so the request carries only the device ID,
			// comment and app name.
			if(loc == null) { return; }
		
			int height = mContext.getResources().getInteger(R.integer.shareHeight);
			int width = mContext.getResources().getInteger(R.integer.shareWidth);
		
			try {
				Bitmap bmp = mWidget.generateShareImage(mContext, width, height);
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, bao);
				String ba1 = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
				params.put("image", ba1);
				bmp.recycle();
			} catch (Exception e) {} catch (OutOfMemoryError e) {
				Log.e("Recast Share", "Unable to generate share image." +
						"Out of memory error");
			}
		
			SimpleDateFormat sdf;
			// In 12-hour mode the pattern uses KK (hours 0 to 11) with an AM/PM marker, so 14:05
			// prints as 02:05 PM. The trailing space in both patterns separates the time from the
			// zone name appended below.
			if(loc.getHourFormat() == Const.HourFormat.format_12hrs) {
				sdf = new SimpleDateFormat("yyyy-MM-dd KK:mm a ");
			} else {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm ");
			}
			Date date;
			try {
				date = new Date();
				sdf.setTimeZone(TimeZone.getDefault());
				// getDisplayName(false, SHORT) always gives the standard-time abbreviation, even
				// while daylight saving time is in effect.
				params.put("ts", sdf.format(date) + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
				params.put("tz", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
				params.put("loc", loc.toJSON());
			} catch (Exception e) {}
		}
	}

	protected void postServiceRequestAsync(JSONObject parameters, final String url) {
		try {
			// add app
			AsyncTask<JSONObject, Void, HttpResponse> netTask = new AsyncTask<JSONObject, Void, HttpResponse>() {
				@Override
				protected HttpResponse doInBackground(JSONObject... proxy) {
					HttpResponse response = null;
					boolean unhandledError = false;
					try {
						// Add the app name to submit with request
						JSONObject parameters = proxy[0];
						parameters.put("app", Setup.getAppName());

						// Only share requests carry the image and context; a revoke sends just the
						// IDs and app name.
						if(url.equals(SERVICE_SHARE)) {
							buildShareContext(parameters);
						}
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost httppost = new HttpPost(url);
						httppost.setEntity(new StringEntity(parameters.toString(), "UTF-8"));

						response = httpclient.execute(httppost);
						if(response.getEntity() != null) {
							// Buffering reads the body into memory here on the background thread,
							// so onRequestSuccess can read it later on the UI thread.
							response.setEntity(new BufferedHttpEntity(response.getEntity()));
						}
					} catch (ClientProtocolException e) {
						Log.e("ServiceConnection", "Protocol failure: " + e.getMessage());
						unhandledError = true;
					} catch (IOException e) {
						Log.e("ServiceConnection", "I/O Error: " + e.getMessage());
						unhandledError = true;
					} catch (Exception e) {
						Log.e("ServiceConnection", "General failure: " + e.getMessage());
						unhandledError = true;
					}
					
					// After any failure a received response is thrown away, so onPostExecute
					// reports code -1 with no response.
					if(unhandledError) {
						response = null;
					}
					return response;
				}
				
				@Override
				protected void onPostExecute(HttpResponse response) {
					// -1 means there was no response or no status line. A non-200 status passes
					// its real code and the response to onRequestError.
					int code = -1;
					if(response != null) {
						StatusLine status = response.getStatusLine();
						if(status != null) {
							code = status.getStatusCode();
							if(code == 200) {
								onRequestSuccess(response);
								return;
							}
						}
						
					}
					onRequestError(response, code);
				}
			};
			
			netTask.execute(parameters);
		} catch (Exception e1) {
			// This runs only if creating or starting the task throws, and the listener then gets
			// its error result at once on the calling thread.
			onRequestError(null, -1);
		}

	}

	@Override
	protected void onRequestSuccess(HttpResponse response) {
		// These defaults are kept only if reading or parsing fails. A parsed body without shorturl
		// gives an empty string instead.
		String sharedURL = "http://recast.example";
		String shareId = "";
		
		if(response != null) {
			StatusLine status = response.getStatusLine();
			if(status != null) {
				int code = status.getStatusCode();
				if(code == 200) {
					HttpEntity entity;
					BufferedReader reader;
					String line;
					String results;
			
					try {
						entity = response.getEntity();
						reader = new BufferedReader(new InputStreamReader(entity.getContent()));
						results = "";
						while(true) {
							line = reader.readLine();
							if(line == null) { break; }
							// Lines are joined with their line breaks dropped, and then the whole
							// body is parsed as one JSON object.
							results += line;
						}
						reader.close();
					
						JSONObject jsresults = new JSONObject(results);
						sharedURL = jsresults.optString("shorturl", "");
						shareId = jsresults.optString("shareid", "");
					} catch (Exception e) {
						Log.e("Error post", e.getMessage() != null ? e.getMessage() : "unable to parse results");
					}
				}
			}
		}
		
		if(mListener != null) {
			mListener.onReceivedUrl(sharedURL, shareId);
		}

		// The listener is cleared so that a later callback cannot call the same listener again.
		mListener = null;
		
	}

	@Override
	protected void onRequestError(HttpResponse response, int responseCode) {
		// Every failure path, including a non-200 status, gives the listener a fixed link and an
		// empty share ID, so the caller always receives some URL.
		if(mListener != null) { mListener.onReceivedUrl("http://market.android.com/details?id=com.calvalor.impel", ""); }
		mListener = null;		
	}
}
