/*
 * Listens for connectivity, location-provider, location, weather and URL-verification broadcasts
 * on behalf of ErrorHelpActivity and moves that screen toward recovery. Events are ignored unless
 * the activity's actionPending flag is set. A network coming up or a URL passing verification
 * triggers a weather refresh. An enabled location provider triggers a location update and closes
 * the help screen. A location update leads to a weather update or an error display, and a weather
 * update for the activity's own location closes help or shows its error.
 */
package com.calvalor.recast.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationError;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.task.WeatherService;
import com.calvalor.recast.task.WeatherStatus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 
 * Help Screen Broadcast Receiver
 *
 * Reacts to connectivity, location provider, location and weather
 * updates. Events are only processed while the help activity has
 * an action pending.
 *
 */
final class HelpBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Held weakly so that a registered receiver does not keep the activity alive.
	 */
	private WeakReference activityRef;


	//========================================================================
	public HelpBroadcastReceiver(ErrorHelpActivity activity)
	{
		activityRef = new WeakReference<>(activity);
	}


	//========================================================================
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		ErrorHelpActivity activity = (ErrorHelpActivity)activityRef.get();

		// Every action is dropped while no action is pending on the activity.
		if(activity.actionPending)
		{
			String action = intent.getAction();
	
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				Bundle bundle = intent.getExtras();
				// The active network is checked only when the intent carries extras, and the
				// refresh starts only if that network is connected.
				if(bundle != null) 
				{
					ConnectivityManager connectivityManager =  (ConnectivityManager) 
							context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
					if(activeNetInfo != null && activeNetInfo.isConnected())
					{
						activity.showInternetAvailable(context);
						activity.showProgress(true, R.string.msgRetrievingWeatherForecast);
						// The result is discarded; the call obtains the repository before the
						// static refreshWeather call uses it.
						LocationRepository.getInstance(context);
						LocationRepository.refreshWeather(context, true, true);
					}
				}
			}
			else if(action.equals(LocationManager.PROVIDERS_CHANGED_ACTION))
			{
				Log.d("** HelpBroadcastReceiver **", "PROVIDERS_CHANGED_ACTION");
				
				LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				List<String> providerList = manager.getProviders(true);
	            // getProviders(true) returns only enabled providers, so one enabled provider is
	            // enough to refresh a stale location and close help.
	            if(providerList.size() > 0)
	            {
	            	LocationRepository.getInstance(context).updateLocationIfStale(context, true);
	            	activity.closeHelp();
	            }
			}
			else if(action.equals("com.calvalor.recast.LOCATION_WEATHER_UPDATED"))
			{
				activity.showProgress(false, R.string.msgRetrievingWeatherForecast);
	
				// A missing id reads as -1, and the event is acted on only when it matches the
				// location this activity shows.
				int id = intent.getIntExtra("id", -1);
				LocationInfo locinfo = activity.location;  
				if(locinfo.getLocId() == id)
				{
					if(locinfo.getWeatherError() == WeatherStatus.NONE)
						activity.closeHelp();
					else
						activity.showErrorState(locinfo);
				}
			}
			else if(action.equals("com.calvalor.recast.LOCATION_UPDATED"))
			{
				int id = intent.getIntExtra("id", -1);
				
				LocationInfo locinfo = LocationRepository.getInstance(context).getLocationById(id);
				// The error travels as a LocationError ordinal; a broadcast without it defaults to
				// NONE and counts as success, so weather is fetched for that location.
				int errcode = intent.getIntExtra("error", LocationError.NONE.ordinal()); 
	            if(LocationError.fromOrdinal(errcode) == LocationError.NONE)
	            {				
					WeatherService.updateWeather(context, locinfo, true);
	            }
	            else
	            {
	            	activity.showErrorState(locinfo);
	            }
			}
			else if(action.equals("com.calvalor.recast.URL_VERIFICATION_COMPLETED"))
			{
				activity.showProgress(false, R.string.msgRetrievingWeatherForecast);
				
				// A missing "valid" extra counts as valid, so weather is refreshed.
				boolean valid = intent.getBooleanExtra("valid", true);
				if(valid)
				{
					LocationRepository.getInstance(context);
					LocationRepository.refreshWeather(context, true, true);
				}
			}
		} // End If Action Pending
	}

}
