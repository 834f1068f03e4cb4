/*
 * Reacts to system and app broadcasts by refreshing Recast widgets, toggle-setting state, and
 * location and weather data. Nothing happens until the database reports ready. After that, the
 * action string picks a single branch of an if/else chain, and most branches end by asking
 * RecastWidgetProvider to redraw some or all widgets. Two preference keys link calls across
 * broadcasts: one records when the user was last present, and one marks a pending widget update
 * that is used on the next connected network change. Every handled action except widget expiry
 * ends with an optional stats report.
 */
package com.calvalor.recast.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvalor.recast.RecastApp;
import com.calvalor.recast.data.LocationError;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.StatsData;
import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.GpsSetting;
import com.calvalor.recast.data.toggle.MotorolaBatterySetting;
import com.calvalor.recast.data.toggle.RingerModeSetting;
import com.calvalor.recast.data.toggle.SyncSetting;
import com.calvalor.recast.database.DatabaseLoader;
import com.calvalor.recast.provider.RecastWidgetProvider;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.PushRegistration;
import com.calvalor.recast.task.WeatherService;
import com.calvalor.recast.task.WeatherStatus;

import java.util.Date;

public class RecastBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so the screen state recorded by SCREEN_ON, SCREEN_OFF, USER_PRESENT and
     * BOOT_COMPLETED is shared by every receiver instance; it gates battery-driven redraws.
     */
    private static boolean screenOn = true;
    private Handler handler;
    private Runnable updateRunnable;

    /**
     * Checks location staleness first, forced when forceLocation is true, and then refreshes
     * weather, forced when forceWeather is true.
     */
    static void refreshAll(Context context, boolean forceWeather, boolean forceLocation) {
        LocationRepository.getInstance(context).updateLocationIfStale(context, forceLocation);
        LocationRepository.getInstance(context);
        LocationRepository.refreshWeather(context, forceWeather, false);
    }

    /**
     * Saves the current time in milliseconds as lastUpdateOnUserPresent, the value
     * isUserPresentDue compares against.
     */
    public static void recordUserPresent(Context context) {
        Date date = new Date();
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("lastUpdateOnUserPresent", date.getTime());
        edit.commit();
    }

    /**
     * Persists the flag that the connectivity branch reads to decide whether a refresh is owed,
     * and that it clears before refreshing.
     */
    static void setUpdateWidget(Context context, boolean updateWidget) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("updateWidget", updateWidget);
        edit.commit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // z is reused as the weather flag for updateWidgetsByGroup and for the LOCATION_REFRESHED
        // broadcast; z2 holds either the updateWeather result or, in the connectivity branch,
        // whether location 0 has a location error.
        boolean z = true;
        boolean z2 = false;
        if (DatabaseLoader.isDatabaseReady(context)) {
            AppUtils.isDisabled();
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            String action = intent.getAction();
            // Expiry is handled before logging and skips the stats report, replacing every
            // widget's content with the update-required image.
            if (action.equals("com.calvalor.recast.WIDGET_EXPIRED")) {
                RecastWidgetProvider.updateAllWidgetsWithText(context, instance, "sharedimages/update_required.svg");
            } else {
                Log.i("RecastBroadcastReceiver", "intent=" + intent);
                if (action.equals("android.intent.action.TIMEZONE_CHANGED") || action.equals("android.intent.action.TIME_SET") || action.equals("android.intent.action.DATE_CHANGED")) {
                    RecastWidgetProvider.updateAllWidgets(context, instance);
                } else if (action.equals("com.calvalor.recast.DBASE_READY")) {
                    RecastWidgetProvider.updateAllWidgets(context, instance);
                } else if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.USER_PRESENT")) {
                    screenOn = true;
                    // Only when more than a minute has passed since the stored timestamp do the
                    // widgets refresh, the update service start, and a delayed update get posted
                    // 2000 ms later.
                    if (isUserPresentDue(context)) {
                        RecastWidgetProvider.updateRefreshWidgets(context, instance);
                        ((RecastApp) context.getApplicationContext()).startUpdateService();
                        AppWidgetManager instance2 = AppWidgetManager.getInstance(context);
                        // The handler and runnable are created lazily and reused for later
                        // broadcasts on the same receiver instance.
                        if (this.handler == null) {
                            this.handler = new Handler();
                        }
                        if (this.updateRunnable == null) {
                            this.updateRunnable = new DelayedUpdateTask(this, context, instance2);
                        }
                        this.handler.postDelayed(this.updateRunnable, 2000);
                    }
                    // The timestamp is rewritten even when no update was due, so a refresh happens
                    // only when the gap between consecutive presence events exceeds 60 seconds.
                    recordUserPresent(context);
                } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                    screenOn = false;
                } else if (action.equals("android.intent.action.SCREEN_ON")) {
                    screenOn = true;
                    RecastWidgetProvider.updateRefreshWidgets(context, instance);
                } else if (action.equals("com.calvalor.recast.TIMEZONE_CHANGED") || action.equals("com.calvalor.recast.LOCATION_WEATHER_UPDATED") || action.equals("com.calvalor.recast.LOCATION_ATTRIB_UPDATED")) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // A missing id falls back to 0 here, unlike LOCATION_UPDATED, which uses
                        // -1 as its marker.
                        int i = extras.getInt("id", 0);
                        LocationInfo lastValidLocation = LocationRepository.getInstance(context).getLastValidLocation();
                        LocationInfo locationById = LocationRepository.getInstance(context).getLocationById(Integer.valueOf(i));
                        if (action.equals("com.calvalor.recast.LOCATION_WEATHER_UPDATED")) {
                            if (locationById != null) {
                                Log.d("## RecastBroadcastReceiver", "onUpdateReceiver - Weather Update Location: " + locationById.getLocName() + "Location Error=" + locationById.getLocationError() + " .Weather Error=" + locationById.getWeatherError());
                                // The current location is reverted to the last valid one only if
                                // no refresh was requested and the new weather has an error or no
                                // weather set; the repository is updated first, then the in-memory
                                // object is overwritten from the saved JSON.
                                if (locationById.isCurrentLocation() && lastValidLocation != null && !locationById.isRefreshRequested() && (locationById.getWeatherError() != WeatherStatus.NONE || locationById.getWeatherSet() == null)) {
                                    LocationRepository.getInstance(context).updateLocationAndNotify(context, lastValidLocation, false);
                                    locationById.loadFromJson(lastValidLocation.toJson());
                                    Log.d("## RecastBroadcastReceiver", "onUpdateReceiver - Weather Update Location: " + locationById.getLocName() + ". Revert back to previous location - Weather Error=" + locationById.getWeatherError());
                                }
                                // The refresh-requested mark is cleared whether or not a revert
                                // happened.
                                locationById.setRefreshRequested(context, false);
                            }
                            // z is true for every weather update, even when the location id is
                            // unknown, and false for time zone or attribute updates.
                            z = true;
                        } else {
                            z = false;
                        }
                        RecastWidgetProvider.updateWidgetsByGroup(context, instance, i, z);
                    }
                } else if (action.equals("com.calvalor.recast.LOCATION_UPDATED")) {
                    int intExtra = intent.getIntExtra("id", -1);
                    boolean booleanExtra = intent.getBooleanExtra("changed", false);
                    LocationError fromOrdinal = LocationError.fromOrdinal(intent.getIntExtra("error", LocationError.NONE.ordinal()));
                    // Weather is fetched only for a real id (not the -1 default) with no location
                    // error, whose location exists and either changed or has a refresh pending;
                    // otherwise weatherfetched is false.
                    if (intExtra == -1 || fromOrdinal != LocationError.NONE) {
                        z = false;
                    } else {
                        LocationInfo locationById2 = LocationRepository.getInstance(context).getLocationById(Integer.valueOf(intExtra));
                        if (locationById2 != null && (booleanExtra || locationById2.isRefreshRequested())) {
                            z2 = WeatherService.updateWeather(context, locationById2, true);
                            z = z2;
                        } else {
                            z = false;
                        }
                    }
                    // LOCATION_REFRESHED is sent on every path, including id -1, so listeners
                    // always receive the id, whether weather was fetched, and the error ordinal.
                    Intent intent2 = new Intent("com.calvalor.recast.LOCATION_REFRESHED");
                    intent2.putExtra("id", intExtra);
                    intent2.putExtra("weatherfetched", z);
                    intent2.putExtra("locationerror", fromOrdinal.ordinal());
                    context.sendBroadcast(intent2);
                } else if (action.equals("com.calvalor.recast.WIDGET_UPDATED")) {
                    Bundle extras2 = intent.getExtras();
                    if (extras2 != null) {
                        RecastWidgetProvider.refreshWidget(context, instance, extras2.getInt("id", 0), true);
                    }
                } else if (action.equals("android.intent.action.BATTERY_CHANGED")) {
                    MotorolaBatterySetting motorolaBatterySetting = (MotorolaBatterySetting) ActionStore.getInstance(context).getSetting("batterylevel");
                    boolean batteryLevel = motorolaBatterySetting.setBatteryLevel(intent.getIntExtra("plugged", 0));
                    // Percent is level*100/scale with integer division, for example level 45 and
                    // scale 100 give 45, and level 1 and scale 3 give 33; the scale default of 1
                    // keeps a missing extra from dividing by zero.
                    boolean refreshBatteryLevel = motorolaBatterySetting.refreshBatteryLevel(context, (intent.getIntExtra("level", 0) * 100) / intent.getIntExtra("scale", 1));
                    // Widgets redraw only when the plugged state or the level actually changed and
                    // the screen is on.
                    if ((batteryLevel || refreshBatteryLevel) && screenOn) {
                        RecastWidgetProvider.updateDirtyWidgets(context, instance);
                    }
                } else if (action.equalsIgnoreCase("android.net.wifi.WIFI_STATE_CHANGED")) {
                    if (ActionStore.getInstance(context).getSetting("wifi").onStateChanged(intent.getIntExtra("wifi_state", 4))) {
                        RecastWidgetProvider.updateWidgetsMatching(context, instance, "wifi");
                    }
                } else if (action.equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    if (ActionStore.getInstance(context).getSetting("bluetooth").onStateChanged(intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10))) {
                        RecastWidgetProvider.updateWidgetsMatching(context, instance, "bluetooth");
                    }
                } else if ("android.location.PROVIDERS_CHANGED".equals(action)) {
                    GpsSetting gpsSetting = (GpsSetting) ActionStore.getInstance(context).getSetting("gps");
                    if (gpsSetting != null && gpsSetting.isChanged(GpsSetting.isGpsEnabled(context))) {
                        RecastWidgetProvider.updateWidgetsMatching(context, instance, "gps");
                    }
                } else if (action.equalsIgnoreCase("android.intent.action.AIRPLANE_MODE")) {
                    // The boolean extra is mapped to 1 or 0 so the airplane setting can use the
                    // same integer onStateChanged call as the wifi and bluetooth branches.
                    int airplaneState = intent.getBooleanExtra("state", false) ? 1 : 0;
                    Log.i("Airplane Mode Changed", String.valueOf(airplaneState));
                    if (ActionStore.getInstance(context).getSetting("airplane").onStateChanged(airplaneState)) {
                        RecastWidgetProvider.updateWidgetsMatching(context, instance, "airplane");
                    }
                } else if (action.equalsIgnoreCase("android.media.RINGER_MODE_CHANGED") || action.equalsIgnoreCase("android.media.VIBRATE_SETTING_CHANGED")) {
                    RingerModeSetting ringerModeSetting = (RingerModeSetting) ActionStore.getInstance(context).getSetting("sound");
                    if (ringerModeSetting != null && ringerModeSetting.applyRingerMode(context)) {
                        RecastWidgetProvider.updateWidgetsMatching(context, AppWidgetManager.getInstance(context), "sound");
                    }
                } else if (action.equalsIgnoreCase("com.android.sync.SYNC_CONN_STATUS_CHANGED")) {
                    SyncSetting syncSetting = (SyncSetting) ActionStore.getInstance(context).getSetting("autosync");
                    if (syncSetting != null && syncSetting.readSyncState()) {
                        RecastWidgetProvider.updateWidgetsMatching(context, AppWidgetManager.getInstance(context), "autosync");
                    }
                } else if (action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE") && intent.getExtras() != null) {
                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        LocationRepository.getInstance(context);
                        boolean hasAnyLocationSet = LocationRepository.hasAnyLocationSet(context);
                        if (LocationRepository.getInstance(context).getLocationById(Integer.valueOf(0)).getLocationError() != LocationError.NONE) {
                            z2 = true;
                        }
                        // A refresh runs if an update was left pending, any location is set, or
                        // location 0 has an error; weather is forced when a location is set, and
                        // location is forced when location 0 has an error.
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("updateWidget", false) || hasAnyLocationSet || z2) {
                            // The pending flag is cleared before refreshing, so a later connection
                            // does not repeat the refresh because of this flag alone.
                            setUpdateWidget(context, false);
                            Log.i("**RecastBroadcastReceiver**", "Internet is connected - check current location and fetch weather forecast. Current Location Error=" + z2 + " Weather Error=" + hasAnyLocationSet);
                            refreshAll(context, hasAnyLocationSet, z2);
                        }
                    }
                }
                // Reached after every branch of the chain, including actions matched by no branch.
                if (PushRegistration.isReportingEnabled()) {
                    PushRegistration.getInstance(context).report(StatsData.buildStats(context));
                }
            }
        }
    }

    // True when more than a minute has passed since the last user-present update.
    public static boolean isUserPresentDue(Context context) {
        // With no stored value the default 0 makes the difference the full current time, so the
        // first call is always due; a value 45000 ms old gives false.
        long time = new Date().getTime() - PreferenceManager.getDefaultSharedPreferences(context).getLong("lastUpdateOnUserPresent", 0);
        return time > 60000;
    }
}
