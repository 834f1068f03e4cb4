/*
 * Holds one snapshot of current weather (temperatures, condition text and code, humidity, wind,
 * pressure, visibility, dew point and city) and converts it to and from a JSON object. toJson
 * writes each nullable field only when it is set. fromJson leaves such a field untouched when its
 * key is missing or of the wrong type. The wind and pressure fields are always written, and on
 * reading they fall back to defaults. toJson and fromJson must use the same key strings, or saved
 * data stops loading.
 */
package com.calvalor.recast.data.weather;

import com.calvalor.recast.data.PressureUnit;
import com.calvalor.recast.data.SpeedUnit;
import com.calvalor.recast.data.WindDirection;
import com.calvalor.recast.support.AppUtils;

public final class CurrentConditions {

    /**
     * To JSON
     */
    public final org.json.JSONObject toJson() {
        // A JSONException or any other exception thrown inside the block is swallowed, so the
        // result holds only the keys written before the failure.
        final org.json.JSONObject cind = new org.json.JSONObject();
        try {
            if (this.dayOfWeek != null) {
            	cind.put("dayofweek", (Object) this.dayOfWeek);
            }
            if (this.dayOfWeekShort != null) {
            	cind.put("dayofweekshort", (Object) this.dayOfWeekShort);
            }
            if (this.tempCelsius != null) {
            	cind.put("tempCelcius", this.tempCelsius);
            }
            if (this.tempFahrenheit != null) {
            	cind.put("tempFahrenheit", this.tempFahrenheit);
            }
            if (this.iconUrl != null) {
            	cind.put("iconURL", (Object) this.iconUrl);
            }
            if (this.condition != null) {
            	cind.put("condition", (Object) this.condition);
            }
            // -1 is the unset marker for the condition code, so a stored code of -1 is never
            // written.
            if (this.conditionCode != -1) {
            	cind.put("conditioncode", this.conditionCode);
            }
            if (this.humidity != null) {
            	cind.put("humidity", (Object) this.humidity);
            }
            if (this.city != null) {
            	cind.put("city", (Object) this.city);
            }
            if (this.visibility != null) {
            	cind.put("visibility", (Object) this.visibility);
            }
            if (this.dewPoint != null) {
            	cind.put("dewPointTemp", (Object) this.dewPoint);
            }
            if (this.feelsLike != null) {
            	cind.put("feelslike", this.feelsLike);
            }

            // Wind and pressure keys are written unconditionally. If a unit field was set to null,
            // its toString throws, and the catch returns the JSON without these later keys.
            cind.put("winddirection", (Object) this.windDirection);
            // Unit enums are stored as their toString text, which the parse methods in fromJson
            // read back.
            cind.put("winddirectionunit", (Object) this.windDirectionUnit.toString());
            cind.put("windvalue", this.windValue);
            cind.put("windunit", (Object) this.windUnit.toString());
            cind.put("barometerunit", (Object) this.barometerUnit.toString());
            cind.put("barometervalue", this.barometerValue);
        } catch (final Exception e) {
        	// no-op
        }
        return cind;
    }

    /**
     * Hydrate from JSON
     */
    public final void fromJson(final org.json.JSONObject aCind) {
        // Hydrate
    	if(aCind != null)
    	{
	        // Each getter throws when its key is missing or can't be converted, and the catch then
	        // keeps the field's current value instead of clearing it.
	        try {
	            this.dayOfWeek = aCind.getString("dayofweek");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.dayOfWeekShort = aCind.getString("dayofweekshort");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            // getInt also accepts a numeric string or a double, so 21.7 is stored as 21.
	            this.tempCelsius = aCind.getInt("tempCelcius");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.tempFahrenheit = aCind.getInt("tempFahrenheit");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.iconUrl = aCind.getString("iconURL");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.condition = aCind.getString("condition");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.conditionCode = aCind.getInt("conditioncode");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.humidity = aCind.getString("humidity");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.city = aCind.getString("city");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.visibility = aCind.getString("visibility");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.dewPoint = aCind.getString("dewPointTemp");
	        } catch (Exception e) {
	            // No-op
	        }
	        // optInt can't report absence, so -111 serves as a sentinel and is turned back into
	        // null. A stored feels-like of exactly -111 therefore reads back as unset.
	        this.feelsLike = aCind.optInt("feelslike", -111);
	        if (this.feelsLike == -111) {
	        	this.feelsLike = null;
	        }

	        // These keys fall back to defaults when missing, so unlike the fields above, fromJson
	        // resets wind and pressure values even if the object already held others.
	        this.windDirection = aCind.optString("winddirection", "");
	        this.windDirectionUnit = WindDirection.parse(aCind.optString("winddirectionunit", ""));
	        // Read as a double and narrowed to float, so 12.5 stays 12.5 and a missing key gives
	        // 0.
	        this.windValue = (float)aCind.optDouble("windvalue", (double)0);
	        this.windUnit = SpeedUnit.parse(aCind.optString("windunit", ""));
	        this.barometerUnit = PressureUnit.parse(aCind.optString("barometerunit", ""));
	        // optInt truncates a fractional reading, so 1013.6 becomes 1013.
	        this.barometerValue = aCind.optInt("barometervalue", 0);
    	}
    }

    
    public final void setTemperatureC(Integer tempCelsius) {
        this.tempCelsius = tempCelsius;
    }

    
    /**
     * Returns the same text as getCelsius, for example 21 becomes "21", and an empty string when
     * unset.
     */
    public final String getTempCelsius() {
        return getCelsius();
    }

    
    public final String getCelsius() {
        return this.tempCelsius != null ? tempCelsius.toString() : "";
    }

    
    public final void setTemperatureF(Integer tempFahrenheit) {
        this.tempFahrenheit = tempFahrenheit;
    }

    
    /**
     * Same as getFahrenheit: decimal text, or an empty string when no Fahrenheit value is set.
     */
    public final String getTempFahrenheit() {
        return getFahrenheit();
    }

    
    public final String getFahrenheit() {
        return this.tempFahrenheit != null ? this.tempFahrenheit.toString() : "";
    }

    
    public final void setFeelsLike(Integer feelsLike) {
        this.feelsLike = feelsLike;
    }

    
    /**
     * Null means unset, matching the -111 sentinel handling in fromJson.
     */
    public final Integer getFeelsLike() {
        return this.feelsLike;
    }

    
    public final void setConditionCode(Integer conditionCode) {
        this.conditionCode = conditionCode;
    }

    
    /**
     * -1 when no code has been set or read.
     */
    public final Integer getConditionCode() {
        return this.conditionCode;
    }

    
    public final void setCondition(String condition) {
        this.condition = condition;
    }

    
    public final String getCondition() {
        return this.condition;
    }

    
    public final void setConditionText(String condition) {
        this.condition = condition;
    }

    
    /**
     * getDescription, getIconCode and getIconName all return the condition text; iconUrl is set
     * and read only through the JSON methods.
     */
    public final String getDescription() {
        return this.condition;
    }

    
    public final String getIconCode() {
        return this.condition;
    }

    
    public final String getIconName() {
        return this.condition;
    }

    
    /**
     * The numeric temperature is the Fahrenheit field, null when unset; Celsius is only available
     * as text.
     */
    public final Integer getTemperature() {
        return this.tempFahrenheit;
    }

    
    public final void setDay(String dayOfWeek) {
        // Only values passed through setDay and setShortDay are capitalized; fromJson stores day
        // names exactly as found in the JSON.
        this.dayOfWeek = AppUtils.capitalize(dayOfWeek);
    }

    
    public final void setShortDay(String dayOfWeekShort) {
        this.dayOfWeekShort = AppUtils.capitalize(dayOfWeekShort);
    }

    
    public final void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    
    public final void setSpeedUnit(SpeedUnit windUnit)
    {
    	this.windUnit = windUnit;
    }
    
    
    public final void setWindDirection(String windDirection)
    {
    	this.windDirection = windDirection;
    }
    
    
    public final String getWindDirection()
    {
    	return this.windDirection;
    }
    
    public final void setWindDirectionType(WindDirection windDirectionUnit)
    {
    	this.windDirectionUnit = windDirectionUnit;
    }
    
    
    public final void setWindSpeed(float windValue)
    {
    	this.windValue = windValue;
    }
    
    
    public final float getWindSpeed()
    {
    	return this.windValue;
    }
    
    
    public final SpeedUnit getWindSpeedUnit()
    {
    	return this.windUnit;
    }
    

    public final String getHumidity() {
        return this.humidity;
    }

    
    public final void setPressureUnit(PressureUnit barometerUnit) {
        this.barometerUnit = barometerUnit;
    }

    
    /**
     * Pressure is kept as a whole number in the unit held by barometerUnit.
     */
    public final void setPressure(int barometerValue) {
        this.barometerValue = barometerValue;
    }

    
    public final PressureUnit getPressureUnit() {
        return this.barometerUnit;
    }

    
    public final int getPressure() {
        return this.barometerValue;
    }

    
    public final void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    

    /**
     * Null, or -1 for conditionCode, means unset, and toJson omits those keys; wind and pressure
     * always hold a value.
     */
    private String dayOfWeek = null;
    private String dayOfWeekShort = null;
    private Integer tempCelsius = null;
    private Integer tempFahrenheit = null;
    private String iconUrl = null;
    private String condition = null;
    private Integer conditionCode = -1;
    private String humidity = null;
    /**
     * city and dewPoint have no setter or getter and change only through fromJson; visibility has
     * a setter but is read only by toJson.
     */
    private String city = null;
    private String visibility = null;
    private String dewPoint = null;
    private Integer feelsLike = null;
    private float windValue = 0;
    /**
     * These unit defaults hold until a setter or fromJson replaces them.
     */
    private SpeedUnit windUnit = SpeedUnit.MPH;
    private String windDirection = "";
    private WindDirection windDirectionUnit = WindDirection.COMPASS;
    private PressureUnit barometerUnit = PressureUnit.INCHES;
    private int barometerValue = 0;
}
