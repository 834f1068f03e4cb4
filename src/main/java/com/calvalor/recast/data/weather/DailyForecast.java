/*
 * Holds one day of forecast (day names, low and high temperatures, condition text and code, icon
 * URL and precipitation chance) and round-trips it through a JSON object. Null marks an unset
 * value, except for condition code and precipitation, which use -1. toJson omits unset fields
 * apart from precipitation. fromJson keeps a field's current value when its key is missing, again
 * apart from precipitation.
 */
package com.calvalor.recast.data.weather;

import com.calvalor.recast.support.AppUtils;

public final class DailyForecast {

    /**
     * To JSON
     */
    public final org.json.JSONObject toJson() {
        final org.json.JSONObject cind = new org.json.JSONObject();
        try {
            if (this.dayOfWeek != null) {
            	cind.put("dayofweek", (Object) this.dayOfWeek);
            }
            if (this.dayOfWeekShort != null) {
            	cind.put("dayofweekshort", (Object) this.dayOfWeekShort);
            }
            if (this.tempMin != null) {
            	cind.put("tempmin", this.tempMin);
            }
            if (this.tempMax != null) {
            	cind.put("tempmax", this.tempMax);
            }
            if (this.iconUrl != null) {
            	cind.put("iconURL", (Object) this.iconUrl);
            }
            if (this.condition != null) {
            	cind.put("condition", (Object) this.condition);
            }
            // A condition code of -1 means unset and is left out.
            if (this.conditionCode != -1) {
            	cind.put("conditioncode", this.conditionCode);
            }
            // Precipitation is always written, so a forecast with no chance set saves and reloads
            // as -1.
            cind.put("precip", this.precipitation);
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
	        // Each getter throws on a missing or wrong-typed key, and the catch keeps the field's
	        // current value.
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
	            this.tempMin = aCind.getInt("tempmin");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.tempMax = aCind.getInt("tempmax");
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
	        // A missing precip key resets the field to -1 rather than keeping its previous value.
	        this.precipitation = aCind.optInt("precip", -1);
    	}
    }

    public final void setLow(Integer tempMin) {
        this.tempMin = tempMin;
    }

    public final Integer getLow() {
        return this.tempMin;
    }

    public final void setHigh(Integer tempMax) {
        this.tempMax = tempMax;
    }

    public final Integer getHigh() {
        return this.tempMax;
    }

    public final void setConditionCode(Integer conditionCode) {
        this.conditionCode = conditionCode;
    }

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

    public final String getDescription() {
        return this.condition;
    }

    /**
     * getHighTemp and getLowTemp return the same fields as getHigh and getLow.
     */
    public final Integer getHighTemp() {
        return this.tempMax;
    }

    public final Integer getLowTemp() {
        return this.tempMin;
    }

    public final String getDateLabel() {
        return this.dayOfWeek;
    }

    public final Integer getPrecipValue() {
        return this.precipitation;
    }

    public final void setDay(String dayOfWeek) {
        // Day names are capitalized only when set here; fromJson stores them as found.
        this.dayOfWeek = AppUtils.capitalize(dayOfWeek);
    }

    public final void setShortDay(String dayOfWeekShort) {
        this.dayOfWeekShort = AppUtils.capitalize(dayOfWeekShort);
    }

    public final String getDayLabel()
    {
    	return this.dayOfWeek;
    }
    
    
    public final String getShortDayLabel()
    {
    	return this.dayOfWeekShort;
    }

    public final void setPrecipitation(Integer precipitation) {
        this.precipitation = precipitation;
    }

    /**
     * Appends a percent sign, so 40 gives "40%" and an unset chance gives "-1%"; a null set
     * through setPrecipitation makes toString throw.
     */
    public final String getPrecipText() {
        return this.precipitation.toString() + "%";
    }
    
    public final Integer getPrecipChance() {
        return this.precipitation;
    }

    

    /**
     * Unset marker per field: null for text and temperatures, -1 for condition code and
     * precipitation.
     */
    private String dayOfWeek = null;
    private String dayOfWeekShort = null;
    private Integer tempMin = null;
    private Integer tempMax = null;
    private String iconUrl = null;
    private String condition = null;
    private Integer conditionCode = -1;
    private Integer precipitation = -1;
}
