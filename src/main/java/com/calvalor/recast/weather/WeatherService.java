package com.calvalor.recast.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Const;
import com.calvalor.recast.data.Location;
import com.calvalor.recast.data.LocationManager;
import com.calvalor.recast.data.weather.WeatherSet;
import com.calvalor.recast.support.AppUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WeatherService
{
	private static final String TAG = "WeatherService";
	
	public static final String ACTION_FETCH_WEATHER = "com.calvalor.recast.ACTION_FETCH_WEATHER";
	public static final String WEATHER_UPDATE_FREQ_CHANGED = "com.calvalor.recast.WEATHER_UPDATE_FREQ_CHANGED";
	
	private static final int FORCE_FREQUENCY = 1000 * 10;		// Size of throttle window when update is forced, in milliseconds
	private static final int UPDATE_FREQUENCY = 1000 * 60 * 10; // Size of throttle window when update is not forced, in milliseconds
	// Make sure we can only handle 1 weather request at a time
	private static final int CONCURRENT_UPDATES = 1;
	
	private static final Const.WeatherUpdateFrequency DEFAULT_WEATHER_UPDATE_FREQ = Const.WeatherUpdateFrequency.freq_1_hr;
	
	public enum WeatherError
	{
		NONE,
		NO_INTERNET,
		DATA_NOT_AVAILABLE,
		;
		
		public static WeatherError valueOf(int idx)
		{
			// Any index at or beyond the number of constants maps to NONE.
			if (WeatherError.values().length > idx)
				return WeatherError.values()[idx];
			else
				return WeatherError.NONE;
		}
		
		/**
		 * Returns the ordinal of error, or -1 when it matches no constant (e.g. null).
		 */
		public static int valueOf(WeatherError error)
		{
			WeatherError[] errors = WeatherError.values();
			int ret = -1;
			for (int i = 0; i < errors.length; i++)
			{
				if (errors[i] == error)
				{
					ret = i;
					break;
				}
			}
			
			return ret;
		}
	}
	
	public static long getLastUpdateTime(Context ctx)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        long lastUpdate = settings.getLong("lastWeatherUpdate", 0);
        return lastUpdate;
	}
	
	public static boolean weatherUpdateNeeded(Context ctx)
	{
		boolean updateNeeded = false;
		
		if (getWeatherUpdateFrequencyInMinutes(ctx) != 0)
		{
			// Minutes to milliseconds, e.g. 60 min gives 3,600,000 ms.
			long threshold = getWeatherUpdateFrequencyInMinutes(ctx) * (1000 * 60);
			long lastUpdate = WeatherService.getLastUpdateTime(ctx);
			Date now = new Date();
			Log.i(TAG, "Weather Update Check, Now: " + now.getTime() + " Last: " + lastUpdate);
			Log.i(TAG, "Weather Update Result, Delta: " + (now.getTime() - lastUpdate) + 
					" Threshold: " + threshold + " " + (now.getTime() - lastUpdate > threshold));
			
			// With no stored time, lastUpdate is 0, so the first check always reports an update as
			// needed.
			if ((now.getTime() - lastUpdate) > threshold)
				updateNeeded = true;
		}
		
		return updateNeeded;
	}
	
	public static void setWeatherUpdated(Context ctx)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        
        edit.putLong("lastWeatherUpdate", new Date().getTime());
        
        // commit writes synchronously, so a following weatherUpdateNeeded sees the new time.
        edit.commit();
	}


	/*
	 * Parses the bundled default weather XML resource.
	 * @return the parsed WeatherSet, or null if parsing failed
	 */
	public static WeatherSet fetchWeatherFromLocalXML(Context ctx)
	{
		// Stays null if opening or parsing the resource throws.
		WeatherSet weatherSet = null;
		InputStream inputStream;
		try 
		{
			inputStream = ctx.getResources().openRawResource(R.raw.defaultweather);
			SAXParserFactory saxPF = SAXParserFactory.newInstance(); 
			SAXParser saxP = saxPF.newSAXParser(); 
			XMLReader xmlR = saxP.getXMLReader();
	
			GoogleWeatherHandler weatherHandler = new GoogleWeatherHandler(); 
			xmlR.setContentHandler(weatherHandler); 
	
			InputStreamReader isr = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
			InputSource inStream = new InputSource(isr);
	 
			xmlR.parse(inStream);
			weatherSet = weatherHandler.getWeatherSet();
		} 
		catch (Exception e) 
		{
			Log.e(TAG,"Exception creatig local weather"+e.toString());     
		}
		 
		return weatherSet;
	}

	public static boolean getCurrentConditions(Context ctx, Location loc)
	{
		return WeatherService.getCurrentConditions(ctx, loc, false);
	}
	
	public static synchronized boolean getCurrentConditions(Context ctx, Location loc, boolean force)
	{
		boolean submittedRequest = false;
		
		// A frequency of 0 disables automatic updates; only forced calls get through.
		if (getWeatherUpdateFrequencyInMinutes(ctx) != 0 || force)
		{
			Boolean doUpdate = false;
			WeatherSet wset = loc.getWeatherSet();
			
			Log.i(TAG, "Loc: " + loc.getLocationName() + " Has Weather:" + (wset != null ? " YES " : " NO ") + " Force: " + force);
			if (wset == null)
			{
				doUpdate = true;
			}
			else
			{
				// Age of the stored forecast in milliseconds. A forced call refetches only if it
				// is older than 10 s, a normal call only if older than 10 min.
				long last = new Date().getTime() - wset.getWeatherForecastTime();
				
				// Decide whether or not to update weather based on whether an update has been forced.
				
				if (force)		//forced so update weather	
					doUpdate = last > FORCE_FREQUENCY;
				else
					doUpdate = last > UPDATE_FREQUENCY;
			}
			
	
			if (doUpdate)
			{
				// Clear any earlier error first so a stale NO_INTERNET does not remain after
				// connectivity returns.
				loc.setWeatherError(WeatherError.NONE 				);
				
				if (!AppUtils.isNetworkConnected(ctx))
				{
					loc.setWeatherError(WeatherError.NO_INTERNET);
					
					// Listeners still get an update so they can show the NO_INTERNET state.
					LocationManager.getInstance(ctx).updateLocationWeather(ctx, loc, true);
					doUpdate = false;
				}
				else
				{
					// Refresh the sunrise and sunset times
					loc.getSunriseTime(ctx, true);
					loc.getSunsetTime(ctx, true);
					
					Log.i(TAG,"Making call to fetch weather from service");
					
					// Save the number of weather requests to preferences, so it can be displayed to user
					setNumWeatherRequests(ctx);
					
					// Define our task-to-be-performed. Defaults to Google; only if WWO is specified will
					// the weatherTask be set to the WWO weather task.
					WeatherServiceTask weatherTask;
					
					switch (loc.getWeatherSource())
					{
					// Here is where we fetch the weather. Modify this code if you wish to receive weather
					// updates from another source.
						case wwo_weather:
							weatherTask = new WWOWeatherTask(ctx, loc, queueCallback);
							break;
						default:
							weatherTask = new GoogleWeatherTask(ctx, loc, queueCallback);
							
					}
					
					
					// CONCURRENT_UPDATES is 1, so a second request made while one is running waits
					// in pendingTasks instead of running in parallel.
					if (numActiveUpdates >= CONCURRENT_UPDATES)
					{
						// If we are throttling, add this to our pending queue
						if (addToPending(weatherTask))
							Log.i(TAG,"Adding task to queue, active = " + numActiveUpdates + " queue = " + pendingTasks.size());
					}
					else
					{
						// The counter only goes down in UpdateTask, which is posted by
						// queueCallback. A task that never calls onUpdateComplete keeps this
						// single slot taken, and later requests stay queued.
						numActiveUpdates++;
						Log.i(TAG,"Launching weather task, active = " + numActiveUpdates);
			            weatherTask.execute();
					}
				}
			}
			else if (force)
			{
				// Too soon to update again, but we are being forced.
				// Report the current data as up to date instead.

				Log.i(TAG,"NOT Making call to fetch weather, instead pretending it has");
				// A forced call inside the 10 s window refreshes listeners with the existing data
				// and clears any error.
				loc.setWeatherError(WeatherError.NONE);
				LocationManager.getInstance(ctx).updateLocationWeather(ctx, loc, true);
			}
			
			// True whenever a fetch was decided on, including when the task was queued or matched
			// an already queued name. False when offline or when too soon.
			submittedRequest = doUpdate;
		}
		
		return submittedRequest;
	}
	
	private static UpdateQueueCB queueCallback = new UpdateQueueCB();
	private static int numActiveUpdates = 0;
	private static ArrayList<WeatherServiceTask> pendingTasks = new ArrayList<WeatherServiceTask>();
	
	// Adds the task to the pending queue unless a task with the same name is already queued
	private static boolean addToPending(WeatherServiceTask task)
	{
		// Tasks with a null name are never treated as duplicates, so each one is queued.
		boolean addIt = true;
		
		String name = task.getName();
		
		if (name != null)
		{
			for (WeatherServiceTask t : pendingTasks)
			{
				String tName = t.getName();
				if (tName != null && tName.equals(name))
				{
					addIt = false;
					break;
				}
			}
		}
		
		if (addIt)
		{
			pendingTasks.add(task);
		}
		
		return addIt;
	}
	
	private static class UpdateQueueCB implements WeatherServiceTask.WeatherServiceCB
	{
		public synchronized void onUpdateComplete()
		{
			// Handle the next queued task after a short delay
			new Handler(Looper.getMainLooper()).postDelayed(new UpdateTask(), 1000);
		}
	}
	
	/**
	 * Although a TimerTask, it is only posted to a Handler as a Runnable.
	 */
	private static class UpdateTask extends TimerTask
	{
		public void run()
		{
			// Runs on the main looper one second after a task reports completion. It locks the
			// same class monitor as the static synchronized getCurrentConditions, so the counter
			// and queue are never changed by both at once.
			synchronized (WeatherService.class) {
			// Launch another task if appropriate
			numActiveUpdates--;
			
			Log.i(TAG,"Weather task completed, active = " + Integer.toString(numActiveUpdates));
			
			if (numActiveUpdates < CONCURRENT_UPDATES)
			{
				if (pendingTasks.size() > 0)
				{
					// Queue is first in, first out: the oldest pending task runs next.
					WeatherServiceTask task = pendingTasks.get(0);
					pendingTasks.remove(0);
					
					numActiveUpdates++;
					
					Log.i(TAG,"Launching task from queue, active = " + Integer.toString(numActiveUpdates)  + " queue = " + pendingTasks.size());
					task.execute();
				}
			}
			}
		}
	}
	
	public static int getNumWeatherRequests(Context ctx)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		int numRequests = settings.getInt("numRequests", 0);
		
		return numRequests;
	}
	
	private static void setNumWeatherRequests(Context ctx)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        
        // Get the current number
        int numRequested = settings.getInt("numRequests", 0);

        edit.putInt("numRequests", ++numRequested);
        Log.d("** WeatherService **", "setNumWeatherRequests=" + numRequested);
		
        edit.commit();
	}
	
	public static int getWeatherUpdateFrequency(Context ctx)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		// Stored as an int; freq_1_hr applies when nothing has been saved.
		int currentUpdateFreq = settings.getInt("weatherUpdateFreq", Const.WeatherUpdateFrequency.valueOf(DEFAULT_WEATHER_UPDATE_FREQ));
		
		return currentUpdateFreq;
	}
	
	public static int getWeatherUpdateFrequencyInMinutes(Context ctx)
	{
		return Const.WeatherUpdateFrequency.valueOfFreqInMin(getWeatherUpdateFrequency(ctx));
	}
	
	
	public static void setWeatherUpdateFrequency(Context ctx, int freq)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = settings.edit();
        
        edit.putInt("weatherUpdateFreq",freq);
        edit.commit();
        
        // Sent after commit so receivers read the new frequency.
        Intent freqIntent = new Intent(WEATHER_UPDATE_FREQ_CHANGED);    
        ctx.sendBroadcast(freqIntent);
	}
}
