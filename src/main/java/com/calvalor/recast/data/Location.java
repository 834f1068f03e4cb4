/*
 * Holds one saved forecast location: its name, alias, coordinates, display preferences, time zone
 * and cached weather. It fills in whichever of name or coordinates is missing. Setting a name runs
 * a forward geocode and setting coordinates runs a reverse geocode, both through the Android
 * Geocoder. When the geocoder is absent, fails or finds nothing, a TimeZoneService is asked
 * instead and answers through onTimeZoneAvailable. Time zone results from setTimeZoneId's callers
 * pass through it, which normalises the offset into a "GMT±hh:mm" id, hands the object to
 * LocationManager and may broadcast a change. State round-trips through toJSON and setFromJSON.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.util.Log;

import com.p2i.statsreporter.ErrorServiceConnection;
import com.b.network.ServiceUtil;
import com.calvalor.recast.R;
import com.calvalor.recast.data.Const.HourFormat;
import com.calvalor.recast.data.Const.TemperatureDisplayUnit;
import com.calvalor.recast.data.Const.WeatherSource;
import com.calvalor.recast.data.LocationManager.LocationError;
import com.calvalor.recast.data.time.TimeZoneService;
import com.calvalor.recast.data.time.TimeZoneService.TimeZoneListener;
import com.calvalor.recast.data.weather.WeatherSet;
import com.calvalor.recast.time.TimeUtils;
import com.calvalor.recast.time.TimeZoneHandler;
import com.calvalor.recast.weather.WeatherService.WeatherError;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implements TimeZoneListener so the TimeZoneService it creates in getTimezone can call back into
 * this same object.
 */
public class Location implements TimeZoneListener {

	/**
	 * Id reserved for the device's own position; isCurrentLocation and getTimezone compare mId
	 * against it.
	 */
	public static final int CURRENT_LOCATION = 0;
	/**
	 * Broadcast actions sent by notifyUpdate, each carrying this location's id under the extra
	 * "id".
	 */
	public static final String TIMEZONE_CHANGED = "com.calvalor.recast.TIMEZONE_CHANGED";
	public static final String LOCATION_ATTRIB_UPDATED = "com.calvalor.recast.LOCATION_ATTRIB_UPDATED";
	/**
	 * The persisted form of a naming mode is its ordinal, so reordering these constants changes
	 * the meaning of saved data.
	 */
	public enum LocationNaming {
		fullcity_locality, city_only;

		/**
		 * Maps a stored int back to a constant by ordinal; an int outside 0..1 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static LocationNaming valueOf(int value) {
			LocationNaming[] values = LocationNaming.values();
			return (values[value]); 
		}

		public static int valueOf(LocationNaming value) {
			return (value.ordinal()); 
		}

        /**
         * Yields the ordinal of city_only only when value equals the locationNamingCityOnly
         * resource string, otherwise the ordinal of fullcity_locality; a null value throws.
         */
        public static int valueOf(Context context, String value) {
            LocationNaming locationNamingAttrib = LocationNaming.fullcity_locality;

            if (value.equals(context.getResources().getString(R.string.locationNamingCityOnly)))
                locationNamingAttrib = LocationNaming.city_only;

            LocationNaming[] values = LocationNaming.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i] == locationNamingAttrib)
                    return (i);
            }

            return (-1);
        }

        /**
         * Inverse of the above: any int other than city_only's ordinal is shown as the full-city
         * resource string.
         */
        public static String convertToStr(Context context, int value) {
            LocationNaming locationNamingAttrib = LocationNaming.valueOf(value);
            String LocationNamingStr = context.getResources().getString(R.string.locationNamingFullCity);

            if (locationNamingAttrib == city_only)
                LocationNamingStr = context.getResources().getString(R.string.locationNamingCityOnly);

            return(LocationNamingStr);
        }

    }

	/**
	 * Added to a computed sunset that falls before sunrise.
	 */
	private static final int TWENTYFOUR_HRS = 24 * 60 * 60 * 1000;	// 24 hrs in ms
	/**
	 * Metres beyond which an unnamed location counts as a different place in isLocationDifferent.
	 */
	private static final int MIN_DISTANCE = 800;							

	/**
	 * Cached forecast; set to null whenever name or coordinates change so a fresh one is fetched.
	 */
	private WeatherSet mWeatherSet = null;
	/**
	 * -1 means no id assigned yet; setGeocoderError does nothing while it stays -1.
	 */
	private int mId = -1;
	private String mLocName = "";
	private String mAlias = "";
	private int mLocIndex = -1;
	private LocationNaming mLocationNaming = LocationNaming.fullcity_locality;
	private boolean mShowLocation = true;
	/**
	 * Zero doubles as "unknown": isValid, setFromJSON and onTimeZoneAvailable treat a zero
	 * coordinate as missing.
	 */
	private double mLat = 0;
	private double mLon = 0;
	private TemperatureDisplayUnit mTempUnit = TemperatureDisplayUnit.FAHRENHEIT;
	/**
	 * Key resolved through MetricSettingManager in getMetricSetting.
	 */
	private String mMetricSetting = "us";
	private HourFormat mHourFormat = HourFormat.format_12hrs;
	private WeatherSource mWeatherSource = WeatherSource.google_weather;
	/**
	 * Hours from GMT, possibly with a .5 fraction, e.g. 5.5 or -3.5.
	 */
	private float mTimezoneOffset = 0;
	/**
	 * Either empty or a "GMT±hh:mm" id; sunrise and sunset are only computed once it is non-empty.
	 */
	private String mTimeZoneId = "";
	private boolean mTimeZoneValid = false;
	/**
	 * Cached times where 0 means not yet computed; setTimeZoneId resets both.
	 */
	private long mSunsetTime = 0;
	private long mSunriseTime = 0;
	private boolean mUpdating = false;
	private WeatherError mWeatherError = WeatherError.NONE;
	private LocationError mLastError = LocationError.NONE;
	private boolean mAttribUpdated = false;
	/**
	 * Message of the last geocoder exception; a non-empty value makes onTimeZoneAvailable report
	 * GEOCODER_ERROR instead of INVALID_LOCATION_NAME.
	 */
	private String mGeocoderError = "";
	
	public void setInProgress(boolean updating) {
		mUpdating = updating;
	}
	
	public boolean isInProgress() {
		return(mUpdating);
	}
	
	/**
	 * Valid when a name exists or both coordinates are non-zero, so an unnamed point on the
	 * equator or prime meridian counts as invalid.
	 */
	public boolean isValid() {
		boolean success = false;
		
		if (((mLocName != null) && (mLocName.length() > 0)) || ((mLat != 0) && (mLon != 0))) {
			success = true;			
		}
		
		return(success);
	}
	
	public void setWeatherError(WeatherError error) {
		mWeatherError = error;
	}
	
	public WeatherError getWeatherError() {
		return(mWeatherError);
	}
	
	public void setLastLocationError(LocationError error) {
		mLastError = error;
	}
	
	public LocationError getLastLocationError() {
		return(mLastError);
	}
	
	public int getId() {
		return (mId);
	}

	public void setId(int id) {
		mId = id;
	}

	public boolean isCurrentLocation() {
		return (mId == CURRENT_LOCATION);
	}
	public int getLocationIndex() {
		return (mLocIndex);
	}

	public void setLocationIndex(int locIndex) {
		mLocIndex = locIndex;
	}
	
	/**
	 * Forward-geocodes the new name with a time zone lookup requested; the weather cache is
	 * cleared only for a non-empty name, and a null name throws at length().
	 */
	public void setLocationName(Context context, String locName, boolean notifyLocationUpdate) {
		mLocName = locName;
		
		updateLatLonFromLocName(context, true, notifyLocationUpdate);

		if (locName.length() > 0) {
			// reset weather set so we get a new one for the new location
			mWeatherSet = null;
		}
	}

	public String getLocationName() {
		return (mLocName);
	}

    /**
     * For example alias "Springfield" and name "Springfield, IL" give "Springfield (Springfield,
     * IL)".
     */
    public String getFullName() {
        String fullName;

        if ((mAlias != null) && (mAlias.length() > 0))
            fullName = mAlias + " (" + mLocName + ")";
        else
            fullName = mLocName;

        return(fullName);
    }

    public void setLocationAlias(String locAlias) {
		mAlias = locAlias;
    }

    public String getLocationAlias() {
        return(mAlias);
    }

	public LocationNaming getLocationNaming() {
		return(mLocationNaming);
	}

    /**
     * city_only derives the alias from the text before the first comma, e.g. "Portland, OR" gives
     * "Portland"; a name without a comma leaves the previous alias in place. The other mode clears
     * the alias.
     */
    public void setLocationNaming(LocationNaming locNaming) {
		mLocationNaming = locNaming;
		if (mLocationNaming == LocationNaming.city_only) {
			int index = mLocName.indexOf(',');
			if (index != -1) {
				mAlias = mLocName.substring(0, index);
			}
		}
		else
			mAlias = "";
    }

	public boolean isLocationShown() {
		return (mShowLocation);
	}

	public void setLocationShown(Context context, boolean showLocation) {
		mShowLocation = showLocation;
	}

	/**
	 * The one flag drives both the time zone request and the notification of the reverse geocode.
	 * For the current location the naming mode is reapplied afterwards so the alias follows the
	 * newly geocoded name.
	 */
	public void setLocation(Context context, double lat, double lon, boolean getTimeZoneId) {
		mLat = lat;
		mLon = lon;

		updateLocationFromLatLon(context, getTimeZoneId, getTimeZoneId);

		if ((mLat != 0) && (mLon != 0)) {
			// reset weather set so we get a new one for the new location
			mWeatherSet = null;
		}
        if (mId == CURRENT_LOCATION) {
            setLocationNaming(mLocationNaming);
        }
	}

	/**
	 * The name is supplied, so no geocoding happens; a time zone lookup runs only when requested.
	 */
	public void setLocation(Context context, double lat, double lon, String locName, boolean getTimeZoneId) {
		mLat = lat;
		mLon = lon;
		mLocName = locName;

		if (getTimeZoneId)
			getTimezone(context, getTimeZoneId);

		if ((mLat != 0) && (mLon != 0) && (mLocName.length() > 0)) {
			// reset weather set so we get a new one for the new location
			mWeatherSet = null;
		}
        if (mId == CURRENT_LOCATION) {
            setLocationNaming(mLocationNaming);
        }
	}

	/**
	 * Each notify flag controls whether a LOCATION_ATTRIB_UPDATED broadcast goes out.
	 */
	public void setTemperatureUnits(Context context, TemperatureDisplayUnit unit, boolean notify) {
		mTempUnit = unit;
		if (notify)
			notifyUpdate(context, LOCATION_ATTRIB_UPDATED);
	}

	public TemperatureDisplayUnit getTemperatureUnits() {
		return (mTempUnit);
	}

	public void setMetricSetting(Context context, String metricSetting, boolean notify) {
		mMetricSetting = metricSetting;
		if (notify)
			notifyUpdate(context, LOCATION_ATTRIB_UPDATED);
	}

	public MetricSetting getMetricSetting(Context context) {
		MetricSetting metricSetting = null;

		metricSetting = MetricSettingManager.getInstance(context).getMetricSetting(mMetricSetting);

		return (metricSetting);
	}

	public void setHourFormat(Context context, HourFormat format, boolean notify) {
		mHourFormat = format;
		if (notify)
			notifyUpdate(context, LOCATION_ATTRIB_UPDATED);
	}

	public HourFormat getHourFormat() {
		return (mHourFormat);
	}

	public void setWeatherSource(WeatherSource weatherSource) {
		mWeatherSource = weatherSource;
	}

	public WeatherSource getWeatherSource() {
		return (mWeatherSource);
	}

	public void setLat(double lat) {
		mLat = lat;
	}

	public void setLon(double lon) {
		mLon = lon;
	}

	public double getLat() {
		return (mLat);
	}

    /**
     * Degrees scaled by a million and truncated toward zero, e.g. 12.5 gives 12500000.
     */
    public int getLatE6() {
        return ((int)(mLat * 1E6));
    }

    /**
     * Builds a digit string from Double.toString: the integer part padded to at least two digits,
     * then exactly six fractional digits, padded or truncated. For example 7.25 gives "07" +
     * "250000" = "07250000", and -7.25 gives "-07250000".
     */
    public String getLat_e6() {
		Double latD = new Double(mLat);
		String strLat = latD.toString();
		
		int index = strLat.indexOf(".");
		String fractional = strLat.substring(index+1, strLat.length());
		strLat = strLat.substring(0,index);

		if (strLat.indexOf("-") != -1) {
			if (strLat.length() == 2)
				strLat = "-0" + strLat.substring(1);
		}
		else if (strLat.length() == 1)
			strLat = "0" + strLat;
		
		while (fractional.length() < 6) {
			fractional = fractional.concat("0");
		}

		fractional = fractional.substring(0, 6);
		
		return(strLat + fractional);
    }

	public double getLon() {
		return (mLon);
	}

    public int getLonE6() {
        return ((int)(mLon * 1E6));
    }

    /**
     * Same construction for longitude; three-digit integer parts keep all digits, e.g. -122.5
     * gives "-122500000".
     */
    public String getLon_e6() {
		Double lonD = new Double(mLon);
		String strLon = lonD.toString();
		
		int index = strLon.indexOf(".");
		String fractional = strLon.substring(index+1, strLon.length());
		strLon = strLon.substring(0,index);

		if (strLon.indexOf("-") != -1) {
			if (strLon.length() == 2)
				strLon = "-0" + strLon.substring(1);
		}
		else if (strLon.length() == 1)
			strLon = "0" + strLon;
		
		while (fractional.length() < 6) {
			fractional = fractional.concat("0");
		}

		fractional = fractional.substring(0, 6);
		
		return(strLon + fractional);
    }

	public boolean getAttribUpdated() {
		return (mAttribUpdated);
	}
	
	public void setAttribUpdated(boolean update) {
		mAttribUpdated = update;
	}
	
	/**
	 * Returns false only when this location's name equals the other's, or when the other is
	 * unnamed and lies within MIN_DISTANCE metres. A null other, an unnamed source or two
	 * different names all count as different.
	 */
	public boolean isLocationDifferent(Location otherLocation) {
		boolean diff = true;
		
		if (otherLocation != null) {
	        if ((mLocName != null) && (mLocName.length() != 0)) {
	        	String otherName = otherLocation.getLocationName();
	        	
	        	if (mLocName.equals(otherName))  {
	        		Log.i("isLocationDifferent", "Source location has the same name");
	        		diff = false;
	        	}
	        	else if ((otherName == null) || (otherName.length() == 0)) {
	        		// Compare distance between locations
	            	
	        		float results[] = new float[1];
	            	
	        		// distanceBetween writes the distance in metres into results[0].
	        		android.location.Location.distanceBetween(mLat, mLon, otherLocation.getLat(), otherLocation.getLon(), results);
	        		Log.i("isLocationDifferent", "Locations are " + results[0] + " meters apart " + " >> Diff? " + (results[0] > MIN_DISTANCE));
	        		
	        		diff =  (results[0] > MIN_DISTANCE);
	        	}
	        	else {
	        		// both locations have names but they're different. Ok!
	        	}
	        }
	        else {
	        	Log.i("isLocationDifferent", "Source location has no name");
	        }
		}
        
        return(diff);
	}

	public WeatherSet getWeatherSet() {
		return (mWeatherSet);
	}

	/**
	 * A null set replaces the cache only when overwriteIfNull is true, so a failed fetch can keep
	 * the previous forecast.
	 */
	public void setWeatherSet(WeatherSet weatherSet, boolean overwriteIfNull) {
		if ((weatherSet != null) || overwriteIfNull) {
			mWeatherSet = weatherSet;
		}
	}
	
    /**
     * Computed lazily and cached until forced or reset by setTimeZoneId; 0 is returned while no
     * time zone id is known.
     */
    public long getSunriseTime(Context context, boolean bForceUpdate) {
        long sunrise = 0;

		if (mTimeZoneId.length() != 0) {
	        if ((mSunriseTime == 0) || bForceUpdate) {
	        	mSunriseTime = TimeUtils.getSunriseTime(context, mLon, mLat, mTimeZoneId, false);
	        }
	        
	        sunrise = mSunriseTime;
		}
        
        return(sunrise);
    }

    public long getSunsetTime(Context context, boolean bForceUpdate) {
        long sunset = 0;

		if (mTimeZoneId.length() != 0) {
	        if ((mSunsetTime == 0) || bForceUpdate) {
	        	mSunsetTime = TimeUtils.getSunsetTime(context, mLon, mLat, mTimeZoneId, false);
	        	// Compared with the cached sunrise, which is 0 until getSunriseTime has run, so
	        	// the shift applies only after sunrise has been computed.
	        	if (mSunsetTime < mSunriseTime) {
	        		// Sunset before sunrise: put sunset on the next day.
	        		mSunsetTime += TWENTYFOUR_HRS;
	        	}
	        }

	        sunset = mSunsetTime;
		}
        
        return(sunset);
    }
    
	public boolean isValidTimeZoneId() {
		return (mTimeZoneValid);
	}

	public String getTimeZoneId() {
		return (mTimeZoneId);
	}

	/**
	 * Despite its name the parameter accepts either a GMT id or a decimal hour string. An empty
	 * value only marks the zone invalid and leaves the id and offset untouched.
	 */
	public void setTimeZoneId(Context context, String timezoneOffset, boolean updateLocation) {
    	if (timezoneOffset.length() == 0)
    		mTimeZoneValid = false;
    	else {
			mTimeZoneValid = true;
			mSunsetTime = 0;	// reset values so there's no chance of stale data
			mSunriseTime = 0;	// ^
	
	    	if (timezoneOffset.contains("GMT")) {
	    		mTimeZoneId = timezoneOffset;
	    		TimeZone tz = TimeZone.getTimeZone(mTimeZoneId);
	    		// Raw offset in milliseconds over 3,600,000 gives hours, e.g. "GMT+05:30" yields
	    		// 19800000 ms, which is 5.5.
	    		mTimezoneOffset = tz.getRawOffset()/3600000f;
	    	}
	    	else {
	    		// For example "-3.5" gives integer part -3 and fraction 0.5, which becomes 30
	    		// minutes, producing "GMT-03:30"; only a .5 fraction is turned into minutes.
	    		mTimezoneOffset = Float.parseFloat(timezoneOffset);
    			int tzIntOffset = (int)mTimezoneOffset;
    			float tzMinOffset = Math.abs(mTimezoneOffset)-Math.abs(tzIntOffset);
    			
    			// a half-hour fraction is expressed as 30 minutes
    			if(tzMinOffset == 0.5 )
    				tzMinOffset= 30;
    			
    	    	mTimeZoneId = "GMT";
    	    	if (mTimezoneOffset < 0)
    				mTimeZoneId += ("-" + String.format("%02d:%02d", Math.abs(tzIntOffset), (int)tzMinOffset));
    	    	else if (mTimezoneOffset >= 0) 
    				mTimeZoneId += ("+" + String.format("%02d:%02d", tzIntOffset, (int)tzMinOffset));
	    	}
			
	    	// When updateLocation is false the change is also flagged and broadcast as
	    	// TIMEZONE_CHANGED.
	    	LocationManager.getInstance(context).updateLocation(context, this, updateLocation);
			if (!updateLocation) {
				mAttribUpdated = true;
				notifyUpdate(context, TIMEZONE_CHANGED);
			}
    	}
	}

	public float getTimeZoneOffset() {
		return (mTimezoneOffset);
	}
	
	/**
	 * Expects text like "00:30" and uses only the minutes after the colon. Examples: offset 5.0
	 * with "00:30" becomes 5.5, offset 5.5 with "00:00" becomes 5.0, and offset -3.0 with "00:30"
	 * becomes -3.5. The result goes to setTimeZoneId with updateLocation true, so no
	 * TIMEZONE_CHANGED broadcast is sent.
	 */
	public void setTimeZoneAdditionalOffset(Context context, String timezoneAdditionalOffset){
		float newOffset = 0;
		float additionalOffset = 0;
		// only the minutes after the ':' are used
    	additionalOffset = Float.parseFloat(timezoneAdditionalOffset.substring(timezoneAdditionalOffset.indexOf(':') + 1));
    	
    	// Thirty minutes are converted into half an hour before being added to the hour offset.
    	if(additionalOffset == 30)
    		additionalOffset = (float) 0.5;
    	
    	int tzIntOffset = (int)mTimezoneOffset;
		float tzOffset = Math.abs(mTimezoneOffset)-Math.abs(tzIntOffset);
			
		if (tzOffset == 0.5 && additionalOffset == 0) {
			// fractional part of timezone Offset is 0.5 and set additional offset is 0.
			// Timezone offset should now be equal to integer part of timezone offset.
    		newOffset = (float)(Math.abs(mTimezoneOffset) - 0.5);
		}else if (tzOffset == 0) {
			// fractional part of timezone offset is 0.
			// Timezone offset should now be equal to unsigned version of timezone offset + additional offset  
			newOffset = Math.abs(mTimezoneOffset) + additionalOffset;
		}else {
			// the same fractional offset is kept
			newOffset = Math.abs(mTimezoneOffset);
		}	
    	
		// The arithmetic above works on magnitudes, so the sign is restored here, which moves a
		// half hour away from zero.
		if(mTimezoneOffset < 0)
			newOffset *=-1;
		setTimeZoneId(context, Float.toString(newOffset), true);

	}

	/**
	 * Keeps only the whole-hour part, e.g. 5.5 gives "GMT+05:00" and -3.5 gives "GMT-03:00".
	 */
	public String getGTMTimeZoneId() {
		String timeZoneId = "";
		int tzIntOffset = (int)mTimezoneOffset;
        timeZoneId = "GMT";
        if (tzIntOffset < 0)
            timeZoneId += ("-" + String.format("%02d:00", Math.abs(tzIntOffset)));
        else if (tzIntOffset >= 0)
            timeZoneId += ("+" + String.format("%02d:00", tzIntOffset));
		
		return(timeZoneId);
	}
	
	/**
	 * Complements getGTMTimeZoneId with the minute part, e.g. 5.5 gives "00:30" and 5.0 gives
	 * "00:00"; setTimeZoneAdditionalOffset reads the same format back.
	 */
	public String getGMTTimeZoneAdditionalOffset() {
		int tzIntOffset = (int)mTimezoneOffset;
		float tzMinOffset = Math.abs(mTimezoneOffset)-Math.abs(tzIntOffset);
		if(tzMinOffset == 0.5)
			tzMinOffset = 30;
		String timeZoneAdditionalOffset = String.format("00:%02d",(int)tzMinOffset);
		return timeZoneAdditionalOffset;
	}

	/**
	 * Fields are read in order inside one try, so a missing or malformed key stops the remaining
	 * reads and leaves the earlier ones applied. Only "metric" is optional. Coordinates have their
	 * own try so their absence does not skip the weather set. If both coordinates end up zero, the
	 * name is forward-geocoded without notification, requesting a time zone only when the stored
	 * one is invalid.
	 */
	public void setFromJSON(Context context, JSONObject data) {
		if (data != null) {
			try {
				mId = data.getInt("locid");
				mLocName = data.getString("locname");
                mAlias = data.getString("locationalias");
                mLocationNaming = LocationNaming.valueOf(data.getInt("locationnaming"));
                mShowLocation = data.getBoolean("showlocation");
				mTempUnit = TemperatureDisplayUnit.valueOf(data.getInt("units"));
				mMetricSetting = data.optString("metric", "");
				mHourFormat = HourFormat.valueOf(data.getInt("hourformat"));
				mWeatherSource = WeatherSource.valueOf(data.getInt("weathersource"));
	            mTimeZoneId = data.getString("timezoneid");
				mTimezoneOffset = (float)data.getDouble("timezoneOffset");
				mTimeZoneValid = data.getBoolean("validtimezoneid");
				mWeatherError = WeatherError.valueOf(data.getInt("weathererror"));
				mAttribUpdated = data.getBoolean("attribUpdated");
				mLocIndex = data.getInt("locIndex");
	
				try {
					mLat = data.getDouble("lat");
				} catch (Exception e1) {
				}
				try {
					mLon = data.getDouble("lon");
				} catch (Exception e1) {
				}
	    		JSONObject weatherSetJobj = data.optJSONObject("weatherset");
				if (weatherSetJobj != null) {
					mWeatherSet = new WeatherSet();
					mWeatherSet.setFromJSON(weatherSetJobj);
				}
			} catch (Exception e) {
			}

			if (mLat == 0 && mLon == 0)
				updateLatLonFromLocName(context, !mTimeZoneValid, false);
		}
	}
	
	/**
	 * Keys mirror setFromJSON, with enums stored as ints; any exception is swallowed, so a partly
	 * filled object may be returned.
	 */
	public JSONObject toJSON() {
		JSONObject data = new JSONObject();
        try {
        
	        data.put("locid", mId);
	        data.put("locIndex", mLocIndex);
	        data.put("locname", mLocName);
	        data.put("locationalias", mAlias);
	        data.put("locationnaming", LocationNaming.valueOf(mLocationNaming));
	        data.put("showlocation", mShowLocation);
	        data.put("units", TemperatureDisplayUnit.valueOf(mTempUnit));
	        data.put("metric", mMetricSetting);
	        data.put("hourformat", HourFormat.valueOf(mHourFormat));
	        data.put("weathersource", WeatherSource.valueOf(mWeatherSource));
	        data.put("lat", mLat);
	        data.put("lon", mLon);
	        data.put("timezoneid", mTimeZoneId);
	        data.put("timezoneOffset", (double)mTimezoneOffset);
	        data.put("validtimezoneid", mTimeZoneValid);
	        data.put("weathererror", WeatherError.valueOf(mWeatherError));
	        data.put("attribUpdated", mAttribUpdated);
			if (mWeatherSet != null)
				data.put("weatherset", mWeatherSet.toJSON());
        } catch (Exception e) {
        }

        return(data);
	}

	/**
	 * Reverse-geocodes to "Locality, Area", replacing the area with its abbreviation when
	 * getStateAbbrevFromArea finds it. Before Gingerbread the geocoder is assumed present.
	 */
	private void updateLocationFromLatLon(Context context, boolean getTimeZoneId, boolean notifyLocationUpdate) {
		boolean geoCoderPresent = true;

		mLastError = LocationError.NONE;
		mGeocoderError = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			geoCoderPresent = Geocoder.isPresent();
		
		if (geoCoderPresent) {
			Geocoder myLocation = new Geocoder(context, Locale.getDefault());
			List<Address> myList;

			try {
				myList = myLocation.getFromLocation(mLat, mLon,1);
			
				if (myList.size() > 0) {
					Address address = (Address) myList.get(0);
					mLocName = address.getLocality();
					// For extra location. The locality can be null.
					// In that case use the sublocality or the featureName
					if(mLocName == null){
						if(address.getSubLocality() != null)
							mLocName = address.getSubLocality();
						else
							if(address.getFeatureName() != null)
								mLocName = address.getFeatureName();
					}
					if ((address.getAdminArea() != null) && (mLocName != null)) {
						mLocName += ", " + getStateAbbrevFromArea(context, address.getAdminArea());
					}
				}
				
				// An empty result list leaves the previous name, and a null name becomes "" so
				// later length checks do not throw.
				if (mLocName == null) {
					mLocName = "";
				}
			}
			catch(Exception e) {
				// On a geocoder exception the fallback lookup is forced only when notification was
				// requested; otherwise it follows the caller's flag.
				mLocName = "";
				mGeocoderError = e.getMessage();
				
				// if the geocoder failed, get the time zone to determine the location name
				if (notifyLocationUpdate)
					getTimeZoneId = true;
			}
		}
		else {
			// Without a geocoder the time zone service is always asked, since it can also supply a
			// name.
			getTimeZoneId = true;
		}

		if (getTimeZoneId)
			getTimezone(context, notifyLocationUpdate);
	}
	
	/**
	 * Ignored for a location with no id. INVALID_LOCATION_NAME goes through updateLocation and
	 * other errors through notifyLocationUpdate, then each is posted to the error-reporting
	 * connection with the device id.
	 */
	private void setGeocoderError(Context context, String msg, LocationError error) {
		if (mId != -1) {
			Log.i("setGeocoderError", msg + " - LocName = " + mLocName + "locId = " + mId);
	
			mLastError = error;
			
			if (error != LocationError.INVALID_LOCATION_NAME)
				LocationManager.getInstance(context).notifyLocationUpdate(context, this, true, mLastError);
			else
				LocationManager.getInstance(context).updateLocation(context, this, true, mLastError);
	
			ErrorServiceConnection.getInstance(context, ServiceUtil.getDeviceId(context)).postError("geoCoderCondition", mLocName, msg);
		}
	}

	/**
	 * The two arrays are parallel, matched by index and compared case-insensitively; an unmatched
	 * area is returned unchanged.
	 */
	private String getStateAbbrevFromArea(Context context, String stateString) {
        String[] statearray = context.getResources().getStringArray(R.array.statename);
        String[] stateabbrev = context.getResources().getStringArray(R.array.stateabbrev);
        
        for (int index = 0; index < statearray.length; index++) {
        	if (statearray[index].equalsIgnoreCase(stateString)) {
        		stateString = stateabbrev[index];
            	break;
        	}
        }
        
		return(stateString);
	}

	
	/**
	 * Coordinates and errors are cleared before the lookup, so a failed lookup leaves 0,0. The
	 * time zone service is used as fallback when the geocoder is absent, throws or finds nothing.
	 */
	private void updateLatLonFromLocName(Context context, boolean getTimeZoneId, boolean notifyLocationUpdate) {
		if (mLocName != null && mLocName.length() != 0) {
			boolean geoCoderPresent = true;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				geoCoderPresent = Geocoder.isPresent();
			
			if (geoCoderPresent) {						
				List<Address> address = null;
				
				mLat = 0;
				mLon = 0;
				mLastError = LocationError.NONE;
				mGeocoderError = "";

				Geocoder coder = new Geocoder(context, Locale.getDefault());

				try {
					address = coder.getFromLocationName(mLocName,1);
				}
				catch (Exception e) {
					Log.e("Recast geocoder error - locationName = ", e.getMessage() + mLocName + " .Will extract lat and lon from yahoo geocode");
					mGeocoderError = e.getMessage();
					getTimeZoneId = true;
				}

				if (address != null && !address.isEmpty()) {
					Address gcLocation = address.get(0);
					mLon = gcLocation.getLongitude();
					mLat = gcLocation.getLatitude();
				}
				
				// An exception has already forced the fallback; this branch covers a lookup that
				// succeeded but found no place.
				if (mGeocoderError.length() == 0) {
					if (mLon == 0 && mLat == 0) {
						// didnt work, try another way
						getTimeZoneId = true;
					}
				}
			}
			else {
				getTimeZoneId = true;
			}

			if (getTimeZoneId)
				getTimezone(context, notifyLocationUpdate);
		}
	}

	/**
	 * Marks the zone invalid until a result arrives. For the current location with a name and
	 * coordinates the device's zone is applied immediately; otherwise the lookup is asynchronous
	 * and ends in onTimeZoneAvailable.
	 */
	private void getTimezone(Context context, boolean notifyLocationUpdate) {
		mTimeZoneValid = false;
		
		if (mId == CURRENT_LOCATION && mLocName != null && mLocName.length() > 0 && mLat != 0 && mLon != 0) {
			// For the current location use the device's time zone
			Calendar now = Calendar.getInstance();
			// For example ZONE_OFFSET -18000000 plus DST_OFFSET 3600000 gives -14400000 ms, which
			// is 240 minutes and formats as "GMT-04:00".
			int gmtoffset = now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET);
			int minOffset = Math.abs(gmtoffset) / (60*1000);
			String gmtId = String.format("GMT%s%02d:%02d", (gmtoffset < 0) ? "-" : "+", minOffset / 60, minOffset % 60);
			setTimeZoneId(context, gmtId, notifyLocationUpdate);
		}
		else {
			// otherwise look up the time zone through the time zone service
			new TimeZoneService(context, mLocName, mLat, mLon, notifyLocationUpdate, this);
		}
	}
	
	/**
	 * Does nothing when context is null, which lets callers skip broadcasts.
	 */
	private void notifyUpdate(Context context, String notification) {
		if (context != null) {
			Intent i = new Intent(notification);
			i.putExtra("id", mId);
			context.sendBroadcast(i);
		}
	}

	@Override
	public void onTimeZoneAvailable(Context context, TimeZoneHandler result, boolean notify) {
		if (result != null && result.getNumResultsFound() == 1) {
			// Update only if current values are not valid
			if (mLat == 0)
				mLat = result.getLatitude();
			if (mLon == 0)
				mLon = result.getLongitude();
			if (mLocName == null || mLocName.length() == 0)
				mLocName = result.getLocationName();
			String offset = result.getOffset();
			setTimeZoneId(context, offset, notify);
			Log.i("** onTimeZoneAvailable **", mLocName + " with TimeZoneOffset = " + offset + " Lat="+mLat+" Lon="+mLon+" notify="+notify);
		}
		else {
			if (mGeocoderError.length() > 0) {
				setGeocoderError(context, mGeocoderError, LocationError.GEOCODER_ERROR);
			}
			else {
				setGeocoderError(context, "Invalid Location Name", LocationError.INVALID_LOCATION_NAME);
			}
		}
	}
}
