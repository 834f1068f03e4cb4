/*
 * Bundles one weather load (location, current conditions, a list of daily forecasts and the time
 * it was loaded) into a nested JSON object. The parts are delegated to LocationInfo,
 * CurrentConditions and DailyForecast. markLoaded stamps the current time, and a timestamp of 0
 * means never stamped and is left out of the JSON. fromJson rebuilds each part from a new object
 * instead of refilling the existing ones.
 */
package com.calvalor.recast.data.weather;

import java.util.ArrayList;
import java.util.Calendar;

public final class WeatherData {

    /**
     * To JSON
     */
    public final org.json.JSONObject toJson() {
        final org.json.JSONObject cind = new org.json.JSONObject();
        try {
            if (this.timestamp != 0) {
                cind.put("time", this.timestamp);
            }
            if (this.forecast != null) {
                final org.json.JSONArray forecasts = new org.json.JSONArray();
                // The list is raw, so each element is cast. A non-DailyForecast element added
                // through getForecasts makes the cast throw, and the catch drops the remaining
                // keys.
                for (int i = 0; i < this.forecast.size(); i++) {
                    final DailyForecast conditions = (DailyForecast)this.forecast.get(i);
                    forecasts.put(conditions.toJson());
                }
                cind.put("forecastconditions", forecasts);
            }
            if (this.location != null) {
            	cind.put("forecastinfo", this.location.toJson());
            }
            if (this.currentCondition != null) {
            	cind.put("currentcondition", this.currentCondition.toJson());
            }
        } catch (final Exception e) {
        	// no-op
        }
        return cind;
    }
    
    public final void markLoaded()
    {
    	// Epoch milliseconds from the device clock; getTimestamp and getLoadedTime both return
    	// this value.
    	this.timestamp = Calendar.getInstance().getTimeInMillis();
    	
    }
    /**
     * Hydrate from JSON
     */
    public final void fromJson(final org.json.JSONObject aCind) {
        // Hydrate
    	if(aCind != null)
    	{
	        try {
	            // A missing time key keeps the current timestamp.
	            this.timestamp = aCind.getLong("time");
	        } catch (Exception e) {}
	        try {
	            // The list is cleared before the array is read, so a missing forecastconditions
	            // key leaves it empty. An element that isn't an object stops the loop, keeping the
	            // days added before it.
	            this.forecast.clear();
	            final org.json.JSONArray forecasts = aCind.optJSONArray("forecastconditions");
	            if (forecasts != null) {
	                for (int i = 0; i < forecasts.length(); i++) {
	                    final DailyForecast conditions = new DailyForecast();
	                    conditions.fromJson(forecasts.getJSONObject(i));
	                    this.forecast.add(conditions);
	                }
	            }
	        } catch (Exception e) {}
	        try {
	            // getJSONObject throws on a missing key before location is replaced, so the old
	            // location survives. Otherwise a new object replaces the old one, which callers
	            // may still hold through getLocation.
	            final org.json.JSONObject locCind = aCind.getJSONObject("forecastinfo");
	            this.location = new LocationInfo();
	            this.location.fromJson(locCind);
	        } catch (Exception e) {}
	        try {
	            final org.json.JSONObject currCind = aCind.getJSONObject("currentcondition");
	            this.currentCondition = new CurrentConditions();
	            this.currentCondition.fromJson(currCind);
	        } catch (Exception e) {}
    	}
    }

    public final void setLocation(LocationInfo location) {
        this.location = location;
    }

    public final void setCurrentConditions(CurrentConditions currentCondition) {
        this.currentCondition = currentCondition;
    }
    
    public final long getTimestamp()
    {
    	return this.timestamp;
    }

    public final LocationInfo getLocation()
    {
    	return this.location;
    }

    public final CurrentConditions getCurrentConditions()
    {
    	return this.currentCondition;
    }
    
    /**
     * Returns the live list, not a copy; getDailyForecasts returns the same list.
     */
    public final ArrayList getForecasts()
    {
    	return this.forecast;
    }

    public final long getLoadedTime()
    {
    	return this.timestamp;
    }

    public final CurrentConditions getCurrent()
    {
    	return this.currentCondition;
    }

    public final ArrayList getDailyForecasts()
    {
    	return this.forecast;
    }

    // Base variables
    private LocationInfo location = null;
    private CurrentConditions currentCondition = null;
    /**
     * Never reassigned, only cleared and refilled, so the null check in toJson always passes and
     * an empty list is saved as an empty array.
     */
    private ArrayList forecast = new ArrayList();
    private long timestamp = 0;
}
