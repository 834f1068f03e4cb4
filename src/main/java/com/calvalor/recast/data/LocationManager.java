package com.calvalor.recast.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvalor.recast.R;
import com.calvalor.recast.database.RecastDatabaseHelper;
import com.calvalor.recast.util.RecastPreferences;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.weather.WeatherService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <pre>
 * This class manages the location information for the weather forecast application. 
 * 
 * This class maintains a list of locations that the user has added, along with their
 * weather forecast. It also maintains the current locations information. The list of
 * locations is retrieved from the persisted storage of the application. 
 *
 * It is generally more efficient to manage location information/updates here
 * than retrieving the list from the database every time a location is required.
 * To help ensure that the list is always up to date (both in memory and persisted)
 * storage of this application, this class provides methods to add, remove, and update
 * locations in the location collection.
 *
 * This method also provides location services to the application. For example, any
 * changes to the location list should be done through one of these methods so that 
 * a notification message can be sent to receivers of location updates. This will 
 * ensure that the collection of locations is ''in synch' across all views of the 
 * application.
 * </pre>
 * 
 */
public class LocationManager implements Runnable {
    private static LocationManager mInstance = null;
    /**
     * Non-empty only while a location check is in progress. The first fix empties the list.
     */
    private ArrayList<RecastLocationListener> mListeners = new ArrayList<RecastLocationListener>();
    private Timer mCheckTimer; // timeout to prevent endless listening for
                               // location changes
    // Default location update frequency of 10 minutes
    public static final LocationUpdateFrequency Default_Location_Frequency = LocationUpdateFrequency.freq_10_min;
    // Default timeout set for location checks - in milliseconds
    public static final int DEFAULT_LOC_TIMEOUT = 20000;
    // location age
    private static final int TIME_LIMIT = 1000 * 60 * 5; // 5 minute
    private static final int TWO_MINUTES = 120000; // 1000 * 60 * 2 - used to
                                                   // determine if a
    // new location is significantly different
    private static final int LOC_CHECK_TIMEOUT = DEFAULT_LOC_TIMEOUT * 3; // allow
                                                                          // a
                                                                          // 60
                                                                          // second
                                                                          // timeout

    // result on location comparison
    public static final int LOCATION_NOT_BETTER = 0;
    public static final int LOCATION_NEWER = 1;
    public static final int LOCATION_MORE_ACCURATE = 2;
    // location provider selection pref
    public static final int LOCATION_SOURCE_ALL = 0;
    public static final int LOCATION_SOURCE_GPS = 1;
    public static final int LOCATION_SOURCE_NETWORK = 2;
    public enum LocationError {
        NONE, NO_PROVIDERS, GEOCODER_ERROR, INVALID_LOCATION_NAME;

        public static LocationError valueOf(int value) {
            LocationError[] allValues = LocationError.values();
            // Values past the last constant fall back to NONE. Broadcasts carry the error as an
            // ordinal, and receivers decode it with this method.
            return value < allValues.length ? allValues[value] : NONE;
        }
    }
    public static final String LOCATION_SOURCE = "locationsource";

    // Location change notifications
    public static final String LOCATION_UPDATED = "com.calvalor.recast.LOCATION_UPDATED";
    public static final String LOCATION_REFRESHED = "com.calvalor.recast.LOCATION_REFRESHED";
    public static final String LOCATION_WEATHER_UPDATED = "com.calvalor.recast.LOCATION_WEATHER_UPDATED";
    public static final String LOCATION_ADDED = "com.calvalor.recast.LOCATION_ADDED";
    public static final String LOCATION_REMOVED = "com.calvalor.recast.LOCATION_REMOVED";
    public static final String LOCATION_VISIBILITY_CHANGED = "com.calvalor.recast.VISIBILITY_CHANGED";
    public static final String LOCATION_LIST_UPDATED = "com.calvalor.recast.LOCATION_LIST_UPDATED";
    public static final String LOCATION_UPDATE_FREQ_CHANGED = "com.calvalor.recast.LOCATION_UPDATE_FREQ_CHANGED";

    // manual alarm for updating current location
    public static final String ACTION_CHECK_CURRENT_LOCATION = "com.calvalor.recast.ACTION_CHECK_CURRENT_LOCATION";

    // a collection of all locations
    private HashMap<Integer, Location> mLocations;
    /**
     * Ordered by location index and holding shown locations only. mLocations holds the same
     * objects keyed by id.
     */
    private ArrayList<Location> mLocationArray;
    // current location
    private Location mCurrentLocation;
    private static final int LOC_ERROR_THRESHOLD = 1000 * 60 * 60; // 1 hour

    public LocationManager() {
        mLocations = new HashMap<Integer, Location>();
        mLocationArray = new ArrayList<Location>();
        mCurrentLocation = null;
    }

    /**
     * Singleton getInstance call
     * 
     * @param context
     * @return
     */
    public synchronized static LocationManager getInstance(Context context) {
        // The first call creates the instance and loads all locations from the database. Later
        // calls ignore their context for this.
        if (mInstance == null) {
            mInstance = new LocationManager();
            mInstance.initialize(context);
        }

        return mInstance;
    }

    private static final String LAST_LOCATION_UPDATE = "lastLocationUpdate";
    private static final String LOCATION_ERROR = "locationerror";

    public static long getLastUpdateTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastUpdate = prefs.getLong(LAST_LOCATION_UPDATE, 0);

        return lastUpdate;
    }

    private static boolean locationUpdateNeeded(Context context) {
        boolean doUpdate = true;

        // only check the update interval once a current location has been set
        Location loc = LocationManager.getInstance(context).getLocation(context, 0);
        // A location with an empty name at exactly 0,0 has never been resolved, so an update is
        // always needed for it.
        if (loc != null
                && (loc.getLocationName().length() != 0 || loc.getLat() != 0 || loc.getLon() != 0)) {

            int locFreqInMins = getLocationUpdateFrequencyInMinutes(context);
            // This converts minutes to milliseconds, for example 10 min to 600000. With
            // manual_only it becomes 0, so any elapsed time asks for an update. The callers check
            // for frequency 0 before calling.
            locFreqInMins *= 1000 * 60; // update frequency in milliseconds
            Date now = new Date();
            long lastUpdate = getLastUpdateTime(context);
            Log.i("Location Update Check", "Now: " + now.getTime() + " Last: " + lastUpdate);
            Log.i("Location Update Result", "Delta: " + (now.getTime() - lastUpdate)
                    + " Threshold: " + locFreqInMins + " " + (now.getTime() - lastUpdate > locFreqInMins));
            // A delta exactly equal to the interval still counts as not due.
            if (now.getTime() - lastUpdate <= locFreqInMins) {
                // Location update not needed yet
                doUpdate = false;
            }
        }

        return doUpdate;
    }

    public static void setLocationUpdated(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(LAST_LOCATION_UPDATE, new Date().getTime());
        edit.commit();
    }

    private static final String LOCATION_UPDATE_FREQUENCY = "locationUpdateFreq";

    public static int getLocationUpdateFrequency(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value is an enum index, not minutes. The default is the index of freq_10_min,
        // which is 1.
        int freq = prefs.getInt(LOCATION_UPDATE_FREQUENCY,
                LocationUpdateFrequency.valueOf(Default_Location_Frequency));

        return freq;
    }

    /**
     * Get Update Frequency converted to minutes
     * 
     * @param context
     * @return
     */
    public static int getLocationUpdateFrequencyInMinutes(Context context) {
        int freq = LocationUpdateFrequency.valueOfFreq(getLocationUpdateFrequency(context));

        return freq;
    }
    
    public static int getLocationServicesMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int mode = prefs.getInt(LOCATION_SOURCE, LOCATION_SOURCE_ALL);
        
        return mode;
    }

    /**
     * @param context
     * @return Location services mode string take on the locationServiceList string array
     * of mode: LOCATION_SOURCE_ALL, LOCATION_SOURCE_GPS, LOCATION_SOURCE_NETWORK
     */
    public static String getLocationServicesModeAsString(Context context) {
        int mode = getLocationServicesMode(context);
        String []modeNames = context.getResources().getStringArray(R.array.locationServiceList);
        
        // The mode value indexes locationServiceList directly, so that array must list names in
        // the order of the LOCATION_SOURCE_ constants 0, 1 and 2.
        return modeNames[mode];
    }
    
    public static void setLocationServicesMode(Context context, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(LOCATION_SOURCE, value);
        edit.commit();
    }

    /**
     * Only the first failure time is stored. Later errors leave it unchanged, so the age measured
     * in isCurrentLocationError is how long errors have persisted. Passing NONE resets it to 0.
     */
    private void setLocationError(Context context, LocationError error) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        long lastError;
        if (error != LocationError.NONE) {
            lastError = prefs.getLong(LOCATION_ERROR, 0);
            if (lastError == 0) {
                // first error
                edit.putLong(LOCATION_ERROR, new Date().getTime());
            }
        } else {
            edit.putLong(LOCATION_ERROR, 0);
        }

        edit.commit();
    }

    /**
     * Returns true if the id 0 location carries an error, or if the persisted first-error time is
     * more than LOC_ERROR_THRESHOLD (3600000 ms) in the past. A stored 0 means no error has been
     * recorded since the last success.
     */
    public static boolean isCurrentLocationError(Context context) {
        boolean isError = false;
        long lastError = 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        lastError = prefs.getLong(LocationManager.LOCATION_ERROR, 0);
        Location loc = LocationManager.getInstance(context).getLocation(context, 0);
        if (loc.getLastLocationError() != LocationError.NONE) {
            isError = true;
        } else if (lastError > 0) {
            boolean result = false;
            Date now = new Date();
            Log.i("isLocationError", "Now: " + now.getTime() + " Last: " + lastError);
            // The result computed here only feeds the log line. isError is set by the comparison
            // repeated below.
            if (now.getTime() - lastError > LOC_ERROR_THRESHOLD) {
                result = true;
            }

            Log.i("isLocationError", "Delta: " + (now.getTime() - lastError) + " Threshold: "
                    + LOC_ERROR_THRESHOLD + " " + result);
            if (now.getTime() - lastError > LOC_ERROR_THRESHOLD) {
                isError = true;
            }
        }

        return isError;
    }

    /**
     * Only listed locations are checked, so a hidden current location is never considered.
     */
    public boolean isWeatherForecastError(Context context) {
        boolean isError = false;
        LocationManager locMgr = LocationManager.getInstance(context);
        ArrayList<Location> locs = locMgr.getLocations();
        for (int i = 0; i < locs.size(); i++) {
            Location loc = locs.get(i);
            if (loc.getWeatherError() != WeatherService.WeatherError.NONE) {
                isError = true;
                break;
            }
        }

        return isError;
    }

    public void setUpdateFrequency(Context context, LocationUpdateFrequency freq) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        // The ordinal is persisted and read back through valueOf(int), and the loctimes string
        // array is indexed the same way. Reordering the enum constants therefore changes the
        // meaning of stored settings and the displayed labels.
        edit.putInt(LOCATION_UPDATE_FREQUENCY, freq.ordinal());
        edit.commit();
        Intent intent = new Intent(LOCATION_UPDATE_FREQ_CHANGED);
        context.sendBroadcast(intent);
    }

    public enum LocationUpdateFrequency {
        freq_5_min, freq_10_min, freq_30_min, freq_1_hr, freq_6_hr, manual_only;

        // LocationUpdateFrequency enum to string array index value
        public static int valueOf(LocationUpdateFrequency freq) {
            int index = -1;
            LocationUpdateFrequency[] allValues = LocationUpdateFrequency.values();
            for (int i = 0; i < allValues.length; i++) {
                if (allValues[i] == freq) {
                    index = i;
                    break;
                }
            }

            return index;
        }

        // Array index to LocationUpdateFrequency
        public static LocationUpdateFrequency valueOf(int index) {
            LocationUpdateFrequency[] values = LocationUpdateFrequency.values();

            return values[index];
        }

        public static String convertToStr(Context context, LocationUpdateFrequency freq) {
            String update = convertToStr(context, freq.ordinal());
            return update;
        }

        public static String convertToStr(Context context, int index) {
            String[] times = context.getResources().getStringArray(R.array.loctimes);
            String update = "";

            // An index beyond the string array yields an empty string instead of throwing.
            if (times != null && times.length > index) {
                update = times[index];
            }

            return update;
        }

        /**
         * The argument is an enum index and the result is minutes, for example freq_6_hr gives
         * 360. manual_only gives 0, which callers read as "no automatic updates".
         */
        public static Integer valueOfFreq(int index) {
            LocationUpdateFrequency freq = LocationUpdateFrequency.valueOf(index);
            Integer result = 1;

            if (freq == freq_5_min) {
                result = 5;
            } else if (freq == freq_10_min) {
                result = 10;
            } else if (freq == freq_30_min) {
                result = 30;
            } else if (freq == freq_1_hr) {
                result = 60;
            } else if (freq == freq_6_hr) {
                result = 6 * 60;
            } else if (freq == LocationUpdateFrequency.manual_only) {
                result = 0;
            }

            return result;
        }
    }

    public LocationUpdateFrequency getUpdateFrequency(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int currentLocFreq = prefs.getInt(LOCATION_UPDATE_FREQUENCY,
                LocationUpdateFrequency.valueOf(Default_Location_Frequency));

        return LocationUpdateFrequency.valueOf(currentLocFreq);
    }

    /**
     * Loads location information from data storage
     * 
     * @param context
     */
    private void initialize(Context context) {
        getLocationServicesMode(context);

        RecastDatabaseHelper dbHelp = RecastDatabaseHelper.getInstance(context);
        ArrayList<Location> locs = dbHelp.loadWeatherLocations();
        dbHelp.close();
        // index into mLocationArray is position, not index
        for (int i = 0; i < locs.size(); i++) {
            // A location index of -1 is replaced by the load position, so the sort below keeps
            // database order for those rows.
            Location loc = locs.get(i);
            // old database will return index as -1
            if (loc.getLocationIndex() == -1) {
                loc.setLocationIndex(i);
            }
            boolean isValid = true;
            // A hidden current location is held only in mCurrentLocation. It stays out of both
            // collections, so list positions cover shown locations only.
            if (loc.isCurrentLocation() && !loc.isLocationShown()) {
                isValid = false;
            }
            if (isValid) {
                mLocationArray.add(loc);
                mLocations.put(new Integer(loc.getId()), loc);
            } else {
                // Hide current location since it's not shown
                mCurrentLocation = loc;
            }
        }

        // This runs when no shown location was loaded. createCurrentLocation adds id 0 to both
        // collections before updateCurrentLocation reads it.
        if (mLocations.size() == 0) {
            // no current location set, so create a current location for the user
            createCurrentLocation(context);
            updateCurrentLocation(context, false);
        }
        // The list is ordered by location index, which need not match load order.
        if (mLocationArray.size() > 1) {
            Collections.sort(mLocationArray, new LocationComparator());
        }

        setTimeZoneIds();
    }

    /**
     * Adds a location to the Locations collection and saves the new list of locations.
     * 
     * This method should not be used for adding or updating the current location. Rather
     * you should use the updateLocation method.
     * 
     * It is the responsibility of the caller to assign a unique id to the location, but the
     * this method will assign a location index of the location (and can modify this index if needed).  
     * 
     * @param context
     * @param loc
     */
    public void addLocation(Context context, Location loc) {
        if (loc != null) {
            RecastDatabaseHelper dbHelp = RecastDatabaseHelper.getInstance(context);
            Integer locId = new Integer(loc.getId());
            // An id already in the map updates its database row; any other id is inserted.
            if (mLocations.get(locId) == null) {
                dbHelp.addWeatherLocation(loc);
            } else {
                dbHelp.updateWeatherLocation(loc);
            }

            if (locId.intValue() == -1) {
                // add generated the next available id - need to update hash key
                locId = new Integer(loc.getId());
            }
            
            // A replaced entry keeps its place in the list. Only a new id is appended, with an
            // index equal to the list size: with 3 locations, the new one gets index 3.
            Location prevLoc = mLocations.put(locId, loc);
            if (prevLoc == null) {
                loc.setLocationIndex(mLocationArray.size());
                mLocationArray.add(loc);
            }

            dbHelp.close();
            // LOCATION_ADDED is sent for both new and updated ids.
            notifyUpdate(context, LocationManager.LOCATION_ADDED, locId.intValue(), true);
        }
    }

    /**
     * Get the location with the given id. For id 0 the hidden current location is
     * returned if it is not part of the location collection.
     * 
     * @return location reference or null
     */
    public Location getLocation(Context context, Integer locId) {
        Location loc = null;
        // With an empty map, this returns null for every id, including 0.
        if (mLocations.size() > 0) {
            loc = mLocations.get(locId);
            if (loc == null && locId.intValue() == 0) {
                // return a detached current location
                loc = mCurrentLocation;
            }
        }

        return loc;
    }

    /**
     * @param context
     * @return
     */
    public Location getCurrentLocation(Context context) {
        Location loc = getLocation(context, 0);
        if (loc == null) {
            loc = createCurrentLocation(context); // create the default and add it
                                                  // to the location collection
        }
        return loc;
    }

    /**
     * Get the first location.
     * 
     * @param context
     * 
     * @return
     */
    public Location getDefaultLocation(Context context) {
        // The id 0 entry is tried first, then the first listed location, then the hidden current
        // location.
        Location loc = mLocations.get(0);
        if (loc == null) {
            if (mLocationArray.size() > 0) {
                loc = mLocationArray.get(0);
            } else {
                loc = mCurrentLocation;
            }
        }

        return loc;
    }

    /**
     * Shows or hides the current location in the location list.
     * 
     * value: show, displays current location
     *        hide, removes the current location from the location list
     * @param context
     * @param value show/hide
     */
    public void showCurrentLocation(Context context, boolean value) {
        if (value) {
            if (mCurrentLocation != null) {
                mLocations.put(mCurrentLocation.getId(), mCurrentLocation);
                // The location is reinserted at its saved location index, which must be no greater
                // than the list size.
                mLocationArray.add(mCurrentLocation.getLocationIndex(), mCurrentLocation);
            }
            mCurrentLocation = null;
        } else {
            // Hiding expects id 0 to be in the map.
            mCurrentLocation = mLocations.get(0);
            mLocations.remove(Integer.valueOf(mCurrentLocation.getId()));
            mLocationArray.remove(mCurrentLocation);
        }

        // After showing, id 0 comes from the map. After hiding, it is the hidden location. The
        // broadcast describes the same location either way.
        Location loc = getLocation(context, 0);
        if (loc != null) {
            Intent intent = new Intent(LocationManager.LOCATION_VISIBILITY_CHANGED);
            intent.putExtra("locIndex", loc.getLocationIndex());
            intent.putExtra("id", loc.getId());
            intent.putExtra("showLocation", value);
            context.sendBroadcast(intent);
            
            if (value == false) {
                // remove from widgets since the current location should no longer
                // be displayed in widgets.
                WidgetManager.refreshWidgetsWithLocation(context, loc.getId());
            }
        }
    }

    public Location getHiddenCurrentLocation() {
        return mCurrentLocation;
    }

    public void notifyLocationUpdate(Context context, Location loc, boolean changed, LocationError error) {
        if (loc != null) {
            notifyUpdate(context, LocationManager.LOCATION_UPDATED, loc.getId(), changed, error);
        }
    }

    public void notifyLocationUpdate(Context context, Location loc, boolean changed) {
        if (loc != null) {
            notifyUpdate(context, LocationManager.LOCATION_UPDATED, loc.getId(), changed, LocationError.NONE);
        }
    }

    /**
     * Creates a "Current Location". By definition this location is at location index 0 and its
     * id value is 0.
     * 
     * @param context
     * @return
     */
    private Location createCurrentLocation(Context context) {
        // add a 'My Location' location to the location collection. This entry is required
        // for users who do not explicitly add any locations.
        Location loc = new Location();
        loc.setId(0);
        loc.setLocationIndex(0);
        loc.setHourFormat(context, RecastPreferences.getGlobalTimeDisplayFormat(context), false);
        loc.setTemperatureUnits(context, RecastPreferences.getGlobalTemperatureUnit(context), false);
        loc.setMetricSetting(context, RecastPreferences.getGlobalWeatherUnit(context), false);
        // addLocation assigns the next list position as the location index. The 0 set above
        // therefore holds only when the list is empty.
        addLocation(context, loc);
        return loc;
    }

    /**
     * This method checks the current location for accuracy and will update to new 
     * location if required. 
     * 
     * @param context
     * @param forceNotify
     * @return
     */
    public boolean checkCurrentLocation(Context context, boolean forceNotify) {
        boolean retValue = false;
        // get current location
        LocationManager locMgr = LocationManager.getInstance(context);
        Location curLocation = locMgr.getLocation(context, 0);

        // A hidden current location is never checked, because isLocationShown is false for it.
        if (curLocation != null && curLocation.isLocationShown()) {
            if (getLocationUpdateFrequencyInMinutes(context) != 0 || forceNotify) {
                // With manual updates, the update must be initiated by the user
                // and not the application.
                if (locationUpdateNeeded(context) || forceNotify) {
                    updateCurrentLocation(context, forceNotify);
                    // The check time is stamped when the check starts, not when a fix arrives. The
                    // next scheduled check waits a full interval either way.
                    LocationManager.setLocationUpdated(context);
                    retValue = true;
                }
            }
        }

        return retValue;
    }

    /**
     * Cancels a running location check timer and, for a positive timeout, starts a new one
     * that cancels the location check when it expires.
     * 
     * @param timeout
     */
    private synchronized void setLocationTimeout(final Context context, int timeout) {
        // Any running timer is cancelled first. A timeout of 0 or less only cancels, which is how
        // removeUpdateListeners uses it.
        if (mCheckTimer != null) {
            try {
                mCheckTimer.cancel();
                mCheckTimer = null;
            } catch (Exception e) {
            }
        }

        if (mCheckTimer == null && timeout > 0) {
            mCheckTimer = new Timer();
            mCheckTimer.schedule(new TimerTask() {
                public void run() {
                    // This runs on the Timer's own thread, not the caller's.
                    mCheckTimer.cancel();
                    mCheckTimer = null;
                    cancelLocationCheck(context);
                }
            }, timeout);
        }
    }

    /**
     * Updates current location to reflect the location that device is currently at. If the location
     * has changed, notify with changed = true, otherwise changed = false.
     * 
     * @param forceUpdate
     * @param context
     */
    private void updateCurrentLocation(Context context, boolean forceUpdate) {
        // Get the current location and determine if different from the defined current location
        Location loc = this.getCurrentLocation(context);
        if (loc != null && context != null) {
            if (getLocationUpdateFrequencyInMinutes(context) != 0 || forceUpdate) {
                // With manual updates, the update must be initiated by the
                // user and not the application.
                boolean doNotify = false;
                LocationError locError = LocationError.NONE;
                Log.i("Recast LocationManager", "updateCurrentLocation called");
                android.location.LocationManager locManager = (android.location.LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);
                
                if (!AppUtils.isGoogleTv(context)) {
                    boolean registerForUpdates = true;
                    ArrayList<String> listProviders = new ArrayList<String>();
                    boolean gpsIsEnabled = locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
                    int locationMode = getLocationServicesMode(context);
                    for (String providerName : locManager.getProviders(true)) {
                    	// GPS is used only when enabled and allowed by the mode (ALL or GPS).
                    	// Network is used only in mode ALL or NETWORK. Any other enabled provider
                    	// is never used.
                    	if ((android.location.LocationManager.GPS_PROVIDER.equals(providerName) && gpsIsEnabled && 
                    	   (locationMode == LOCATION_SOURCE_ALL || locationMode == LOCATION_SOURCE_GPS)) ||
                    		(android.location.LocationManager.NETWORK_PROVIDER.equals(providerName) && 
                    		   (locationMode == LOCATION_SOURCE_ALL || locationMode == LOCATION_SOURCE_NETWORK))) {
                            listProviders.add(providerName);
                            Log.i("LocationManager", "Added provider: " + providerName);
                        }
                    }
                    
                    if (listProviders.size() > 0) {
                        // get current location - need it to compare against lastKnownLocation to prevent
                        // weather calls if the location hasn't changed
                        Log.i("Update Current Loc",
                                "Location: " + loc.getFullName() + " has " + listProviders.size()
                                        + " providers");
                        android.location.Location lastKnownLoc = null;
                        for (String providerName : listProviders) {
                            android.location.Location tmpLoc = locManager
                                    .getLastKnownLocation(providerName);
                            if (tmpLoc != null) {
                                // prefer the more accurate fix when both report an accuracy
                                if (lastKnownLoc == null || (!lastKnownLoc.hasAccuracy() || !tmpLoc.hasAccuracy())
                                        || lastKnownLoc.getAccuracy() > tmpLoc.getAccuracy()) {
                                    // If either fix has no accuracy, the later provider in the
                                    // list replaces the earlier one.
                                    lastKnownLoc = tmpLoc;
                                }
                            }
                        }
                        
                        if (lastKnownLoc != null) {
                            Date curDate = new Date();
                            // A last-known fix is "older" at TIME_LIMIT (5 min = 300000 ms) or
                            // more. A fresh fix is applied and no listeners are registered. A
                            // stale fix is applied only while the current location is still at
                            // 0,0, and listeners are then registered to get a better one.
                            boolean older = (curDate.getTime() - lastKnownLoc.getTime()) >= TIME_LIMIT;
                            boolean zeroCount = loc.getLat() == 0 && loc.getLon() == 0;
                            if (zeroCount || !older) {
                                loc.setLocation(context, lastKnownLoc.getLatitude(),
                                        lastKnownLoc.getLongitude(), true);
                                // The fix is persisted without a broadcast. A broadcast follows
                                // below only if the location's error state changes.
                                this.updateLocation(context, loc, false);
                                registerForUpdates = older;
                            }
                        }
    
                        if (registerForUpdates) {
                            // Listeners are registered only when none are active, so a check
                            // already in progress is not doubled.
                            if (mListeners.size() == 0) {
                                for (String providerName : listProviders) {
                                    Log.i("Recast LocationManager", "Created location listener for " + providerName);
                                    LocationListener listener = new RecastLocationListener(context, providerName, forceUpdate);
                                    mListeners.add((RecastLocationListener)listener);
                                    // There is no minimum time, and the minimum distance is 50 m.
                                    // The first callback from any provider removes every listener,
                                    // so each registration yields at most one update.
                                    locManager.requestLocationUpdates(providerName, 
                                            0, // 0 sec
                                            50, // 50 meters 
                                            listener);
                                }
                                
                                if (listProviders.size() > 0) {
                                    // add a timeout in the event we receive notice user has turned off location updates
                                    setLocationTimeout(context, LOC_CHECK_TIMEOUT);
                                }
                            }
                        }
                    } else {
                        // The attempt is stamped so that the next automatic check waits a full
                        // interval instead of retrying at once.
                        LocationManager.setLocationUpdated(context);
                        doNotify = true;
                        locError = LocationError.NO_PROVIDERS;
                        Log.i("Update Current Loc", "Location: " + loc.getFullName() +" - NO LOCATION PROVIDERS FOUND");
                    }
                } else {
                	// GoogleTV static location listener
                	android.location.Location locationInfo = locManager.getLastKnownLocation("static");
                	// On this path only the "static" provider is read, and no listeners are
                	// registered. A missing fix leaves the location unchanged.
                	if (locationInfo != null) {
                		Location newLoc = new Location();
                		newLoc.setLocation(context, locationInfo.getLatitude(), locationInfo.getLongitude(), false);
                		if (loc.isLocationDifferent(newLoc)) {
                			// location has changed, update current location
                			loc.setLocation(context, locationInfo.getLatitude(), locationInfo.getLongitude(), true);
                			this.updateLocation(context, loc, true);
                		} else if (forceUpdate) {
                			doNotify = true;	// inform listeners
                		}
                	}
                }
                
                boolean locNotify = false;
                // An unforced NO_PROVIDERS result on a valid location is recorded on it only once
                // isCurrentLocationError holds. That happens when the persisted first-error time
                // is over an hour old or the location already carries an error. A short outage
                // therefore does not mark a known location as failed.
                if (forceUpdate || (forceUpdate == false && locError == LocationError.NONE) ||
                        (loc.isValid() == false && locError == LocationError.NO_PROVIDERS) ||
                        isCurrentLocationError(context)) {
                    // notify of error if now or previously an error
                    if (loc.getLastLocationError() != locError) {
                        doNotify = true;
                        locNotify = true;
                    }
                    loc.setLastLocationError(locError);
                }
                
                // This runs after isCurrentLocationError above, so that check sees the first-error
                // time from before this attempt.
                setLocationError(context, locError);
                if (doNotify) {
                    notifyLocationUpdate(context, loc, locNotify, locError);
                }
            }	// location update is set to manual update
        }
    }

    /**
     * Removes a location that matches to the specified location Id. 
     *  
     * @param context
     * @param locId location Id to remove
     */
    public void removeLocation(Context context, int locId) {
        if (mLocationArray.size() > 0) {
            int index = -1;
            int prevIndex = -1;
            for (int i = 0; i < mLocationArray.size(); i++) {
                Location dbLoc = mLocationArray.get(i);
                if (dbLoc.getId() == locId) {
                    prevIndex = dbLoc.getLocationIndex();
                    // index is the position in the list, while prevIndex is the stored location
                    // index. The broadcast uses the position.
                    mLocationArray.remove(dbLoc);
                    index = i;
                    break;
                }
            }
            
            // ensure that the widget data for removed location is removed.
            WidgetManager.refreshWidgetsWithLocation(context, locId);
            // The widget refresh and database delete run even when the id was not found in the
            // list.
            Integer dbLocId = new Integer(locId);
            mLocations.remove(dbLocId);
            RecastDatabaseHelper dbHelp = RecastDatabaseHelper.getInstance(context);
            dbHelp.removeWeatherLocation(locId);
            dbHelp.close();
            
            // set remaining location index values
            for (int i = 0; i < mLocationArray.size(); i++) {
                // This closes the gap left by the removed index: removing index 1 from 0,1,2,3
                // leaves 0,1,2.
                Location loc = mLocationArray.get(i);
                int index2 = loc.getLocationIndex();
                if (index2 > prevIndex) {
                    loc.setLocationIndex(index2 - 1);
                }
            }
            
            Intent intent = new Intent(LOCATION_REMOVED);
            intent.putExtra("id", locId);
            // This is -1 when the id was not in the list.
            intent.putExtra("locIndex", index);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Update the current location weather forecast 
     * 
     * @param context
     * @param loc
     * @param updated
     */
    public synchronized void updateLocationWeather(Context context, Location loc, boolean updated) {
        // loc must be non-null here, since its id is read even when the update failed.
        if (updated == false) {
            // weather forecast update failed
            notifyUpdate(context, LOCATION_WEATHER_UPDATED, loc.getId(), false);
        } else if (loc != null) {
            RecastDatabaseHelper dbHelp = RecastDatabaseHelper.getInstance(context);
            dbHelp.updateWeatherLocation(loc);
            dbHelp.close();
            notifyUpdate(context, LOCATION_WEATHER_UPDATED, loc.getId(), true);
        }
    }

    /**
     * Update the specified location and notify if requested.
     *  
     * @param context
     * @param loc
     * @param notify
     */
    public void updateLocation(Context context, Location loc, boolean notify) {
        updateLocation(context, loc, notify, LocationError.NONE);
    }
    
    /**
     * Update the specified location and notify if requested.
     *  
     * @param context
     * @param loc
     * @param notify
     * @param error  LocationError to send back to interested listeners
     */
    public synchronized void updateLocation(Context context, Location loc, boolean notify, LocationError error) {
        if (loc != null) {
            RecastDatabaseHelper dbHelp = RecastDatabaseHelper.getInstance(context);
            dbHelp.updateWeatherLocation(loc);
            dbHelp.close();
            if (notify) {
                notifyUpdate(context, LocationManager.LOCATION_UPDATED, loc.getId(), true, error);
            }
        }
    }

    /**
     * Update the specified location attributes and notify if requested.
     *  
     * @param context
     * @param loc
     * @param notify
     */
    public synchronized void updateLocationAttrib(Context context, Location loc, boolean notify) {
        if (loc != null) {
            loc.setAttribUpdated(true);
            RecastDatabaseHelper dbHelp = RecastDatabaseHelper.getInstance(context);
            dbHelp.updateWeatherLocation(loc);
            dbHelp.close();
            if (notify) {
                notifyUpdate(context, "com.calvalor.recast.LOCATION_ATTRIB_UPDATED", loc.getId(), true, LocationError.NONE);
            }
        }
    }

    /**
     * Permits changes to list (including deletes and insertions) to the location list, and 
     * then persists the locations to the database. Then final notice is sent with the updated
     * location list.
     * 
     * @param context
     * @param locArray
     */
    public synchronized void updateLocationIndexes(Context context, ArrayList<Location> locArray) {
        // Each location's position in locArray becomes its location index. Locations not in the
        // managed list are skipped, except a hidden current location, which is persisted with its
        // position.
        for (int i = 0; i < locArray.size(); i++) {
            Location modLoc = locArray.get(i);
            Location loc = null;
            // update indexes of the locations that are present in locations list
            boolean found = false;
            for (int s = 0; s < mLocationArray.size(); s++) {
                loc = mLocationArray.get(s);
                if (loc.getId() == modLoc.getId()) {
                    found = true;
                    break;
                }
            }

            // The hidden current location is never in mLocationArray, so it is matched here
            // instead.
            if (!found && modLoc.isCurrentLocation() && !modLoc.isLocationShown()) {
                // note: set locationIndex before calling this method
                loc = modLoc;
            } else if (!found) {
                loc = null;
            }

            if (loc != null) {
                loc.setLocationIndex(i);
                RecastDatabaseHelper dbHelp = RecastDatabaseHelper.getInstance(context);
                dbHelp.updateWeatherLocation(loc);
                dbHelp.close();
            }
        }
        
        if (mLocationArray.size() > 1) {
            // now update location array with the correct order
            Collections.sort(mLocationArray, new LocationComparator());
        }

        Intent intent = new Intent(LocationManager.LOCATION_LIST_UPDATED);
        context.sendBroadcast(intent);
    }

    /**
     * Get all locations
     */
    public ArrayList<Location> getLocations() {
        return mLocationArray;
    }

    // ----------------------------------------------------------------------------------------
    // Location checks
    // ----------------------------------------------------------------------------------------
    /**
     * Remove all location providers and their listeners. This should be called after the
     * initial location (current location) has been retrieved. We should not continue to update
     * location info until forecast update is requested.
     * 
     * @param context
     */
    private void removeUpdateListeners(Context context) {
        // -1 cancels the pending timeout without starting a new one.
        setLocationTimeout(context, -1);
        Log.i("Recast LocationManager", "removeUpdateListeners");
        android.location.LocationManager locManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (int i = 0; i < mListeners.size(); i++) {
                Log.i("Recast LocationManager", "removeUpdateListener for " + mListeners.get(i).getProvider());
                if (locManager != null) {
                    locManager.removeUpdates(mListeners.get(i));
                }
            }
        } catch (Exception e) {
            // no op
        }
        // Emptying the list lets the next updateCurrentLocation register listeners again.
        mListeners.clear();
    }
    
	/**
	 * Check for listeners indicating there are actual location listeners and we are not just
	 * cleaning up from previous location listeners.
	 * @return
	 */
	private boolean hasListeners() {
		return mListeners.size() > 0;
	}
	
	/**
	 * Orders locations by their location index.
	 */
    private static class LocationComparator implements Comparator<Location> {

		@Override
		public int compare(Location loc1, Location loc2) {
			// Equal indexes compare as 0. Collections.sort is stable, so those locations keep
			// their prior relative order.
			try {
				if (loc1.getLocationIndex() < loc2.getLocationIndex()) {
					return -1;
				} else if (loc1.getLocationIndex() > loc2.getLocationIndex()) {
					return 1;
				} else {
					return 0;
				}
			} catch (Exception e) {
				Log.e("LocationComparator compare", String.valueOf(e.getMessage()));
			}
			return 0;
		}
    }

    /**
     * Cancel active location checks because the check took too long.
     * 
     * @param context
     */
    private void cancelLocationCheck(Context context) {
        Log.i("LocationManager", "canceling location check");
        removeUpdateListeners(context);
        LocationManager.setLocationUpdated(context); // indicate last location check
                                                     // was attempted
        this.notifyLocationUpdate(context, getCurrentLocation(context), false, LocationError.NO_PROVIDERS);
    }

    private static class RecastLocationListener implements LocationListener {
		private WeakReference<Context> mContext;
        private boolean mForceNotify = false;
        private final String mProvider;
        
        public String getProvider() {
            return mProvider;
        }

        public RecastLocationListener(Context context, String provider, boolean force) {
            mContext = new WeakReference<Context>(context);
            mForceNotify = force;
            mProvider = provider;
        }
        
        public void onLocationChanged(android.location.Location loc) {
            Context context = mContext.get();
        	LocationManager locMgr = LocationManager.getInstance(context);
            boolean listeners = locMgr.hasListeners();
            // The flag is read before removal. A callback arriving after the listeners were
            // already cleared (by another provider's first fix or by the timeout) is then ignored.
            locMgr.removeUpdateListeners(context);
        	if (listeners == false) {
        		Log.i("Recast LocationManager", "onLocationChanged called after clearing listeners... ignoring");
        	} else {
                if (loc != null) {
                	Log.i("Location Changed", loc.getProvider());
                	Location currentLoc = locMgr.getCurrentLocation(context);
                	Location newLoc = new Location();
                	newLoc.setLocation(context, loc.getLatitude(), loc.getLongitude(), false);
                	// The new fix is compared with the stored current location. Only a difference
                	// is persisted and broadcast with changed = true.
                	if (currentLoc.isLocationDifferent(newLoc)) {
                        // location has changed, update current location
                		currentLoc.setLastLocationError(newLoc.getLastLocationError());
                		// The error and name come from newLoc as set by setLocation, so the stored
                		// location takes on that lookup's result.
                		currentLoc.setLocation(context, loc.getLatitude(), loc.getLongitude(), 
                		        newLoc.getLocationName(), true);
                        Log.i("Location Change", "New location: " + currentLoc.getFullName());
                        locMgr.updateLocation(context, currentLoc, true);
                	} else {
                        // updated information
                        locMgr.notifyLocationUpdate(context, currentLoc, false);
                        Log.i("Location Change", "Location is the same - notify with changed=false");
                	}
                } 
                mForceNotify = false;       	
        	}
    	}
    
		public void onProviderDisabled(String provider) {
		}
	
		public void onProviderEnabled(String provider) {
		}
	
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
    };

    /**
     * Send message to location listeners indicating a new location has been saved.
     * 
     * @param context
     */
    private static void notifyUpdate(Context context, String updateMsg, int locId, boolean updated, LocationError error) {
        Intent intent;
        // A null context sends nothing. Receivers read the extras "id", "changed" and "error" (the
        // LocationError ordinal).
        if (context != null) {
            intent = new Intent(updateMsg);
            intent.putExtra("id", locId);
            intent.putExtra("changed", updated);
            intent.putExtra("error", error.ordinal());
            context.sendBroadcast(intent);
        }
    }

    private static void notifyUpdate(Context context, String updateMsg, int locId, boolean updated) {
        notifyUpdate(context, updateMsg, locId, updated, LocationError.NONE);
    }

    private static String[] mTimeZoneIds;

    public String[] getTimeZoneIds() {
        return mTimeZoneIds;
    }

    /**
     * Return the timezone string at the given index
     * 
     * @param index
     * @return The string at the given valid index, else an empty string.
     */
    public String getTimeZoneId(int index) {
        // An out-of-range index yields an empty string.
        return (index >= 0 && index < mTimeZoneIds.length) ? mTimeZoneIds[index] : "";
    }

    private void setTimeZoneIds() {
        String[] tzIds = TimeZone.getAvailableIDs();

        ArrayList<String> tzList = new ArrayList<String>();

        for (int i = 0; i < tzIds.length; i++) {
            TimeZone tz = TimeZone.getTimeZone(tzIds[i]);
            String displayName = tz.getDisplayName(Locale.US);
            if (tzList.contains(displayName) == false) {
                // Names are deduplicated by their US display name, and only names containing "GMT"
                // are kept. The sorted result is the array that getTimeZoneId indexes.
                if (displayName.contains("GMT")) {
                    tzList.add(displayName);
                }
            }
        }

        Collections.sort(tzList);
        mTimeZoneIds = tzList.toArray(new String[tzList.size()]);
    }

    private static String[] mTZAdditionalOffset;

    /**
     * Returns the additional time zone offset choices: none or thirty minutes.
     * 
     * @return
     */
    public String[] getTimeZoneAdditionalOffsets(Context context) {
        // The strings are cached from the first caller's resources and are not reloaded
        // afterwards.
        if (mTZAdditionalOffset == null) {
            mTZAdditionalOffset = new String[2];
            mTZAdditionalOffset[0] = context.getResources().getString(R.string.noAdditionalTZOffset);
            mTZAdditionalOffset[1] = context.getResources().getString(
                    R.string.thirtyMinAdditionalTZOffset);
        }
        return mTZAdditionalOffset;
    }

    /**
     * Return the string at the given index
     * 
     * @param index
     * @return The string at the given valid index, else an empty string.
     */
    public String getTimeZoneAdditionalOffset(int index) {
        // This returns an empty string until getTimeZoneAdditionalOffsets has filled the cache.
        return (index >= 0 && mTZAdditionalOffset != null && index < mTZAdditionalOffset.length) ? mTZAdditionalOffset[index]
                : "";
    }

    public void run() {
    }

    /** 
     * Determines whether one {@link android.location.Location} reading is better than the current {@link android.location.Location}
     * fix
     * 
     * @param location  The new {@link android.location.Location} that you want to evaluate
     * @param currentBestLocation  The current {@link android.location.Location} fix, to which you want to compare the new one
     * @return LOCATION_NEWER     
     *          or LOCATION_MORE_ACCURATE
     * 			or LOCATION_NOT_BETTER
     */
    protected static int isBetterLocation(android.location.Location location, android.location.Location currentBestLocation) {
        int betterLocation = LOCATION_NOT_BETTER;
        if (currentBestLocation == null) {
            // A new location is always better than no location
        	betterLocation = LOCATION_NEWER;
        } else {
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        // A fix counts as significantly newer or older only beyond TWO_MINUTES, that is 120000
	        // ms. For example, a delta of 150000 returns LOCATION_NEWER without looking at
	        // accuracy, and -150000 returns LOCATION_NOT_BETTER.
	        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	        boolean isNewer = timeDelta > 0;
	        
	        
	        // If it's been more than two minutes since the current location, use the new location
	        // because the user has likely moved
	        if (isSignificantlyNewer) {
	            betterLocation = LOCATION_NEWER;
	            // If the new location is more than two minutes older, it must be worse
	        } else if (isSignificantlyOlder) {
	            betterLocation = LOCATION_NOT_BETTER;
	        } else {
		        // Check whether the new location fix is more or less accurate
		        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		        // Accuracy is the radius in meters, so a positive delta means the new fix is less
		        // accurate. The int cast drops any fraction: 10.7 against 10.2 gives 0, which
		        // counts as neither more nor less accurate.
		        boolean isLessAccurate = accuracyDelta > 0;
		        boolean isMoreAccurate = accuracyDelta < 0;
		        // This applies only when both fixes are newer and from the same provider. For
		        // example, new accuracy 250 against 40 gives 210, which is above 200, so even a
		        // newer fix from the same provider is rejected.
		        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		        
		        // Check if the old and new location are from the same provider
		        boolean isFromSameProvider = isSameProvider(location.getProvider(),
		                currentBestLocation.getProvider());
		
		        // Determine location quality using a combination of timeliness and accuracy
		        if (isMoreAccurate) {
		            betterLocation = LOCATION_MORE_ACCURATE;
		        } else if (isNewer && !isLessAccurate) {
		            // A newer fix that is equally accurate is accepted from any provider.
		            betterLocation = LOCATION_NEWER;
		        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		            betterLocation = LOCATION_NEWER;
		        } else {
		        	betterLocation = LOCATION_NOT_BETTER;
		        }
	        }
        }
                
        return betterLocation;
    }

    /** Checks whether two providers are the same */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public void getAllWeatherForecast(Context context, boolean refresh,
            boolean skipCurrentUnsavedLocation) {
    	
        if (refresh) {
            // The weather update time is stamped before any request is made.
            WeatherService.setWeatherUpdated(context);
        }
        Location loc = LocationManager.getInstance(context).getLocation(context, 0);
        boolean locSkipped = skipCurrentUnsavedLocation;
        // Id 0 is skipped when it is hidden, missing or in error, even if the caller did not ask
        // to skip it.
        if (loc == null || loc.isLocationShown() == false || loc.getLastLocationError() != LocationError.NONE) {
            locSkipped = true;
        }
        ArrayList<Location> locs = LocationManager.getInstance(context).getLocations();
        for (int i = 0; i < locs.size(); i++) {
            loc = locs.get(i);
            if (loc != null) {
                if (locSkipped && loc.getId() == 0) {
                    continue;
                }
                WeatherService.getCurrentConditions(context, loc, refresh);
            }
        }
    }

    public  void setGlobalMetricSetting(Context context, String metric) {
        ArrayList<Location> locs = LocationManager.getInstance(context).getLocations();
        for (int i = 0; i < locs.size(); i++) {
            Location loc = locs.get(i);
            // Each location is persisted and broadcast separately, so listeners get one
            // LOCATION_ATTRIB_UPDATED per location.
            loc.setMetricSetting(context, metric, false);
            LocationManager.getInstance(context).updateLocationAttrib(context, loc, true);
        }
    }
    
    public void setGlobalTemperatureUnit(Context context, Const.TemperatureDisplayUnit unit) {
        ArrayList<Location> locs = LocationManager.getInstance(context).getLocations();
        for (int i = 0; i < locs.size(); i++) {
            Location loc = locs.get(i);
            loc.setTemperatureUnits(context, unit, false);
            LocationManager.getInstance(context).updateLocationAttrib(context, loc, true);
        }
    }

    public void setGlobalTimeDisplayFormat(Context context, Const.HourFormat fmt) {
        ArrayList<Location> locs = LocationManager.getInstance(context).getLocations();
        for (int i = 0; i < locs.size(); i++) {
            Location loc = locs.get(i);
            loc.setHourFormat(context, fmt, false);
            LocationManager.getInstance(context).updateLocationAttrib(context, loc, true);
        }
    }
}
