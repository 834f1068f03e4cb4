/*
 * Posts a share request to a remote share service and hands the returned short URL and share id to
 * a ValueListener. One shared instance, built with the first context given to getInstance, holds
 * the current listener and the Widget that supplies the forecast image and location. share stores
 * both and starts an HttpPostTask; the reply reaches onSuccess or onFailure, each of which calls
 * the listener once and then clears it. addShareDetails adds a rendered PNG, a local timestamp,
 * the zone name and the location to a request JSON.
 */
package com.calvalor.recast.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.b.network.ServicePoster;
import com.b.network.ServiceUtil;
import com.calvalor.recast.R;
import com.calvalor.recast.data.TimeFormat;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.LocationInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public final class ShareTask extends ServicePoster{
	private static ShareTask instance;
	/**
	 * Holds one pending listener at a time: a second share before the first answers replaces it,
	 * so the first listener is never called.
	 */
	private ValueListener callback;
	Widget forecastProvider;
	
	private ShareTask(Context context){ super(context); }
	
	public static ShareTask getInstance(Context context){
		if(instance==null){
			instance = new ShareTask(context);
		}
		return instance;
	}

	/**
	 * Adds the rendered share image, the local timestamp and the location to the share request.
	 */
	static void addShareDetails(ShareTask task, org.json.JSONObject json){
		if(task.forecastProvider!=null){
			LocationInfo settings = task.forecastProvider.getLocation(task.context);
			if(settings!=null){
				int height = task.context.getResources().getInteger(R.integer.shareHeight);
				int width = task.context.getResources().getInteger(R.integer.shareWidth);
				try{
					Bitmap bitmap = task.forecastProvider.renderBitmap(task.context, width, height);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument 100 is ignored; the bitmap is
					// recycled once its encoded bytes are in the JSON.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					json.put("image", (Object)Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
					bitmap.recycle();
				}
				catch(Exception e){}
				catch(OutOfMemoryError e){ Log.e("Recast Share", "Unable to generate share image.Out of memory error"); }
				// With KK a time of 14:05 prints "02:05 PM ", with HH "14:05 "; both end in a
				// space so the zone name can follow.
				SimpleDateFormat format;
				if(settings.getTimeFormat()==TimeFormat.format_12hrs){
					format = new SimpleDateFormat("yyyy-MM-dd KK:mm a ");
				}
				else{
					format = new SimpleDateFormat("yyyy-MM-dd HH:mm ");
				}
				try{
					Date date = new Date();
					format.setTimeZone(TimeZone.getDefault());
					// getDisplayName(false, SHORT) gives the zone's standard-time short name even
					// while daylight time is in effect.
					json.put("ts", (Object)(format.format(date) + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)));
					json.put("tz", (Object)TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
					json.put("loc", settings.toJson());
				}
				catch(Exception e){}
			}
		}
	}
	
	@Override
	protected void onSuccess(HttpResponse response){
		// These defaults reach the listener on a null response or a non-200 status; a 200 reply
		// whose JSON lacks "shorturl" yields an empty URL instead.
		String url = "http://share.example";
		String shareId = "";
		if(response!=null){
			StatusLine status = response.getStatusLine();
			final int HTTP_OK = 200;
			if(status!=null&&status.getStatusCode()==HTTP_OK){
				try{
					HttpEntity entity = response.getEntity();
					BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
					String line = "";
					String results = "";
					while((line=reader.readLine())!=null){ results += line; }
					reader.close();
					org.json.JSONObject jobj = new org.json.JSONObject(results);
					url = jobj.optString("shorturl", "");
					shareId = jobj.optString("shareid", "");
				}
				catch(Exception ex){
					Log.e("Error post", (ex.getMessage()!=null)?ex.getMessage():"unable to parse results");
				}
			}
		}
		if(callback!=null){ callback.onResult(url, shareId); }
		callback = null;
	}

	public void share(Context context, String comment, Widget provider, ValueListener listener){
		this.forecastProvider = provider;
		org.json.JSONObject json = new org.json.JSONObject();
		String deviceId = ServiceUtil.getDeviceId(context);
		try{
			json.put("deviceid", (Object)deviceId);
			json.put("comment", (Object)comment);
		}
		catch(Exception e){}
		this.callback = listener;
		// The service base URL comes from ServiceUtil with the given fallback; if starting the
		// task throws, onFailure still reports to the listener.
		try{ new HttpPostTask(this,ServiceUtil.getServiceUrl(context, "share", "https://share.example") + "/shared/request.json").execute(json); }
		catch(Exception e){ onFailure(); }
	}

	@Override
	protected void onFailure(){
		// The listener gets a fixed store link and an empty share id in place of a short URL.
		if(callback!=null){ callback.onResult("http://market.android.com/details?id=com.example.app",""); }
		callback = null;
	}
}
