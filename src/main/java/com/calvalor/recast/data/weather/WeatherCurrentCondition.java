/*
 * Holds one snapshot of current weather and converts it to and from a JSONObject. toJSON writes
 * each text and temperature field only when it is set, and writes the wind and barometer fields
 * every time. setFromJSON reads the same keys back, so the key strings in the two methods must
 * stay identical for a round trip. On reading, a missing text or temperature key leaves that field
 * at its earlier value, but missing wind and barometer keys reset those fields to defaults.
 */
package com.calvalor.recast.data.weather;

import com.calvalor.recast.data.MetricSetting;

import org.json.JSONObject;

public class WeatherCurrentCondition {
	
	//------------------------------------------------------------------------------
	// declare
	//------------------------------------------------------------------------------
	
    public enum Condition {
		humidity,
		barometer,
		visibility,
		dewPointTemp,
		wind,
    }
    
	
	//------------------------------------------------------------------------------
	// attributes
	//------------------------------------------------------------------------------
    
    private String dayofWeek = null;    
    private String dayofWeek_short = null;    
	/**
	 * Temperatures are boxed so that null can mean not known: null fields are left out of the
	 * JSON, and the String getters show them as empty strings.
	 */
	private Integer tempCelcius = null;
	private Integer tempFahrenheit = null;
	private String iconURL = null;
	private String condition = null;
	private String humidity = null;
	private String city = null;
	private String visibility = null;
	private String dewPointTemp = null;
	/**
	 * Wind speed and barometer readings each keep their own unit enum. The numbers are stored as
	 * given, and nothing here converts between units.
	 */
	private float mWindValue = 0;
	private MetricSetting.Speed mWindUnit = MetricSetting.Speed.MPH;
	private String mWindDirection = "";
	private MetricSetting.Direction mWindDirectionUnit = MetricSetting.Direction.COMPASS;
	private MetricSetting.Pressure mBarometerUnit = MetricSetting.Pressure.INCHES;
	private int mBarometerValue = 0;
	
	

	// object to json transform
	
	public JSONObject toJSON() {
		// Any exception from put is swallowed, so a failure returns the object with only the keys
		// written before it.
		JSONObject obj = new JSONObject();
		try {
			if (dayofWeek != null) obj.put("dayofweek", dayofWeek);
			if (dayofWeek_short != null) obj.put("dayofweekshort", dayofWeek_short);
			if (tempCelcius != null) obj.put("tempCelcius", tempCelcius);
			if (tempFahrenheit != null) obj.put("tempFahrenheit", tempFahrenheit);
			if (iconURL != null) obj.put("iconURL", iconURL);
			if (condition != null) obj.put("condition", condition);
			if (humidity != null) obj.put("humidity", humidity);
			if (city != null) obj.put("city", city);
			if (visibility!= null) obj.put("visibility", visibility);
			if (dewPointTemp != null) obj.put("dewPointTemp", dewPointTemp);
			// Unlike the fields above, these six keys are written even at their defaults; for
			// example, a new object yields windvalue 0 and winddirection "".
			obj.put("winddirection", mWindDirection);
			obj.put("winddirectionunit", mWindDirectionUnit.toString());
			obj.put("windvalue", mWindValue);
			obj.put("windunit", mWindUnit.toString());
			obj.put("barometerunit", mBarometerUnit.toString());
			obj.put("barometervalue", mBarometerValue);
		} catch (Exception e) {
		}
		return obj;
	}
	
	
	// json to object transform
	
	public void setFromJSON(JSONObject obj) {
		// A null argument changes nothing.
		if (obj != null) {
			// Each read has its own try block. A missing or mistyped key skips just that field and
			// keeps its current value, while the rest still load.
			try {
				dayofWeek = obj.getString("dayofweek");
			} catch (Exception e1) {
			}
			try {
				dayofWeek_short = obj.getString("dayofweekshort");
			} catch (Exception e1) {
			}
			try {
				tempCelcius = obj.getInt("tempCelcius");
			} catch (Exception e1) {
			}
			try {
				tempFahrenheit = obj.getInt("tempFahrenheit");
			} catch (Exception e1) {
			}
			try {
				iconURL = obj.getString("iconURL");
			} catch (Exception e1) {
			}
			try {
				condition= obj.getString("condition");
			} catch (Exception e1) {
			}
			try {
				humidity= obj.getString("humidity");
			} catch (Exception e1) {
			}
			try {
				city= obj.getString("city");
			} catch (Exception e1) {
			}
			try {
				visibility= obj.getString("visibility");
			} catch (Exception e1) {
			}
			try {
				dewPointTemp= obj.getString("dewPointTemp");
			} catch (Exception e1) {
			}
			// The opt calls do not throw. A missing winddirection becomes "", and a missing
			// windvalue or barometervalue becomes 0, overwriting what was held. Missing unit
			// strings are passed to convert as "".
			mWindDirection = obj.optString("winddirection", "");
			mWindDirectionUnit = MetricSetting.Direction.convert(obj.optString("winddirectionunit", ""));
			// The value is read as a double and narrowed to float, matching the float field that
			// toJSON writes.
			mWindValue = (float)obj.optDouble("windvalue", 0);
			mWindUnit = MetricSetting.Speed.convert(obj.optString("windunit", ""));
			mBarometerUnit = MetricSetting.Pressure.convert(obj.optString("barometerunit", ""));
			mBarometerValue = obj.optInt("barometervalue", 0);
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
	

	public Integer getTempCelcius() {
		return tempCelcius;
	}
	
	
	public void setTempCelcius(Integer temp) {
		this.tempCelcius = temp;
	}
	
	
	/**
	 * Returns "" rather than "null" when no temperature is set; for example, 21 gives "21" and
	 * null gives "".
	 */
	public String getTempCelciusString() {
		String tempStr = "";
		if (this.tempCelcius != null) {
			tempStr = this.tempCelcius.toString();
		}
		return tempStr;
	}
	

	public Integer getTempFahrenheit() {
		return tempFahrenheit;
	}
	

	/**
	 * Same rule as the Celsius version: 68 gives "68" and null gives "".
	 */
	public String getTempFahrenheitString() {
		String tempStr = "";
		if (this.tempFahrenheit != null) {
			tempStr = this.tempFahrenheit.toString();
		}
		return tempStr;
	}
	

	public void setTempFahrenheit(Integer temp) {
		this.tempFahrenheit = temp;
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


	public String getHumidity() {
		return humidity;
	}


	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}


	public MetricSetting.Pressure getBarometerUnit() {
		return mBarometerUnit;
	}


	public int getBarometerValue() {
		return mBarometerValue;
	}


	public void setBarometerUnit(MetricSetting.Pressure pressure) {
		mBarometerUnit = pressure;
	}

	
	public void setBarometerValue(int pressure) {
		mBarometerValue = pressure;
	}


	public String getVisibility() {
		return visibility;
	}


	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}


	public String getDewPointTemp() {
		return dewPointTemp;
	}


	public void setDewPointTemp(String dewPointTemp) {
		this.dewPointTemp = dewPointTemp;
	}


	public MetricSetting.Speed getWindUnit() {
		return mWindUnit;
	}


	public void setWindUnit(MetricSetting.Speed unit) {
		this.mWindUnit = unit;
	}


	public float getWindValue() {
		return mWindValue;
	}


	public void setWindValue(float value) {
		mWindValue = value;
	}


	public MetricSetting.Direction getWindDirectionUnit() {
		return mWindDirectionUnit;
	}


	public void setWindDirectionUnit(MetricSetting.Direction dir) {
		this.mWindDirectionUnit = dir;
	}


	public String getWindDirection() {
		return mWindDirection;
	}


	public void setWindDirection(String dir) {
		this.mWindDirection = dir;
	}
	
}
