/*
 * Holds the city and postal code a forecast belongs to, and converts them to and from a JSONObject
 * under the keys city and postalcode. Null fields are left out when writing. When reading, a null
 * object changes nothing, and a missing key leaves that field at its earlier value.
 */
package com.calvalor.recast.data.weather;

import org.json.JSONObject;

public class WeatherForecastInformation {
	
	//------------------------------------------------------------------------------
	// attributes
	//------------------------------------------------------------------------------
    
    private String city  = null;    
    private String postalCode  = null;    
	
	

	// object to json transform
	
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			if (city != null) obj.put("city", city);
			if (postalCode != null) obj.put("postalcode", postalCode);
		} catch (Exception e) {
		}
		return obj;
	}
	
	
	// json to object transform
	
	public void setFromJSON(JSONObject obj) {
		if (obj != null) {
			// Separate try blocks let the postal code load even when the city key is missing.
			try {
				city = obj.getString("city");
			} catch (Exception e1) {
			}
			try {
				postalCode = obj.getString("postalcode");
			} catch (Exception e1) {
			}
		}
	}


	//------------------------------------------------------------------------------
	// method
	//------------------------------------------------------------------------------
	

	public String getCity() {
		return city;
	}
	

	public void setCity(String city) {
		this.city = city;
	}
	

	public String getPostalCode() {
		return postalCode;
	}
	

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	
	
}
