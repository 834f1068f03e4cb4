/*
 * Groups one forecast: place information, the current condition, a list of forecast days and a
 * stamped time. toJSON nests each part's own toJSON under fixed keys, and setFromJSON rebuilds the
 * parts from those keys, so each part class owns its inner key names. The list object is created
 * once and only its contents are replaced. Changes made to the list returned by
 * getWeatherForecastConditions therefore change this set.
 */
package com.calvalor.recast.data.weather;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherSet {

	private WeatherForecastInformation myForecastInformation = null;
	private WeatherCurrentCondition myCurrentCondition = null;
	private ArrayList<WeatherForecastCondition> myForecastConditions = new ArrayList<WeatherForecastCondition>();
	/**
	 * Milliseconds since the epoch; 0 means never stamped, and toJSON then leaves the time out.
	 */
	private long mForecastTime = 0;
	
	
	/**
	 * Records the current system time in milliseconds, which getWeatherForecastTime returns and
	 * toJSON writes.
	 */
	public void setWeatherForcastTime() {
		mForecastTime = Calendar.getInstance().getTimeInMillis();
	}
	
	
	public long getWeatherForecastTime() {
		return mForecastTime;
	}

	
	public WeatherForecastInformation getWeatherForecastInformation() {
		return myForecastInformation;
	}

	
	public void setWeatherForecastInformation(WeatherForecastInformation forecastInformation) {
		this.myForecastInformation = forecastInformation;
	}
	

	public WeatherCurrentCondition getWeatherCurrentCondition() {
		return myCurrentCondition;
	}
	

	public void setWeatherCurrentCondition(WeatherCurrentCondition myCurrentWeather) {
		this.myCurrentCondition = myCurrentWeather;
	}
	

	public ArrayList<WeatherForecastCondition> getWeatherForecastConditions() {
		return myForecastConditions;
	}
	

	public WeatherForecastCondition getLastWeatherForecastCondition() {
		// Returns null for an empty list instead of throwing.
		return myForecastConditions.size() == 0 ? null : myForecastConditions.get(myForecastConditions.size()-1);
	}
	
	
	public void setFromJSON(JSONObject obj) {
		if (obj != null) {
			try {
				mForecastTime = obj.getLong("time");
			} catch (Exception e) {
			}
			try {
				// The list is cleared before the array is fetched, so a missing forecastconditions
				// key leaves it empty. An element that is not an object stops the loop, keeping
				// only the days read before it.
				myForecastConditions.clear();
				JSONArray array = obj.getJSONArray("forecastconditions");
				if (array != null) {
					for (int i=0; i<array.length(); i++) {
						WeatherForecastCondition item = new WeatherForecastCondition();
						item.setFromJSON(array.getJSONObject(i));
						myForecastConditions.add(item);
					}
				}
			} catch (Exception e) {
			}
			try {
				// getJSONObject throws before a new part is built, so a missing key keeps the
				// earlier part rather than replacing it with an empty one.
				JSONObject itemObj = obj.getJSONObject("forecastinfo");
				myForecastInformation = new WeatherForecastInformation();
				myForecastInformation.setFromJSON(itemObj);
			} catch (Exception e) {
			}
			try {
				JSONObject itemObj = obj.getJSONObject("currentcondition");
				myCurrentCondition = new WeatherCurrentCondition();
				myCurrentCondition.setFromJSON(itemObj);
			} catch (Exception e) {
			}
		}
	}

	
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			if (mForecastTime != 0) {
				obj.put("time", mForecastTime);
			}
			if (myForecastConditions != null) {
				JSONArray array = new JSONArray();
				for (int i=0; i<myForecastConditions.size(); i++) {
					array.put(myForecastConditions.get(i).toJSON());
				}
				// The array is written even when the list is empty.
				obj.put("forecastconditions", array);
			}
			if (myForecastInformation != null) {
				obj.put("forecastinfo", myForecastInformation.toJSON());
			}
			if (myCurrentCondition != null) {
				obj.put("currentcondition", myCurrentCondition.toJSON());
			}
		} catch (Exception e) {
		}
		return obj;
	}
	

}
