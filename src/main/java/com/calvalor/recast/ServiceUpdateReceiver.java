package com.calvalor.recast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvalor.recast.data.LocationError;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.receivers.RecastBroadcastReceiver;
import com.calvalor.recast.task.WeatherService;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Handles broadcast events from services or intents.
 *
 */
final class ServiceUpdateReceiver extends BroadcastReceiver {

    /** Store Activity instance until needed. */
    private WeakReference activityRef;
	/** Used to delay action. */
	private Handler delayHandler;
    /** Used to hold delayed Runnable so we don't have to create and destroy over and over. */
    private Runnable pendingRunnable;

    /**
     * Constructor.
     * @param activity : Activity instance.
     */
    public ServiceUpdateReceiver(final RecastActivity activity) {
        activityRef = new WeakReference(activity);
    }

    /**
     * Refresh current location and weather.
     * @param context : A context.
     * @param viewOnly : View Only flag.
     */
    static void refreshWeather(final Context context, final boolean viewOnly) {
        LocationRepository.getInstance(context).updateLocationIfStale(context, false);
        LocationRepository.getInstance(context).refreshWeather(context, viewOnly, true);
    }

    /**
     * Set the update view preference.
     * @param context : A Context.
     * @param value : New value of updateView flag.
     */
	static void setUpdateViewFlag(final Context context, final boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("updateView" , value);
        editor.commit();
    }

    /**
     * Handler for broadcast events.
     * @param context : A Context.
     * @param intent : An Intent.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        RecastActivity activity = (RecastActivity) this.activityRef.get();
        LocationInfo loc;
        String action = intent.getAction();

        if (action.equals("com.calvalor.recast.ACTION_CHECK_CURRENT_LOCATION")) {
            activity.locationStartTime = Calendar.getInstance().getTimeInMillis();
            
            if (activity.activityVisible) {
                // Refresh location if stale and visible
                LocationRepository.getInstance(context).updateLocationIfStale(context, false);
            }
        }
        else if (action.equals("com.calvalor.recast.ACTION_FETCH_WEATHER")) {
            activity.weatherStartTime = Calendar.getInstance().getTimeInMillis();

            if (activity.activityVisible) {
                // Refresh weather if visible
                LocationRepository.getInstance(activity.appContext).refreshWeather(activity.appContext, false, false);
            }
        }
        else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            activity.activityVisible = false;
        }
        else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            activity.activityVisible = true;
        }
        else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // Do delayed weather update on screen unlock if needed
            if (RecastBroadcastReceiver.isUserPresentDue(context)) {
                if (this.delayHandler == null) {
                                    delayHandler = new Handler();
                }
				
                // Create new Runnable if needed
                if (pendingRunnable == null) {
                    pendingRunnable = new DelayedUpdateRunnable(this, context);
                }
				
				//Delay weather update by 2 seconds
                this.delayHandler.postDelayed(pendingRunnable, 2000);
            }
            RecastBroadcastReceiver.recordUserPresent(context);
        }
        else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (intent.getExtras() != null) {
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (null != ni) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    if (prefs.getBoolean("updateView", false)) {
						// Update weather if flag is set
                        refreshWeather(context, false);
						// Reset the updateView flag
                        setUpdateViewFlag(context, false);
                    }
                    else {
                    	LocationRepository.getInstance(context);
						// Update weather if connected and any location is set
                    	boolean anySetFlag = com.calvalor.recast.data.LocationRepository.hasAnyLocationSet(context);
                        if (ni.getState() == NetworkInfo.State.CONNECTED && anySetFlag) {
                            refreshWeather(context, true);
                        }
                    }
                }
            }
        }
        else if (action.equals("com.calvalor.recast.WEATHER_UPDATE_FREQ_CHANGED")) {
            activity.scheduleWeatherAlarm();
        }
        else if (action.equals("com.calvalor.recast.LOCATION_UPDATE_FREQ_CHANGED")) {
            activity.scheduleLocationAlarm();
        }
        else if (action.equals("com.calvalor.recast.LOCATION_UPDATED")) {
            int locId = intent.getIntExtra("id", -1);
            boolean bChanged = intent.getBooleanExtra("changed", false);
            LocationError errCode =  LocationError.fromOrdinal(intent.getIntExtra("error", LocationError.NONE.ordinal()));

            if (locId != -1) {
            	loc = LocationRepository.getInstance(activity.appContext).getLocationById(locId);
            
                Log.i("# ServiceUpdateReceiver #", "LOCATION_UPDATED - loc = " + loc.getLocName() + " - error=" + errCode);
                if (errCode != LocationError.NONE) {
                	activity.drawLocationImage(activity.appContext, loc, errCode);
                }
                else {
                	boolean forceUpdate = (activity.refreshing || bChanged);
                	if (!loc.isCurrentLocation() || (loc.isCurrentLocation() && loc.isShowLocation())) {
                		if (bChanged) {
                			loc.setWeatherSet(null, true);
                		}
                		// Start weather fetch, forcing update if refreshing or location changed
                		WeatherService.updateWeather(activity.getApplicationContext(), loc, forceUpdate);
                	}
                }
                activity.showProgress(false);
                activity.refreshing = false;
            }
            else {
            	Log.d("# ServiceUpdateReceiver #", "LOCATION_UPDATED - locId = -1!!!!!");
            }
        }

    }

 }
