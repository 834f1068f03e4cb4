/*
 * Keeps a single in-memory set of saved locations, loaded from the widget database on the first
 * getInstance call. Every change is written back to that database and announced through app-wide
 * broadcast intents. The same objects are held twice: in locations, sorted by locIndex, and in
 * locationsById, keyed by id. Id 0 is the device's current location. While that location is hidden
 * it is taken out of both collections and kept in currentLocation. updateCurrentLocation picks the
 * best last-known fix from the allowed providers and geocodes it into the id-0 location. When it
 * needs fresh fixes, it registers provider listeners and a one-shot LocationCheckTask. Static
 * helpers apply app-wide settings to every visible location and save each one.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.calvalor.recast.R;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.Prefs;
import com.calvalor.recast.task.WeatherService;
import com.calvalor.recast.task.WeatherStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

public final class LocationRepository implements Runnable {
    /**
     * Used whenever no locationUpdateFreq preference has been stored yet.
     */
    public static final UpdateFrequency2 defaultFreq = UpdateFrequency2.freq_10_min;
    private static LocationRepository instance = null;
    /**
     * Filled only inside getInstance, so getTimeZoneName and getTimeZoneNames need getInstance to
     * have run first. Until then this array is null.
     */
    private static String[] timeZoneNames = null;
    /**
     * Built lazily by getAdditionalOffsetNames. getAdditionalOffsetName returns "" while it is
     * still null.
     */
    private static String[] additionalOffsetNames = null;
    /**
     * Holds the visible locations in locIndex order. The current location is absent from this list
     * while it is hidden.
     */
    private ArrayList locations = new ArrayList();
    /**
     * Set only while the id-0 current location is hidden. It is null again once that location is
     * shown.
     */
    private LocationInfo currentLocation = null;
    /**
     * A copy of the current location, taken just before the location is re-geocoded to new
     * coordinates.
     */
    private LocationInfo lastValidLocation = null;
    /**
     * The pending one-shot check. scheduleUpdate cancels it before starting another, so at most
     * one is pending.
     */
    Timer updateTimer;
    /**
     * The LocationChangeListener objects registered with LocationManager. While this list is
     * non-empty, updateCurrentLocation registers no further listeners.
     */
    ArrayList listeners = new ArrayList();
    SparseArray locationsById = new SparseArray();
    /**
     * Result of the key-byte check in getInstance. It is passed to setUseCoordinates on every
     * loaded, added or updated location.
     */
    private boolean verified = false;

    public static synchronized LocationRepository getInstance(Context context) {
        if (instance == null) {
            instance = new LocationRepository();
            final WidgetDatabase db = WidgetDatabase.getInstance(context);
            // getCachedKey is read only after deriveKey has been called with the same context.
            AppUtils.deriveKey(context);
            getLocationSource(context);
            final byte[] basekey = AppUtils.getCachedKey();
            // Coordinates are only used when the key has the expected bytes
            instance.verified = basekey[30] == 95 && basekey[34] == 69;
            // The database handle is closed right after loading. Each other method here likewise
            // gets the handle and closes it around a single use.
            final ArrayList reloaded = db.loadLocations();
            db.close();
            for (int i = 0; i < reloaded.size(); i++) {
                LocationInfo loc = (LocationInfo) reloaded.get(i);
                loc.setUseCoordinates(instance.verified);
                // A record stored without an index (-1) takes its load position. For example, the
                // third record loaded gets index 2.
                if (loc.getLocIndex() == -1) loc.setLocIndex(i);
                // A current location that is hidden goes only into currentLocation. Every other
                // record joins both the list and the id map.
                boolean addToList = !loc.isCurrentLocation() || loc.isShowLocation();
                if (addToList) {
                    instance.locations.add(loc);
                    instance.locationsById.put(Integer.valueOf(loc.getLocId()), loc);
                } else {
                    instance.currentLocation = loc;
                }
            }
            // When no location is visible, including when the only stored record is a hidden
            // current location, an id-0 location is created. A non-forced update then runs, and it
            // does nothing if the update frequency is 0 minutes.
            if (instance.locationsById.size() == 0) {
                instance.createDefaultLocation(context);
                instance.updateCurrentLocation(context, false);
            }
            if (instance.locations.size() > 1)
                Collections.sort(instance.locations, new LocationComparator((byte) 0));
            // Builds timeZoneNames from each available zone's long US-English display name. Only
            // names containing "GMT" are kept, each name once, sorted alphabetically.
            String[] tzIds = TimeZone.getAvailableIDs();
            ArrayList timeZones = new ArrayList();
            for (int i = 0; i < tzIds.length; i++) {
                String tzName = TimeZone.getTimeZone(tzIds[i]).getDisplayName(Locale.US);
                if (!timeZones.contains(tzName) && tzName.contains("GMT")) timeZones.add(tzName);
            }
            Collections.sort(timeZones);
            timeZoneNames = (String[]) timeZones.toArray(new String[timeZones.size()]);
        }
        return instance;
    }

    public static String getTimeZoneName(int timezoneIndex) {
        // An index outside the array returns "" instead of throwing.
        return timezoneIndex >= 0 && timezoneIndex < timeZoneNames.length ? timeZoneNames[timezoneIndex] : "";
    }

    /**
     * Stores the source that updateCurrentLocation reads. 0 allows both gps and network, 1 allows
     * gps only, and 2 allows network only.
     */
    public static void setLocationSource(Context context, int source) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt("locationsource", source);
        edit.commit();
    }

    /**
     * Only visible locations are changed, so a hidden current location keeps its old unit.
     * saveLocation writes each location and broadcasts LOCATION_ATTRIB_UPDATED once per location.
     */
    public static void applyUnits(Context context, TemperatureUnit unit) {
        ArrayList locations = getInstance(context).locations;
        for (int i = 0; i < locations.size(); i++) {
            LocationInfo loc = (LocationInfo) locations.get(i);
            loc.setUnits(context, unit, false);
            getInstance(context).saveLocation(context, loc);
        }
    }

    public static void broadcastLocationUpdated(Context context, LocationInfo updated, boolean errorUpdated, LocationError locationError) {
        if (updated != null)
            broadcastLocation(context, "com.calvalor.recast.LOCATION_UPDATED", updated.getLocId(), errorUpdated, locationError);
    }

    /**
     * commit() writes synchronously, so receivers of the broadcast already read the new value. The
     * value stored is freq.ordinal().
     */
    public static void setUpdateFreq(Context context, UpdateFrequency2 freq) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putInt("locationUpdateFreq", freq.ordinal());
        edit.commit();
        context.sendBroadcast(new Intent("com.calvalor.recast.LOCATION_UPDATE_FREQ_CHANGED"));
    }

    /**
     * Works like applyUnits, but sets the hour format on each visible location.
     */
    public static void applyForecastOption(Context context, TimeFormat option) {
        ArrayList locations = getInstance(context).locations;
        for (int i = 0; i < locations.size(); i++) {
            LocationInfo loc = (LocationInfo) locations.get(i);
            loc.setHourFormat(context, option, false);
            getInstance(context).saveLocation(context, loc);
        }
    }

    /**
     * Works like applyUnits, but passes the string to setMetric on each visible location.
     */
    public static void applyStringOption(Context context, String option) {
        ArrayList locations = getInstance(context).locations;
        for (int i = 0; i < locations.size(); i++) {
            LocationInfo loc = (LocationInfo) locations.get(i);
            loc.setMetric(context, option, false);
            getInstance(context).saveLocation(context, loc);
        }
    }

    /**
     * Always reports changed=true with the NONE error.
     */
    private static void broadcastLocationId(Context context, String intent, int id) {
        broadcastLocation(context, intent, id, true, LocationError.NONE);
    }

    /**
     * The error travels as an int ordinal, which LocationError.fromOrdinal can turn back into a
     * value. A null context sends nothing.
     */
    private static void broadcastLocation(Context context, String intent, int id, boolean errorUpdated, LocationError locationError) {
        if (context != null) {
            Intent locChanged = new Intent(intent);
            locChanged.putExtra("id", id);
            locChanged.putExtra("changed", errorUpdated);
            locChanged.putExtra("error", locationError.ordinal());
            context.sendBroadcast(locChanged);
        }
    }

    /**
     * Requests a weather update for each visible location. The id-0 location is skipped when
     * skipCurrent is set, or when that location is missing, hidden or has a location error. If the
     * switch preference is set, each included location not already on WeatherSource.msn_weather is
     * moved to it. The first such move turns force on for that location and every later one. The
     * flag is cleared afterwards, and a forced run saves the last update time.
     */
    public static void refreshWeather(Context context, boolean force, boolean skipCurrent) {
        LocationInfo currentLoc = getInstance(context).getLocationById(Integer.valueOf(0));
        if (currentLoc == null || !currentLoc.isShowLocation() || currentLoc.getLocationError() != LocationError.NONE) {
            skipCurrent = true;
        }
        boolean switchToMsn = Prefs.shouldSwitchToMsnWeather(context);
        ArrayList locations = getInstance(context).locations;
        for (int i = 0; i < locations.size(); i++) {
            LocationInfo loc = (LocationInfo) locations.get(i);
            if (loc != null && (!skipCurrent || loc.getLocId() != 0)) {
                if (loc.getWeatherSource() != WeatherSource.msn_weather && switchToMsn) {
                    loc.setWeatherSource(WeatherSource.msn_weather);
                    force = true;
                }
                WeatherService.updateWeather(context, loc, force);
            }
        }
        if (switchToMsn) {
            Prefs.clearSwitchToMsnWeather(context);
        }
        if (force) {
            WeatherService.saveLastUpdate(context);
        }
    }

    /**
     * True while location listeners are registered.
     */
    static boolean hasListeners(LocationRepository locationRepository) {
        return locationRepository.listeners.size() > 0;
    }

    /**
     * Returns the stored frequency converted to minutes, not an index. When it is 0,
     * updateCurrentLocation and updateLocationIfStale do nothing unless forced.
     */
    public static int getUpdateFreqIndex(Context context) {
        return UpdateFrequency2.getMinutes(PreferenceManager.getDefaultSharedPreferences(context).getInt("locationUpdateFreq", UpdateFrequency2.indexOf(defaultFreq))).intValue();
    }

    /**
     * Returns "" for an index out of range, or when the array has not been built yet.
     */
    public static String getAdditionalOffsetName(int offsetIndex) {
        return offsetIndex >= 0 && additionalOffsetNames != null && offsetIndex < additionalOffsetNames.length ? additionalOffsetNames[offsetIndex] : "";
    }

    /**
     * Unlike broadcastLocationUpdated, this always reports changed=false with no error.
     */
    public static void notifyLocationUpdated(Context context, LocationInfo updated) {
        if (updated != null)
            broadcastLocation(context, "com.calvalor.recast.LOCATION_UPDATED", updated.getLocId(), false, LocationError.NONE);
    }

    /**
     * Defaults to 0, which allows both gps and network.
     */
    public static int getLocationSource(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt("locationsource", 0);
    }

    /**
     * Cancels any pending check. For a positive delay in milliseconds it then starts a new Timer
     * that runs LocationCheckTask once after that delay. A delay of -1, as used by
     * removeUpdateListeners, only cancels.
     */
    private synchronized void scheduleUpdate(Context context, int updateFreq) {
        if (updateTimer != null) {
            try {
                updateTimer.cancel();
                updateTimer = null;
            } catch (Exception ignored) {
            }
        }
        if (updateTimer == null && updateFreq > 0) {
            updateTimer = new Timer();
            updateTimer.schedule(new LocationCheckTask(this, context), updateFreq);
        }
    }

    private void updateCurrentLocation(Context context, boolean force) {
        boolean notify = false;
        boolean errorUpdated = false;
        LocationError newError = LocationError.NONE;
        // This call may itself create and add the id-0 location.
        LocationInfo locationInfo = getOrCreateCurrentLocation(context);
        if (locationInfo == null || context == null) return;
        // Does anything only when the frequency in minutes is non-zero, or when the call is
        // forced.
        if (getUpdateFreqIndex(context) != 0 || force) {
            Log.i("Recast LocationManager", "updateCurrentLocation called");
            locationInfo.setUseCoordinates(verified);
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean googleTv = AppUtils.isGoogleTv(context);
            // When AppUtils.isGoogleTv is true, only the "static" provider is read. The fix is
            // geocoded into a throwaway LocationInfo (passing false) to compare with the current
            // one. The real location is re-geocoded and saved with a broadcast only if the two
            // differ; otherwise a forced call just sets notify.
            if (googleTv) {
                Location lastKnownLocation = locationManager.getLastKnownLocation("static");
                if (lastKnownLocation != null) {
                    LocationInfo newLocation = new LocationInfo();
                    newLocation.geocodeCoordinates(context, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), false);
                    if (locationInfo.isLocationDifferent(newLocation)) {
                        saveLastValidLocation(context);
                        locationInfo.geocodeCoordinates(context, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), true);
                        updateLocationAndNotify(context, locationInfo, true);
                    } else if (force) {
                        notify = true;
                    }
                }
            } else {
                // Keeps each enabled provider that the source allows. gps needs source 0 or 1 and
                // GPS turned on, and network needs source 0 or 2. For example, source 2 with both
                // enabled keeps only network.
                ArrayList<String> availableProviders = new ArrayList<String>();
                final boolean gpsActive = locationManager.isProviderEnabled("gps");
                final int locationSource = getLocationSource(context);
                List providers = locationManager.getProviders(true);
                Iterator iterator = providers.iterator();
                while (iterator.hasNext()) {
                    final String provider = (String) iterator.next();
                    if ("gps".equals(provider) && gpsActive && (locationSource == 0 || locationSource == 1)
                            || "network".equals(provider) && (locationSource == 0 || locationSource == 2)) {
                        availableProviders.add(provider);
                        Log.i("LocationManager", "Added provider: " + provider);
                    }
                }
                if (availableProviders.size() > 0) {
                    Log.i("Update Current Loc", "Location: " + locationInfo.getDisplayName() + " has " + availableProviders.size() + " providers");
                    // The first non-null fix with both latitude and longitude non-zero becomes the
                    // candidate. A later fix replaces it when both report an accuracy and the new
                    // radius is smaller, for example gps at 30 m stays over network at 500 m. A
                    // later fix also replaces it whenever either one lacks an accuracy.
                    Location bestLocation = null;
                    for (String provider : availableProviders) {
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null) {
                            if (bestLocation == null) {
                                if (location.getLatitude() != 0 && location.getLongitude() != 0)
                                    bestLocation = location;
                            } else if (bestLocation.hasAccuracy() && location.hasAccuracy()) {
                                if (bestLocation.getAccuracy() > location.getAccuracy())
                                    bestLocation = location;
                            } else
                                bestLocation = location;
                        }
                    }
                    // Listen for fresh fixes unless a recent location was just applied
                    boolean needsListener = true;
                    if (bestLocation != null) {
                        final Date now = new Date();
                        // The fix is applied when the location was never set (both coordinates 0)
                        // or the fix is over 300000 ms (five minutes) old. The previous value is
                        // snapshotted first. updateLocationAndNotify with false only writes the
                        // location and sends no broadcast. If neither condition holds, nothing is
                        // applied and listeners are still registered.
                        boolean notUpdated = locationInfo.getLatitude() == 0 && locationInfo.getLongitude() == 0;
                        boolean oldLocation = now.getTime() - bestLocation.getTime() > 300000;
                        if (notUpdated || oldLocation) {
                            saveLastValidLocation(context);
                            locationInfo.geocodeCoordinates(context, bestLocation.getLatitude(), bestLocation.getLongitude(), true);
                            Log.i("Location Change", "New location: " + locationInfo.getDisplayName() + ". Lon=" + locationInfo.getLongitude() + ". Lat=" + locationInfo.getLatitude());
                            updateLocationAndNotify(context, locationInfo, false);
                            // A fresh fix applied to an unset location needs no listener unless
                            // the call was forced.
                            needsListener = oldLocation || force;
                        }
                    }
                    // Registers one listener per allowed provider, asking for every update (0 ms,
                    // 0 m), but only if none are already registered. It then schedules a check
                    // 120000 ms (two minutes) later.
                    if (needsListener && listeners.size() == 0) {
                        Iterator iterator16 = availableProviders.iterator();
                        while (iterator16.hasNext()) {
                            final String provider = (String) iterator16.next();
                            Log.i("Recast LocationManager", "Created location listener for " + provider);
                            LocationChangeListener locationChangeListener = new LocationChangeListener(context, provider, force);
                            listeners.add(locationChangeListener);
                            locationManager.requestLocationUpdates(provider, 0L, 0f, locationChangeListener);
                        }
                        if (availableProviders.size() > 0) {
                            scheduleUpdate(context, 120000);
                        }
                    }
                } else {
                    // With no allowed provider, the attempt time is still stamped, so
                    // updateLocationIfStale waits a full period before trying again.
                    recordUpdateTime(context);
                    notify = true;
                    newError = LocationError.NO_PROVIDERS;
                    Log.i("Update Current Loc", "Location: " + locationInfo.getDisplayName() + " - NO LOCATION PROVIDERS FOUND");
                }
            }
            // Works out to force, or no error, or NO_PROVIDERS on a location that has none yet, or
            // an active alert from isLocationError. In any of these cases the stored error is
            // replaced, and a change sets both errorUpdated and notify.
            if (force || !force && newError == LocationError.NONE || !locationInfo.hasLocation() && newError == LocationError.NO_PROVIDERS || isLocationError(context)) {
                if (locationInfo.getLocationError() != newError) {
                    errorUpdated = true;
                    notify = true;
                }
                locationInfo.setLocationError(newError);
            }
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor edit = preferences.edit();
            // locationerror marks when the current run of errors began. It is set on the first
            // error, kept unchanged on later errors, and reset to 0 after an error-free pass.
            // isLocationError compares it against one hour.
            if (newError != LocationError.NONE) {
                final long timestamp = preferences.getLong("locationerror", 0L);
                if (timestamp == 0)
                    edit.putLong("locationerror", new Date().getTime());
            } else
                edit.putLong("locationerror", 0L);
            edit.commit();
            if (notify) broadcastLocationUpdated(context, locationInfo, errorUpdated, newError);
        }
    }

    /**
     * updateLocationIfStale measures staleness from this millisecond stamp.
     */
    static void recordUpdateTime(Context context) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("lastLocationUpdate", new Date().getTime());
        edit.commit();
    }

    /**
     * The stored source (0, 1 or 2) indexes straight into the locationServiceList array resource,
     * so that array's order has to follow the source numbers.
     */
    public static String getLocationServiceName(Context context) {
        int locationSource = getLocationSource(context);
        String[] locationServiceList = context.getResources().getStringArray(R.array.locationServiceList);
        return locationServiceList[locationSource];
    }

    /**
     * Sets the attribute-updated flag, writes the location and broadcasts LOCATION_ATTRIB_UPDATED.
     * Being synchronized, it serializes with the other synchronized writers on this instance.
     */
    private synchronized void saveLocation(Context context, LocationInfo loc) {
        if (loc != null) {
            loc.setAttribUpdated(true);
            WidgetDatabase db = WidgetDatabase.getInstance(context);
            db.updateLocation(loc);
            db.close();
            broadcastLocationId(context, "com.calvalor.recast.LOCATION_ATTRIB_UPDATED", loc.getLocId());
        }
    }

    /**
     * Returns the shared array itself, so a caller that changes it also changes what
     * getTimeZoneName returns.
     */
    public static String[] getTimeZoneNames() {
        return timeZoneNames;
    }

    /**
     * Expects getLocationById(0) to find a location. Returns true when that location has any
     * error, or when it has none but the locationerror stamp is more than 3600000 ms (one hour)
     * old. For example, a stamp set 90 minutes ago gives true and one set 30 minutes ago gives
     * false.
     */
    public static boolean isLocationError(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final long existingError = preferences.getLong("locationerror", 0L);
        LocationRepository instance = getInstance(context);
        boolean showAlert = false;
        LocationInfo defaultLocation = instance.getLocationById(Integer.valueOf(0));
        if (defaultLocation.getLocationError() == LocationError.NONE) {
            if (existingError > 0) {
                Date now = new Date();
                Log.i("isLocationError", "Now: " + now.getTime() + " Last: " + existingError);
                Log.i("isLocationError", "Delta: " + (now.getTime() - existingError) + " Threshold: 3600000 " + (now.getTime() - existingError > 3600000));
                if (now.getTime() - existingError > 3600000)
                    return true;
            }
            showAlert = false;
        } else showAlert = true;
        return showAlert;
    }

    /**
     * Gives exactly the same result as isLocationError.
     */
    public static boolean hasLocationError(Context context) {
        return isLocationError(context);
    }

    /**
     * Returns true as soon as any visible location has a weather status other than
     * WeatherStatus.NONE. An empty list gives false.
     */
    public static boolean hasAnyLocationSet(Context context) {
        boolean hasLocation = false;
        LocationRepository locationRepository = getInstance(context);
        for (int i = 0; i < locationRepository.locations.size(); i++) {
            LocationInfo locationInfo = (LocationInfo) locationRepository.locations.get(i);
            if (locationInfo.getWeatherError() != WeatherStatus.NONE) {
                hasLocation = true;
                break;
            }
        }
        return hasLocation;
    }

    public static UpdateFrequency2 getUpdateFreq(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored int is turned back into a frequency by fromIndex. The default is the index of
        // defaultFreq.
        int locUpdateFreq = preferences.getInt("locationUpdateFreq", UpdateFrequency2.indexOf(defaultFreq));
        return UpdateFrequency2.fromIndex(locUpdateFreq);
    }

    /**
     * Built once from two string resources: index 0 holds noAdditionalTZOffset and index 1 holds
     * thirtyMinAdditionalTZOffset.
     */
    public static String[] getAdditionalOffsetNames(Context context) {
        if (additionalOffsetNames == null) {
            additionalOffsetNames = new String[2];
            additionalOffsetNames[0] = context.getResources().getString(R.string.noAdditionalTZOffset);
            additionalOffsetNames[1] = context.getResources().getString(R.string.thirtyMinAdditionalTZOffset);
        }
        return additionalOffsetNames;
    }

    /**
     * Marks each visible location for refresh. A hidden current location is not marked.
     */
    public static void refreshAllLocations(Context context) {
        ArrayList locations = getInstance(context).locations;
        for (int i = 0; i < locations.size(); i++) {
            LocationInfo locationInfo = (LocationInfo) locations.get(i);
            if (locationInfo != null)
                locationInfo.setRefreshRequested(context, true);
        }
    }

    @Override
    public final void run() {
    }

    /**
     * Seeds the id-0 location from the app-wide time format, temperature unit and weather unit
     * preferences. The index 0 set here is overwritten by addLocation, which also stores and
     * broadcasts the location.
     */
    private LocationInfo createDefaultLocation(Context context) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setLocId(0);
        locationInfo.setLocIndex(0);
        locationInfo.setHourFormat(context, Prefs.getTimeDisplayFormat(context), false);
        locationInfo.setUnits(context, Prefs.getTemperatureUnit(context), false);
        locationInfo.setMetric(context, Prefs.getWeatherUnit(context), false);
        addLocation(context, locationInfo);
        return locationInfo;
    }

    /**
     * Cancels the pending check first by passing -1. An exception stops the unregister loop, but
     * the list is still cleared, so a later updateCurrentLocation can register listeners again.
     */
    final void removeUpdateListeners(Context context) {
        scheduleUpdate(context, -1);
        Log.i("Recast LocationManager", "removeUpdateListeners");
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (int i = 0; i < listeners.size(); i++) {
                Log.i("Recast LocationManager", "removeUpdateListener for " + ((LocationChangeListener) listeners.get(i)).getProvider());
                if (locationManager != null)
                    locationManager.removeUpdates((LocationListener) listeners.get(i));
            }
        } catch (Exception ignored) {
        }
        listeners.clear();
    }

    /**
     * Only a current location with no error and a non-empty name is copied. The copy goes through
     * JSON into the separate lastValidLocation object, so later re-geocoding of the live location
     * does not change it.
     */
    final void saveLastValidLocation(Context context) {
        LocationRepository locationRepository = getInstance(context);
        LocationInfo locationInfo = locationRepository.getOrCreateCurrentLocation(context);
        if (locationInfo.getLocationError() == LocationError.NONE && locationInfo.getLocName().length() != 0) {
            if (lastValidLocation == null)
                lastValidLocation = new LocationInfo();
            lastValidLocation.loadFromJson(locationInfo.toJson());
            Log.d("** Recast Location Changed **", "Last valid current location=" + lastValidLocation.getLocName() + " with Lat=" + lastValidLocation.getLatitude() + " Lon=" + lastValidLocation.getLongitude());
        }
    }

    /**
     * Falls back in order: the id-0 location, then the first visible location, then the hidden
     * current location, which is null while it is shown.
     */
    public final LocationInfo getDefaultLocation() {
        LocationInfo loc = (LocationInfo) locationsById.get(0);
        if (loc == null) {
            if (locations.size() > 0)
                loc = (LocationInfo) locations.get(0);
            else {
                loc = currentLocation;
            }
        }
        return loc;
    }

    /**
     * Returns null whenever the map is empty, even for id 0 while a current location is hidden.
     * Otherwise a missing id 0 falls back to currentLocation.
     */
    public final LocationInfo getLocationById(Integer locid) {
        LocationInfo loc = null;
        if (locationsById.size() > 0) {
            loc = (LocationInfo) locationsById.get(locid);
            if (loc == null && locid == 0) loc = currentLocation;
        }
        return loc;
    }

    /**
     * Inserts when the id is not in the map and updates otherwise. An id of -1 is then re-read
     * from the object after the database call. The new index is the list size, plus one while a
     * current location is hidden. For example, three visible locations and one hidden gives index
     * 4.
     */
    public final void addLocation(Context context, LocationInfo newLocation) {
        if (newLocation != null) {
            WidgetDatabase db = WidgetDatabase.getInstance(context);
            Integer newId = newLocation.getLocId();
            if (locationsById.get(newId.intValue()) == null)
                db.insertLocation(newLocation);
            else
                db.updateLocation(newLocation);
            if (newId == -1) newId = newLocation.getLocId();
            int tmpLocIndex = locations.size();
            if (currentLocation != null) tmpLocIndex++;
            newLocation.setLocIndex(tmpLocIndex);
            newLocation.setUseCoordinates(verified);
            locationsById.put(newId, newLocation);
            locations.add(newLocation);
            db.close();
            broadcastLocationId(context, "com.calvalor.recast.LOCATION_ADDED", newId);
        }
    }

    /**
     * Passes errorUpdated through with the NONE error. With false the location is only written and
     * no broadcast is sent.
     */
    public final void updateLocationAndNotify(Context context, LocationInfo updated, boolean errorUpdated) {
        saveLocationAndNotify(context, updated, errorUpdated, LocationError.NONE);
    }

    /**
     * Gives each entry its position in sortedlist as its locIndex, matched by id against the
     * visible locations. For example, ids [2, 0, 5] get indices 0, 1 and 2. An unmatched entry is
     * written only when it is a hidden current location; otherwise it is skipped. The visible list
     * is then re-sorted and LOCATION_LIST_UPDATED is broadcast.
     */
    public final synchronized void reorderLocations(Context context, ArrayList sortedlist) {
        for (int i = 0; i < sortedlist.size(); i++) {
            LocationInfo sortedloc = (LocationInfo) sortedlist.get(i);
            LocationInfo loc = null;
            boolean found = false;
            for (int x = 0; x < locations.size(); x++) {
                loc = (LocationInfo) locations.get(x);
                if (loc.getLocId() == sortedloc.getLocId()) {
                    found = true;
                    break;
                }
            }
            if (!found && sortedloc.isCurrentLocation() && !sortedloc.isShowLocation())
                loc = sortedloc;
            else if (!found)
                loc = null;
            if (loc != null) {
                loc.setLocIndex(i);
                WidgetDatabase db = WidgetDatabase.getInstance(context);
                db.updateLocation(loc);
                db.close();
            }
        }
        if (locations.size() > 1) Collections.sort(locations, new LocationComparator((byte) 0));
        context.sendBroadcast(new Intent("com.calvalor.recast.LOCATION_LIST_UPDATED"));
    }

    /**
     * Showing puts the hidden location back into the map and into the list at its own locIndex,
     * which List.add accepts only from 0 to size. Hiding moves the id-0 entry out of both
     * collections into currentLocation. The broadcast is sent only if getLocationById(0) still
     * finds the location afterwards. Hiding also refreshes the widgets that use it.
     */
    public final void setCurrentVisible(Context context, boolean isVisible) {
        if (isVisible) {
            if (currentLocation != null) {
                locationsById.put(currentLocation.getLocId(), currentLocation);
                locations.add(currentLocation.getLocIndex(), currentLocation);
            }
            currentLocation = null;
        } else {
            currentLocation = (LocationInfo) locationsById.get(0);
            locationsById.remove(currentLocation.getLocId());
            locations.remove(currentLocation);
        }
        LocationInfo loc = getLocationById(Integer.valueOf(0));
        if (loc != null) {
            Intent visibilityChanged = new Intent("com.calvalor.recast.VISIBILITY_CHANGED");
            visibilityChanged.putExtra("locIndex", loc.getLocIndex());
            visibilityChanged.putExtra("id", loc.getLocId());
            visibilityChanged.putExtra("showLocation", isVisible);
            context.sendBroadcast(visibilityChanged);
            if (!isVisible)
                WidgetManager.refreshWidgetsWithLocation(context, loc.getLocId());
        }
    }

    /**
     * Non-null only while the current location is hidden.
     */
    public final LocationInfo getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Removes the id from the list, the map and the database. Each remaining index above the
     * removed one is then shifted down, so removing index 2 from 0..4 turns 3 and 4 into 2 and 3.
     * The broadcast carries the removed list position, or -1 when the id was not in the list.
     * Nothing happens when the list is empty.
     */
    public final void removeLocation(Context context, int id) {
        int locIndex = -1;
        int removedLocationArrayIndex = -1;
        if (locations.size() > 0) {
            for (int i = 0; i < locations.size(); i++) {
                LocationInfo removedLoc = (LocationInfo) locations.get(i);
                if (removedLoc.getLocId() == id) {
                    locIndex = removedLoc.getLocIndex();
                    locations.remove(removedLoc);
                    removedLocationArrayIndex = i;
                    break;
                }
            }
            WidgetManager.refreshWidgetsWithLocation(context, id);
            locationsById.remove(id);
            final WidgetDatabase db = WidgetDatabase.getInstance(context);
            db.deleteLocation(id);
            db.close();
            for (int i = 0; i < locations.size(); i++) {
                LocationInfo loc = (LocationInfo) locations.get(i);
                int tmpLocIndex = loc.getLocIndex();
                if (tmpLocIndex > locIndex) {
                    tmpLocIndex--;
                    loc.setLocIndex(tmpLocIndex);
                }
            }
            Intent removed = new Intent("com.calvalor.recast.LOCATION_REMOVED");
            removed.putExtra("id", id);
            removed.putExtra("locIndex", removedLocationArrayIndex);
            context.sendBroadcast(removed);
        }
    }

    /**
     * Does exactly what removeLocation does.
     */
    public final void deleteLocation(Context context, int id) {
        removeLocation(context, id);
    }

    /**
     * Writes every visible location plus the hidden current location, if there is one.
     * Broadcasting LOCATION_LIST_UPDATED is optional.
     */
    public final synchronized void saveLocations(Context context, boolean notify) {
        WidgetDatabase db = WidgetDatabase.getInstance(context);
        for (int i = 0; i < locations.size(); i++) {
            db.updateLocation((LocationInfo) locations.get(i));
        }
        if (currentLocation != null) db.updateLocation(currentLocation);
        db.close();
        if (notify) context.sendBroadcast(new Intent("com.calvalor.recast.LOCATION_LIST_UPDATED"));
    }

    /**
     * Always writes the location, but broadcasts the given error only when errorUpdated is true.
     */
    public final synchronized void saveLocationAndNotify(Context context, LocationInfo loc, boolean errorUpdated, LocationError locationError) {
        if (loc != null) {
            WidgetDatabase db = WidgetDatabase.getInstance(context);
            db.updateLocation(loc);
            db.close();
            if (errorUpdated)
                broadcastLocation(context, "com.calvalor.recast.LOCATION_UPDATED", loc.getLocId(), true, locationError);
        }
    }

    /**
     * Acts only when the id-0 location is shown and the frequency is non-zero, or the call is
     * forced. A location with no name and zero coordinates always counts as stale. Otherwise it is
     * stale when the time since lastLocationUpdate exceeds minutes × 60000; for example, a
     * 10-minute frequency gives 600000 ms, so an update 11 minutes ago is stale. The time is
     * stamped before updateCurrentLocation runs. Returns whether an update was attempted.
     */
    public final boolean updateLocationIfStale(Context context, boolean force) {
        boolean updated = false;
        LocationInfo defaultloc = getLocationById(Integer.valueOf(0));
        if (defaultloc != null && defaultloc.isShowLocation() && (getUpdateFreqIndex(context) != 0 || force)) {
            LocationInfo loc = getLocationById(Integer.valueOf(0));
            boolean isStale = true;
            if (loc != null && (loc.getLocName().length() != 0 || loc.getLatitude() != 0 || loc.getLongitude() != 0)) {
                final int updateThreshhold = getUpdateFreqIndex(context) * 60000;
                Date now = new Date();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                final long lastUpdate = preferences.getLong("lastLocationUpdate", 0L);
                Log.i("Location Update Check", "Now: " + now.getTime() + " Last: " + lastUpdate);
                Log.i("Location Update Result", "Delta: " + (now.getTime() - lastUpdate) + " Threshold: " + updateThreshhold + " " + (now.getTime() - lastUpdate > updateThreshhold));
                isStale = now.getTime() - lastUpdate > updateThreshhold;
            }
            if (isStale || force) {
                recordUpdateTime(context);
                updateCurrentLocation(context, force);
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip locationsById and the
     * database.
     */
    public final ArrayList<LocationInfo> getLocations() {
        return locations;
    }

    /**
     * Writes the location, then broadcasts LOCATION_WEATHER_UPDATED with its id.
     */
    public final synchronized void notifyWeatherUpdated(Context context, LocationInfo loc) {
        if (loc != null) {
            WidgetDatabase db = WidgetDatabase.getInstance(context);
            db.updateLocation(loc);
            db.close();
            broadcastLocationId(context, "com.calvalor.recast.LOCATION_WEATHER_UPDATED", loc.getLocId());
        }
    }

    /**
     * Null until saveLastValidLocation first takes a snapshot.
     */
    public final LocationInfo getLastValidLocation() {
        return lastValidLocation;
    }

    /**
     * Whenever lookup of id 0 yields null, which includes an empty map, a new default id-0
     * location is created and added.
     */
    public final LocationInfo getOrCreateCurrentLocation(Context context) {
        LocationInfo locationInfo = getLocationById(Integer.valueOf(0));
        if (locationInfo == null)
            locationInfo = createDefaultLocation(context);
        return locationInfo;
    }
}
