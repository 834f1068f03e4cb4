/*
 * Holds one forecast day: day names, minimum and maximum temperature, icon URL and condition text,
 * with a JSON round trip like the current-condition class. toJSON writes only the fields that are
 * not null. setFromJSON reads the same keys back, and a field stays unchanged when its key is
 * missing or has the wrong type, so the key strings in both methods must match.
 */
package com.calvalor.recast.data.weather;

import org.json.JSONObject;

public class WeatherForecastCondition {
	
	//------------------------------------------------------------------------------
	// attributes
	//------------------------------------------------------------------------------
    
    private String dayofWeek = null;    
    private String dayofWeek_short = null;    
	/**
	 * Null means the temperature is not known. The Celsius getters and setters below read and
	 * write these fields, which are stored under the keys tempmin and tempmax.
	 */
	private Integer tempMin = null;
	private Integer tempMax = null;
	private String iconURL = null;
	private String condition = null;
	
	

	// object to json transform
	
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		// An exception from put ends the writing and returns whatever was already put.
		try {
			if (dayofWeek != null) obj.put("dayofweek", dayofWeek);
			if (dayofWeek_short != null) obj.put("dayofweekshort", dayofWeek_short);
			if (tempMin != null) obj.put("tempmin", tempMin);
			if (tempMax != null) obj.put("tempmax", tempMax);
			if (iconURL != null) obj.put("iconURL", iconURL);
			if (condition != null) obj.put("condition", condition);
		} catch (Exception e) {
		}
		return obj;
	}
	
	
	// json to object transform
	
	public void setFromJSON(JSONObject obj) {
		// A null argument leaves the object as it is. Each field below is read in its own try
		// block, so one bad key does not stop the rest.
		if (obj != null) {
			try {
				dayofWeek = obj.getString("dayofweek");
			} catch (Exception e1) {
			}
			try {
				dayofWeek_short = obj.getString("dayofweekshort");
			} catch (Exception e1) {
			}
			try {
				tempMin = obj.getInt("tempmin");
			} catch (Exception e1) {
			}
			try {
				tempMax = obj.getInt("tempmax");
			} catch (Exception e1) {
			}
			try {
				iconURL = obj.getString("iconURL");
			} catch (Exception e1) {
			}
			try {
				condition = obj.getString("condition");
			} catch (Exception e1) {
			}
		}
	}


	//------------------------------------------------------------------------------
	// method
	//------------------------------------------------------------------------------
	

	public String getDayofWeek() {
		return dayofWeek;
	}
	

	public void setDayofWeek(String dayofWeek) {
		this.dayofWeek = dayofWeek;
	}
	

	public String getDayofWeek_short() {
		return dayofWeek_short;
	}
	

	public void setDayofWeek_short(String dayofWeek_short) {
		this.dayofWeek_short = dayofWeek_short;
	}
	

	public Integer getTempMinCelsius() {
		return tempMin;
	}
	

	public void setTempMinCelsius(Integer tempMin) {
		this.tempMin = tempMin;
	}
	

	public Integer getTempMaxCelsius() {
		return tempMax;
	}
	

	public void setTempMaxCelsius(Integer tempMax) {
		this.tempMax = tempMax;
	}
	

	public String getIconURL() {
		return iconURL;
	}
	

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
	

	public String getCondition() {
		return condition;
	}
	

	public void setCondition(String condition) {
		this.condition = condition;
	}
	
	
}
