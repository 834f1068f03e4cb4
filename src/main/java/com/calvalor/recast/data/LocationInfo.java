/*
 * Holds one weather location: its name, coordinates, display naming, unit and clock choices, time
 * zone, cached sun times and latest weather data, and writes them to and reads them from JSON
 * through toJson and loadFromJson. Setting a name or coordinates runs the Android Geocoder in the
 * matching direction. lookupTimeZone then either reads the device zone for the current location
 * (id 0) or starts a TimeZoneFetcher that answers through onTimeZoneResult. setTimeZone turns the
 * result into decimal hours plus a "GMT±hh:mm" id, resets the sun-time caches and updates
 * LocationRepository; a failed lookup goes to reportGeocoderError instead. Changes to the
 * location, the weather source or a refresh request drop the cached weather, and the attribute
 * setters can broadcast intents that carry the location id.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.b.network.ErrorReporter;
import com.b.network.ServiceUtil;
import com.calvalor.recast.R;
import com.calvalor.recast.data.timeformat.TimeZoneFetcher;
import com.calvalor.recast.data.timeformat.TimeZoneListener;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.location.LocationXmlHandler;
import com.calvalor.recast.location.SunriseCalculator;
import com.calvalor.recast.task.WeatherStatus;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements TimeZoneListener so that the TimeZoneFetcher started in lookupTimeZone can return its
 * result to this same object.
 */
public final class LocationInfo implements TimeZoneListener
{
	/**
	 * -1 means no id is assigned yet, and reportGeocoderError then does nothing. 0 marks the
	 * current device location (see isCurrentLocation); it enables the device time zone path and
	 * automatic alias rebuilding.
	 */
	private int locId = -1;
	private String locName = "";
	private String locationAlias = "";
	private int locIndex = -1;
	/**
	 * Together with locationAlias this decides what getDisplayName shows. city_only derives the
	 * alias from the text before the first comma of locName.
	 */
	private LocationNaming locationNaming = LocationNaming.fullcity_locality;
	private boolean showLocation = true;
	/**
	 * A latitude or longitude of exactly 0 counts as unset in hasLocation, lookupTimeZone and the
	 * checks that clear cached weather.
	 */
	private double lat = 0;
	private double lon = 0;
	private TemperatureUnit units = TemperatureUnit.FAHRENHEIT;
	/**
	 * Key passed to WeatherDataUnits to look up UnitSettings. loadFromJson falls back to an empty
	 * string when the key is absent.
	 */
	private String metric = "us";
	private TimeFormat hourFormat = TimeFormat.format_12hrs;
	private WeatherSource weatherSource = WeatherSource.msn_weather;
	/**
	 * Offset from GMT in hours and possibly fractional, e.g. 5.5 for five and a half hours.
	 * setTimeZone keeps it in step with timeZoneId.
	 */
	private float timeZoneOffset = 0;
	/**
	 * Holds either a "GMT+hh:mm" id built by setTimeZone or a GMT-containing id stored as
	 * received. While it is empty, getSunrise and getSunset return 0.
	 */
	private String timeZoneId = "";
	private boolean validTimeZoneId = false;
	/**
	 * Cached sun times in milliseconds, where 0 means not computed yet. setTimeZone resets both so
	 * the getters recompute them for the new zone.
	 */
	private long sunset = 0;
	private long sunrise = 0;
	private boolean enabled = false;
	private WeatherStatus weatherError = WeatherStatus.NONE;
	private LocationError locationError = LocationError.NONE;	
	private boolean refreshRequested = false;
	private boolean attribUpdated = false;
	/**
	 * Message of the last Geocoder exception. onTimeZoneResult uses a non-empty value to classify
	 * a failed lookup as GEOCODER_ERROR rather than INVALID_LOCATION_NAME.
	 */
	private String geocoderErrorMessage = "";
	/**
	 * When false, getLatitude and getLongitude return fixed values instead of lat and lon. The
	 * stored fields and toJson are unaffected.
	 */
	private boolean useCoordinates = true;
	private IconType weatherIcon = IconType.SUN;

	/**
	 * Latest weather for this location. It is set to null whenever the location, the weather
	 * source or a refresh request changes.
	 */
	private WeatherData weatherSet = null;
	
	
	
	// -----------------------------------------------------------------------------------------

	public LocationInfo()
	{
	}
	
	
	
	// ------------------------------------------------------------------------------------------
	
	private void reportGeocoderError(Context context, String message, LocationError locationError) 
	{
		// A location without an assigned id is skipped entirely: no error state, no notification
		// and no report.
		if (locId != -1) 
		{
			Log.i(
					"setGeocoderError",
					new StringBuilder(String.valueOf(message)).append(
							" - LocName = ").append(locName).append("locId = ")
							.append(locId).toString());

			this.locationError = locationError;
			
			// INVALID_LOCATION_NAME also saves the location through the repository while
			// notifying. Every other error kind is only broadcast as a location update.
			if (this.locationError != LocationError.INVALID_LOCATION_NAME)
				LocationRepository.getInstance(context)
						.broadcastLocationUpdated(context, this, true,
								this.locationError);
			else
				LocationRepository.getInstance(context).saveLocationAndNotify(
						context, this, true, this.locationError);

			// After the repository step, the name and message are also reported to ErrorReporter
			// under "geoCoderCondition", together with the device id.
			ErrorReporter.getInstance(context,
					ServiceUtil.getDeviceId(context)).report("geoCoderCondition",
							locName, message);
		}
	}
	
	private void lookupTimeZone(Context context, boolean shouldNotify)
	   {
			// The zone is marked invalid until a result arrives. shouldNotify is passed on to
			// setTimeZone, which chooses between a notifying repository update and a
			// TIMEZONE_CHANGED broadcast.
			validTimeZoneId = false;
			
			// Can get TimeZoneOffset from the System if this is the current location 
			if(locId == 0 && locName != null && locName.length() > 0 && lat != 0 && lon != 0)
			{
				// For id 0 with a name and both coordinates set, the device calendar's own zone is
				// used. ZONE_OFFSET plus DST_OFFSET gives the effective offset in milliseconds.
				final Calendar cal = Calendar.getInstance();
		        final int zoneOffset = cal.get(Calendar.ZONE_OFFSET); 
		        final int DSTOffset = cal.get(Calendar.DST_OFFSET);
				// We Need the zoneOffset in Hours
		        final float hoursPart = (zoneOffset + DSTOffset)/(1000f * 60 * 60);
				// Example: a zone offset of 3,600,000 ms plus a DST offset of 3,600,000 ms gives
				// 7,200,000 / 3,600,000 = 2.0, passed on as the string "2.0".
				setTimeZone(context, Float.toString(hoursPart), shouldNotify);
			}
			else
			{
				// Other locations, and the current one when it lacks a name or coordinates, go to
				// a TimeZoneFetcher that is given this object as its listener. onTimeZoneResult
				// handles the outcome.
				new TimeZoneFetcher(context, this.locName, this.lat, this.lon, shouldNotify, this);
			}
			
		}
	   
	   // Maps a full state name to its abbreviation
		private static String stateAbbreviation(Context context, String state)
		{
			// The two resource arrays are parallel: a case-insensitive match at index i of the
			// name array selects index i of the abbreviation array. A state not in the list comes
			// back unchanged.
			final String[] stateName = context.getResources().getStringArray(R.array.statename);
			final String[] stateAbbrev = context.getResources().getStringArray(R.array.stateabbrev);
			
			for(int i = 0; i < stateName.length; i++){
				if(stateName[i].equalsIgnoreCase(state)) {
					state = stateAbbrev[i];
				    break;
				}
			}
			
			return state;
			
		}

		// -----------------------------------------------------------------------------------------		
		private void broadcast(Context context, String intentName)
		{		
			// A null context sends nothing. The intent carries this location's id under "id" so
			// receivers can tell which location changed.
			if(context != null)
			{
				final Intent intent = new Intent(intentName);
				intent.putExtra("id", locId);
				context.sendBroadcast(intent);
			}
		}
		
		// -----------------------------------------------------------------------------------------					
		
		public final UnitSettings loadWeather(Context context)
		{
			// Unit settings are looked up by the metric string; getUnitSettings delegates here.
			return WeatherDataUnits.getInstance(context).getUnitSettings(metric);		
		}

		// -----------------------------------------------------------------------------------------
		
		public final void setLocId(int locId)
		{
			this.locId = locId;
		}
		
		// -----------------------------------------------------------------------------------------			

		public final void loadFromJson(final org.json.JSONObject jo) 
		{
			// A null object leaves every field as it was.
			if(jo != null)
			{
				// All reads share one try block. A missing required key, such as "locname", stops
				// the load at that point: fields read before it keep their new values, the rest
				// keep their old ones, and no error is raised. Keys read with opt* fall back to
				// false, "", 0 or "sun" instead.
				try
				{
					locId = jo.getInt("locid");
					locName = jo.getString("locname");
					locationAlias  = jo.getString("locationalias");
					
					locationNaming = LocationNaming.fromOrdinal(jo.getInt("locationnaming"));
					showLocation = jo.optBoolean("showlocation");
					units = TemperatureUnit.fromIndex(jo.getInt("units"));
					metric = jo.optString("metric", "");
					hourFormat = TimeFormat.fromIndex(jo.getInt("hourformat"));
					weatherSource = WeatherSource.valueOf(jo.getString("weathersource"));
					timeZoneId = jo.getString("timezoneid");				
					timeZoneOffset = (float) jo.getDouble("timezoneOffset");
					validTimeZoneId = jo.optBoolean("validtimezoneid");
					weatherError = WeatherStatus.fromIndex(jo.getInt("weathererror"));
					attribUpdated = jo.optBoolean("attribUpdated");
					locIndex = jo.getInt("locIndex");
					weatherIcon = IconType.fromName(jo.optString("curWeatherIcon", "sun"));
					locationError = LocationError.fromOrdinal(jo.optInt("locationerror"));
					
					// lat and lon each have their own try, so a missing coordinate neither aborts
					// the rest of the load nor disturbs the other coordinate.
					try {
						lat = jo.getDouble("lat");
					} catch (Exception e) {}
					
					try {
						lon = jo.getDouble("lon");
					} catch (Exception e) {}
				
					// toJson writes "" when there is no weather. optJSONObject returns null for
					// that string, and an empty object is skipped too, so in both cases weatherSet
					// is left untouched.
					org.json.JSONObject wo = jo.optJSONObject("weatherset");
					
					if(wo != null && wo.length() > 0)
					{
						weatherSet = new WeatherData();
						weatherSet.fromJson(wo);
					}
				}
				catch (Exception e) {}			
			}
		}
		
		// -----------------------------------------------------------------------------------------	
		
		public final void setLocation(Context context, double lat, double lon, String name)
		{
			// The time zone lookup runs with notification on every call, even when the new name or
			// coordinates are empty.
			this.lat = lat;
			this.lon = lon;
			this.locName = name;
			
			lookupTimeZone(context, true);
	
			// Cached weather is dropped only when the new location is complete: both coordinates
			// non-zero and a non-empty name.
			if (this.lat != 0 && this.lon != 0 && locName.length() > 0 )
				weatherSet = null;
			// For the current location, reapplying the naming rebuilds the city_only alias from
			// the new name.
			if (locId == 0)
				setLocationNaming(locationNaming);
		}

		// -----------------------------------------------------------------------------------------
		
		public final void geocodeCoordinates(Context context, double latitude, double longitude, boolean update)
		{
			// The coordinates are stored before geocoding, so they stay set even if the reverse
			// lookup fails. The error state is cleared so an old message can't steer
			// onTimeZoneResult.
			lat = latitude;
			lon = longitude;
			boolean shouldUpdate = update;
			
			locationError = LocationError.NONE;
			geocoderErrorMessage = "";
	
			// Geocoder.isPresent exists only from API 9, so older devices are assumed to have a
			// geocoder.
			if (Build.VERSION.SDK_INT >= 9 ? Geocoder.isPresent() : true) {
				final Geocoder coder = new Geocoder(context,
						Locale.getDefault());
	
				try {
										
					// Only the best match is requested. If the list is empty, locName keeps its
					// previous value unless that value was null.
					List<Address> results = coder.getFromLocation(lat, lon, 1);
	
					if (results.size() > 0) {
						Address address = results.get(0);
						
						// The name falls back from locality to sub-locality to feature name. If
						// all three are null, the null check below leaves the name empty.
						locName = address.getLocality();
						if (locName == null) {
							if (address.getSubLocality() != null)
								locName = address.getSubLocality();
							else if (address.getFeatureName() != null)
								locName = address.getFeatureName();
						}
						// Example: locality "Springfield" with an admin area found in the state
						// name array becomes "Springfield, " plus that entry's abbreviation. An
						// unlisted area is appended as given.
						if (address.getAdminArea() != null && locName != null)
							locName = new StringBuilder(
								String.valueOf(locName)).append(", ")
								.append(stateAbbreviation(context,address.getAdminArea()))
								.toString();
					}
					if (locName == null) {
						locName = "";
					}
				} catch (Exception e) {
					// The message is kept for onTimeZoneResult and the name is blanked, so a
					// lookup that then fails reports GEOCODER_ERROR.
					geocoderErrorMessage = e.getMessage();
					locName = "";
				}
			}
			else
				shouldUpdate = true;
			
			// Without a geocoder the time zone lookup always runs; with one it runs only when
			// update is true. In both cases the original update flag is the notify argument.
			if(shouldUpdate)
				lookupTimeZone(context, update);

			// Unlike setLocation, cached weather is dropped here whenever both coordinates are
			// non-zero, whatever the name.
			if (this.lat != 0 && this.lon != 0)
				weatherSet = null;
			if (locId == 0)
				setLocationNaming(locationNaming);
		}
		
		
		// -----------------------------------------------------------------------------------------
		
		@Override
		public final void onTimeZoneResult(Context context, LocationXmlHandler handler, boolean shouldUpdate)
		{
			// A null handler means the time zone lookup failed. The error kind then depends on
			// whether the preceding geocoder call threw.
			if(handler != null)
			{
				// The handler's UTC offset string goes through setTimeZone, which also updates the
				// repository.
				final String offset = handler.getUtcOffsetHours();
				setTimeZone(context, offset, shouldUpdate);
				Log.i("** onTimeZoneAvailable **", locName + " with TimeZoneOffset = " + offset + " Lat=" + lat + " Lon=" + lon + " notify=" + shouldUpdate);
			}
			else if(geocoderErrorMessage.length() > 0)
				reportGeocoderError(context, geocoderErrorMessage, LocationError.GEOCODER_ERROR);		
			else
				reportGeocoderError(context,"Invalid Location Name", LocationError.INVALID_LOCATION_NAME);			
		}
	   
		// -----------------------------------------------------------------------------------------
		
		public final void setUnits(Context context, TemperatureUnit units, boolean update)
		{
			this.units = units;
			
			// Only a LOCATION_ATTRIB_UPDATED broadcast is sent. Nothing is saved here.
			if(update)
				broadcast(context, "com.calvalor.recast.LOCATION_ATTRIB_UPDATED");
		}

		
		// -----------------------------------------------------------------------------------------
		
		public final void setHourFormat(Context context, TimeFormat hourFormat, boolean update)
		{
			this.hourFormat = hourFormat;
			// Same broadcast rule as setUnits: sent only when update is true.
			if(update)
				broadcast(context, "com.calvalor.recast.LOCATION_ATTRIB_UPDATED");
		}
			  
		// -----------------------------------------------------------------------------------------
		
		public final void setLocationName(Context context, String newLocation)
		{
			// The new name is stored at once. A null or empty name skips both geocoding and the
			// time zone lookup.
			locName = newLocation;
			
			if (locName != null && locName.length() != 0)
			{	
				// Attempt to get the latitude and longitude for the new cityState
				if (Build.VERSION.SDK_INT >= 9 ? Geocoder.isPresent(): true) 
				{
					// The coordinates are zeroed first, so a failed or empty forward lookup leaves
					// 0,0, which hasLocation and lookupTimeZone treat as unset.
					lon = 0;
					lat = 0;
					locationError = LocationError.NONE;
					geocoderErrorMessage = "";

					List<Address> results = null;
					final Geocoder geocoder = new Geocoder(context, Locale.getDefault());

					try {
						results = geocoder.getFromLocationName(locName, 1);
					} catch (Exception e) {
						Log.e("Recast geocoder error - locationName = ",new StringBuilder(
						String.valueOf(e.getMessage())).append(locName)
						.append(" .Will extract lat and lon from yahoo geocode")
						.toString());
						 // The message is kept so that a later failed time zone lookup is reported
						 // as GEOCODER_ERROR.
						 geocoderErrorMessage = e.getMessage();
						results = null;
					}
					
					// Only the first match supplies coordinates; otherwise they stay 0.
					if (results != null && !results.isEmpty()) 
					{
						Address address = results.get(0); 
						lon = address.getLongitude();
						lat = address.getLatitude();
					}
					if(geocoderErrorMessage.length() == 0) {
						if(lon == 0 ) 
							if(lat != 0) {
							}
					}
				}

				// Runs with notification whether or not a geocoder exists, using whatever
				// coordinates are stored by then.
				lookupTimeZone(context,true);
			} 
			
			// Cached weather is dropped for any non-empty new name.
			if(newLocation.length() > 0)
				weatherSet = null;
		}	
		
		// -----------------------------------------------------------------------------------------
		
		public final void setMetric(Context context, String metric, boolean update)
		{
			this.metric = metric;			
			
			if(update) 
				broadcast(context, "com.calvalor.recast.LOCATION_ATTRIB_UPDATED");
		}	
		
		// -----------------------------------------------------------------------------------------
		
		public final void setRefreshRequested(Context context, boolean refresh)
		{
			refreshRequested = refresh;
			// Requesting a refresh drops the cached weather and updates the repository without
			// notification. Clearing the flag does nothing else.
			if(refreshRequested) {
				weatherSet = null;
				LocationRepository.getInstance(context).updateLocationAndNotify(context, this, false);
			}
		}	
		
		// -----------------------------------------------------------------------------------------
		
		public final void setWeatherError(WeatherStatus weatherError)
		{
			this.weatherError = weatherError;
		}	
		
		// -----------------------------------------------------------------------------------------
		
		public final void setWeatherSource(WeatherSource weatherSource)
		{
			// Weather fetched from the previous source is dropped before switching.
			weatherSet = null;
			this.weatherSource = weatherSource;			
		}	
		
		// -----------------------------------------------------------------------------------------
	
		public final void setLocationNaming(LocationNaming naming)
		{
			// Any naming other than city_only clears the alias, so getDisplayName falls back to
			// the plain name.
			locationNaming = naming;
			
			if(locationNaming == LocationNaming.city_only)
			{
				// Example: "Austin, TX" gives the alias "Austin" and getDisplayName "Austin
				// (Austin, TX)". A name without a comma leaves the existing alias as it is.
				int commaPos = locName.indexOf(',');
				if(commaPos != -1) {
					String location = locName.substring(0, commaPos);
					locationAlias = location;
				}
			}
			else
				locationAlias = "";
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final void setLocationError(LocationError value)
		{
			locationError = value;
		}

		// -----------------------------------------------------------------------------------------
		
		public final void setWeatherIcon(IconType weatherIcon)
		{
			this.weatherIcon = weatherIcon;						
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final void setWeatherSet(WeatherData w, boolean force)
		{
			// Don't overwrite with null weather data unless forced
			if(w != null || force == true)
				weatherSet = w;
		}	
		
		// -----------------------------------------------------------------------------------------
		
		public final void setLocationAlias(String locationAlias)
		{
			this.locationAlias = locationAlias;			
		}	
		
		// -----------------------------------------------------------------------------------------		
		
		public final void setEnabled(boolean value)
		{
			this.enabled = value;
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final boolean isEnabled()
		{
			return enabled;
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final boolean isLocationDifferent(LocationInfo li)
		{
			// Starts as true, so a null argument or an unnamed location here counts as different
			// without any further check.
			boolean different = true;
			
			boolean empty1 = (li == null); 							
			if (empty1 == false)
			{
				empty1 = locName == null || locName.length() == 0;
				if(empty1 == false)
				{
					final String li2 = li.locName;
					// Identical names mean the same location. Different, non-empty names stay
					// different with no distance check.
					if(locName.equals(li2) == false)
					{		
						if(empty1 == false)
							empty1 = li2 == null || li2.length() == 0;
						
						// Compare by distance only when the other location has no name
						if(empty1)
						{					
							// Reached only when the names differ and the other name is empty.
							// Points within 800 m count as the same: 500 m apart gives false,
							// 1,200 m gives true.
							float results[] = {0}; 
							// The other location's coordinates come through its getters, so its
							// fixed values apply when it doesn't use coordinates. This side uses
							// the raw lat and lon.
							Location.distanceBetween(lat,lon, li.getLatitude(), li.getLongitude(), results);
							Log.i("isLocationDifferent", "Locations are " + results[0] + " meters apart  >> Diff? " + (results[0] > 800F));
							different = results[0] > 800F;
						}		
					}	
					else
					{
						different = false;
						Log.i("isLocationDifferent", "Source location has the same name");
					}
				}
				else 	Log.i("isLocationDifferent", "Source location has no name");

			}

			return different;
		}
		
		public final void setLocIndex(int locIndex)
		{		
			this.locIndex = locIndex;			
		}

		// -----------------------------------------------------------------------------------------
		
		public final void applyUtcOffset(Context context, String timeZoneLabel)
		{
			
			// The sign is remembered and the arithmetic works on absolute values, then the sign is
			// reapplied.
			boolean negativeOffset = timeZoneOffset < 0;
			
			// We Need the timeZoneOffset in Hours 
			// We can receive an offset as 3.5 and we need to translate it into +3:30
	
			float offset = Float.parseFloat(timeZoneLabel.substring(timeZoneLabel.indexOf(':')+1));
			
			// The text after the label's first colon is the minute part, e.g. "30" from "00:30" as
			// produced by getMinuteOffsetLabel. A label without a colon is parsed whole. 30
			// becomes half an hour.
			if(offset == 30)
				offset = 0.5f;
			
			float newOffset = 0;
	
			// Replaces the half-hour part of the current offset with the chosen one. 5.5 with
			// "00:00" gives 5.5 - 0.5 + 0 = 5.0, and 5.0 with "00:30" gives 5.5. Any other
			// fraction leaves the magnitude unchanged.
			float decPart = Math.abs(timeZoneOffset) - Math.abs((int)timeZoneOffset);
			if(decPart == 0.5)
				newOffset = (float) (Math.abs(timeZoneOffset)-0.5f + offset);
			else if(decPart == 0)
				newOffset = (float) (offset + Math.abs(timeZoneOffset));
			else
				newOffset = Math.abs(timeZoneOffset);
			
			// Example: -3.0 with "00:30" becomes 3.5 and then -3.5, which setTimeZone stores as
			// "GMT-03:30" and notifies.
			if(negativeOffset)
				newOffset *=-1;
			setTimeZone(context, Float.toString(newOffset), true);
		}
	
		// -----------------------------------------------------------------------------------------		
		
		public final void setTimeZone(Context context, String result, boolean shouldNotify){
	
			// An empty result only marks the zone invalid; the offset, id and cached sun times
			// stay as they were.
			if(result.length() != 0)
			{
				validTimeZoneId = true;
				
				// Sun times depend on the zone, so both caches are reset and getSunrise and
				// getSunset recompute them on their next call.
				sunset = 0;
				sunrise = 0;
				
				if(result.contains("GMT"))
				{
					timeZoneId = result;
					// A GMT-containing id is kept verbatim. The offset is taken from the platform
					// TimeZone's raw offset, in whole hours because of integer division.
					timeZoneOffset = TimeZone.getTimeZone(timeZoneId).getRawOffset()/(1000 * 60 * 60);				
				}
				else
				{
					// Otherwise the result is decimal hours, from which the id is built.
					timeZoneOffset = Float.parseFloat(result);
		
					// The cast truncates toward zero, so -3.5 gives hoursPart -3 and decPart 0.5.
					int hoursPart = (int) timeZoneOffset;
			        float decPart = Math.abs(timeZoneOffset) - Math.abs(hoursPart);
			 
			        // We put 30 minutes over here, to get the correct results from the following code
			        if(decPart == 0.5)
			        	decPart = 30;
			 
			        //timeZoneId is something like GMT+09:00 so it takes the signed value, say 9, then we format it 
			        //so it has 2 digits, and that's the reason of %02d, then we add the ':' and end with %02d minutes
					
					timeZoneId = "GMT";
					
					// The sign comes from the full offset, not hoursPart, so -0.5 yields
					// "GMT-00:30" even though hoursPart is 0. 5.5 yields "GMT+05:30".
					if (timeZoneOffset < 0) {
						timeZoneId += "-" + String.format("%02d:%02d", Math.abs(hoursPart), (int) decPart);
					} else if (timeZoneOffset >= 0) {
						timeZoneId += "+" + String.format("%02d:%02d", hoursPart, (int) decPart);
					}
						
				}	
				
				// The repository is always updated. When shouldNotify is false, attribUpdated is
				// set and TIMEZONE_CHANGED is broadcast instead.
				LocationRepository.getInstance(context).updateLocationAndNotify(context, this, shouldNotify);
				
				if(!shouldNotify)
				{
					attribUpdated = true;
					broadcast(context, "com.calvalor.recast.TIMEZONE_CHANGED");
				}
			}
			else
			{
				validTimeZoneId = false;
			}
		}
		
		public final void setUseCoordinates(boolean value) {
			useCoordinates = value;
		}
	

		// -----------------------------------------------------------------------------------------
		
		public final boolean hasLocation()
		{
			// True for a non-empty name, or for a nameless location whose coordinates are both
			// non-zero.
			return (locName != null && locName.length() > 0) || (lat != 0 && lon != 0);
		}
		
		// -----------------------------------------------------------------------------------------		
		
		public final WeatherStatus getWeatherError()
		{
			return weatherError;
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final void setShowLocation(boolean showLocation)
		{
			this.showLocation = showLocation;
		}	
		
		// -----------------------------------------------------------------------------------------
		
		public final LocationError getLocationError()
		{
			return locationError;
		}
		
		// -----------------------------------------------------------------------------------------		
		
		public final void setAttribUpdated(boolean value)
		{
			attribUpdated = value;
		}
		
		// -----------------------------------------------------------------------------------------		
		
		public final int getLocId()
		{
			return locId;
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final long getSunrise(boolean force)
		{
			// Returns 0 without a time zone id. Otherwise the value is cached until force is set
			// or setTimeZone resets it. Longitude is passed before latitude.
			if(timeZoneId.length() != 0)
			{							
				 if (sunrise == 0 || force)
					sunrise = SunriseCalculator.sunriseMillis(lon, lat, timeZoneId);			

				return sunrise;
			}	
			else 
				return 0;
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final long getSunset(boolean force)
		{
			if(timeZoneId.length() != 0)
			{			
				 if (sunset == 0 || force)
				 {
					 sunset = SunriseCalculator.sunsetMillis(lon, lat, timeZoneId);
				
					 // A sunset earlier than the cached sunrise is pushed one day (86,400,000 ms)
					 // later. This compares against the cached sunrise, so it only has an effect
					 // after getSunrise has run for the current zone.
					 if(sunset < sunrise)
						 sunset += 24*60*60*1000;
				 }
								
				return sunset;
			}	
			else 
				return 0;
		}		

		// -----------------------------------------------------------------------------------------
		
		public final boolean isCurrentLocation()		
		{
			// Id 0 is the current location; lookupTimeZone, setLocation and geocodeCoordinates
			// test for the same value.
			return (locId == 0);
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final int getLocIndex()		
		{
			return locIndex;		
		}

		// -----------------------------------------------------------------------------------------
		
		public final String getLocName()
		{
			return locName;
		}

		// -----------------------------------------------------------------------------------------
		
		public final String getDisplayName()
		{
			// A non-empty alias is shown first with the full name in parentheses; otherwise the
			// plain name is returned.
			if(locationAlias != null && locationAlias.length() > 0)
				return locationAlias + " (" + locName + ")";
			else
				return locName;
		} 

		// -----------------------------------------------------------------------------------------
		
		public final String getLocationAlias()
		{
			return locationAlias;
		}
		
		// -----------------------------------------------------------------------------------------		
		
		public final LocationNaming getLocationNaming()
		{
			return locationNaming;
		}
		
		// -----------------------------------------------------------------------------------------				
		
		public final boolean isShowLocation()
		{
			return showLocation;
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final TemperatureUnit getUnits()
		{
			return units;
		}			
		
		// ----------------------------------------------------------------------------------------- 
	
		public final TimeFormat getHourFormat()
		{
			return hourFormat;
		}
		
		// -----------------------------------------------------------------------------------------
		
		public final WeatherSource getWeatherSource()
		{
			return weatherSource;
		}			
		
		// -----------------------------------------------------------------------------------------
		
		public final double getLatitude()
		{
			// Fixed default coordinates when coordinates are not used
			return useCoordinates ? lat : 16.07662;
		}			
		
		// -----------------------------------------------------------------------------------------
		
		public final double getLongitude()
		{
			// Fixed default coordinates when coordinates are not used
			return useCoordinates ? lon : -89.098355;
		}			
		
		// -----------------------------------------------------------------------------------------	
		
		public final boolean isAttribUpdated()
		{
			return attribUpdated;
		}
		
		// -----------------------------------------------------------------------------------------					
		
		public final WeatherData getWeatherSet()
		{
			return weatherSet;
		}			
		
		// -----------------------------------------------------------------------------------------
		
		public final String getTimeZoneId()
		{
			return timeZoneId;
		}			
		
		// -----------------------------------------------------------------------------------------
		
		public final String getGmtOffsetLabel()
		{		
			String label = "GMT";
			// Gives whole hours only, so 5.5 yields "GMT+05:00"; getMinuteOffsetLabel supplies the
			// "00:30" part.
			int hoursPart = (int) timeZoneOffset;

			if (hoursPart < 0) {
				label += "-" + String.format("%02d:00", Math.abs(hoursPart));
			} else if (hoursPart >= 0) {
				label += "+" + String.format("%02d:00", hoursPart);
			}

			return label;
		}			
		
		// -----------------------------------------------------------------------------------------
		
		public final String getMinuteOffsetLabel()
		{				
			// Only an exact half-hour fraction becomes "00:30". Any other fraction casts to 0 and
			// gives "00:00". applyUtcOffset reads this format back.
			float decPart = Math.abs(timeZoneOffset) - Math.abs((int)timeZoneOffset);			

	        // We put 30 minutes over here, to get the correct result from the following statement			
			if(decPart == 0.5)
				decPart = 30;
			
			return String.format("00:%02d", (int) decPart);
		}			
		
		// ----------------------------------------------------------------------------------------
				
		public final org.json.JSONObject toJson()
		{
			// The keys match those read by loadFromJson. sunrise, sunset, enabled,
			// refreshRequested, useCoordinates and geocoderErrorMessage aren't written, so a round
			// trip returns them to their defaults.
			final org.json.JSONObject jo = new org.json.JSONObject();
			// Any exception is swallowed, and the object is returned with whatever keys were
			// filled before it.
			try
			{
				jo.put("locid", locId);
				jo.put("locIndex", locIndex);
				jo.put("locname", (Object) locName);
				jo.put("locationalias", (Object) locationAlias);
				jo.put("locationnaming", LocationNaming.toOrdinal(locationNaming));
				jo.put("showlocation", showLocation);
				jo.put("units", TemperatureUnit.indexOf(units));
				jo.put("metric", (Object) metric);
				jo.put("hourformat", TimeFormat.indexOf(hourFormat));
				jo.put("weathersource", (Object) weatherSource.toString());			
				// The raw fields are written, not getLatitude and getLongitude, so the fixed
				// values used when useCoordinates is false are never saved.
				jo.put("lat", lat);			
				jo.put("lon", lon);
				jo.put("timezoneid", (Object) timeZoneId);
				jo.put("timezoneOffset", timeZoneOffset);
				jo.put("validtimezoneid", validTimeZoneId);
				jo.put("weathererror", WeatherStatus.indexOf(weatherError));
				jo.put("locationerror", LocationError.ordinalOf(locationError));
				jo.put("attribUpdated", attribUpdated);
				jo.put("curWeatherIcon", (Object) weatherIcon.toString());
											
				// With no weather an empty string is written, which loadFromJson skips.
				if(weatherSet != null)
				{
					org.json.JSONObject wo = weatherSet.toJson();
					jo.put("weatherset", wo);
				}
				else
					jo.put("weatherset", (Object) "");
			}
			catch(Exception e){}	
			
			return jo;				
		}				
		
		// ----------------------------------------------------------------------------------------	
		
		public final IconType getWeatherIcon()
		{
			return weatherIcon;
		}
		
		// ----------------------------------------------------------------------------------------
		
		public final boolean isRefreshRequested()
		{
			return refreshRequested;
		}
		
		// ----------------------------------------------------------------------------------------
		
		public final int getId()
		{
			// Returns the same locId as getLocId.
			return locId;
		}
		
		// ----------------------------------------------------------------------------------------
		
		public final String getName()
		{
			return locName;
		}
		
		// ----------------------------------------------------------------------------------------
		
		public final WeatherData getWeatherData()
		{
			// Returns the same stored object as getWeatherSet.
			return weatherSet;
		}
		
		// ----------------------------------------------------------------------------------------
		
		public final WeatherStatus getWeatherStatus()
		{
			return weatherError;
		}
		
		// ----------------------------------------------------------------------------------------
		
		public final String getTimeZone()
		{
			// Same id as getTimeZoneId, e.g. "GMT+05:30" when it was set from 5.5.
			return timeZoneId;
		}
		
		// ----------------------------------------------------------------------------------------
		
		public final TimeFormat getTimeFormat()
		{
			return hourFormat;
		}
		
		// ----------------------------------------------------------------------------------------
		
		public final UnitSettings getUnitSettings(Context context)
		{
			// Delegates to loadWeather, so the result depends only on the metric string.
			return loadWeather(context);
		}
}
