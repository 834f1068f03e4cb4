package com.calvalor.recast.data.weather;

import com.calvalor.recast.data.PressureUnit;
import com.calvalor.recast.data.SpeedUnit;
import com.calvalor.recast.data.WindDirection;
import com.calvalor.recast.support.AppUtils;

public final class CurrentConditions {

    /**
     * To JSON
     */
    public final a.c.c toJson() {
        final a.c.c cind = new a.c.c();
        try {
            if (this.dayOfWeek != null) {
            	cind.a("dayofweek", (Object) this.dayOfWeek);
            }
            if (this.dayOfWeekShort != null) {
            	cind.a("dayofweekshort", (Object) this.dayOfWeekShort);
            }
            if (this.tempCelsius != null) {
            	cind.a("tempCelcius", this.tempCelsius);
            }
            if (this.tempFahrenheit != null) {
            	cind.a("tempFahrenheit", this.tempFahrenheit);
            }
            if (this.iconUrl != null) {
            	cind.a("iconURL", (Object) this.iconUrl);
            }
            if (this.condition != null) {
            	cind.a("condition", (Object) this.condition);
            }
            if (this.conditionCode != -1) {
            	cind.a("conditioncode", this.conditionCode);
            }
            if (this.humidity != null) {
            	cind.a("humidity", (Object) this.humidity);
            }
            if (this.city != null) {
            	cind.a("city", (Object) this.city);
            }
            if (this.visibility != null) {
            	cind.a("visibility", (Object) this.visibility);
            }
            if (this.dewPoint != null) {
            	cind.a("dewPointTemp", (Object) this.dewPoint);
            }
            if (this.feelsLike != null) {
            	cind.a("feelslike", this.feelsLike);
            }

            cind.a("winddirection", (Object) this.windDirection);
            cind.a("winddirectionunit", (Object) this.windDirectionUnit.toString());
            cind.b("windvalue", this.windValue);
            cind.a("windunit", (Object) this.windUnit.toString());
            cind.a("barometerunit", (Object) this.barometerUnit.toString());
            cind.b("barometervalue", this.barometerValue);
        } catch (final Exception e) {
        	// no-op
        }
        return cind;
    }

    /**
     * Hydrate from JSON
     */
    public final void fromJson(final a.c.c aCind) {
        // Hydrate
    	if(aCind != null)
    	{
	        try {
	            this.dayOfWeek = aCind.g("dayofweek");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.dayOfWeekShort = aCind.g("dayofweekshort");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.tempCelsius = aCind.c("tempCelcius");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.tempFahrenheit = aCind.c("tempFahrenheit");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.iconUrl = aCind.g("iconURL");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.condition = aCind.g("condition");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.conditionCode = aCind.c("conditioncode");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.humidity = aCind.g("humidity");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.city = aCind.g("city");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.visibility = aCind.g("visibility");
	        } catch (Exception e) {
	            // No-op
	        }
	        try {
	            this.dewPoint = aCind.g("dewPointTemp");
	        } catch (Exception e) {
	            // No-op
	        }
	        this.feelsLike = aCind.a("feelslike", -111);
	        if (this.feelsLike == -111) {
	        	this.feelsLike = null;
	        }

	        this.windDirection = aCind.a("winddirection", "");
	        this.windDirectionUnit = WindDirection.parse(aCind.a("winddirectionunit", ""));
	        this.windValue = (float)aCind.a("windvalue", (double)0);
	        this.windUnit = SpeedUnit.parse(aCind.a("windunit", ""));
	        this.barometerUnit = PressureUnit.parse(aCind.a("barometerunit", ""));
	        this.barometerValue = aCind.a("barometervalue", 0);
    	}
    }

    
    public final void setTempCelsius(Integer tempCelsius) {
        this.tempCelsius = tempCelsius;
    }

    
    public final Integer getTempCelsius() {
        return this.tempCelsius;
    }

    
    public final String getTempCelsiusString() {
        return this.tempCelsius != null ? tempCelsius.toString() : "";
    }

    
    public final void setTempFahrenheit(Integer tempFahrenheit) {
        this.tempFahrenheit = tempFahrenheit;
    }

    
    public final Integer getTempFahrenheit() {
        return this.tempFahrenheit;
    }

    
    public final String getTempFahrenheitString() {
        return this.tempFahrenheit != null ? this.tempFahrenheit.toString() : "";
    }

    
    public final void setFeelsLike(Integer feelsLike) {
        this.feelsLike = feelsLike;
    }

    
    public final Integer getFeelsLike() {
        return this.feelsLike;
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

    
    public final void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = AppUtils.capitalize(dayOfWeek);
    }

    
    public final void setDayOfWeekShort(String dayOfWeekShort) {
        this.dayOfWeekShort = AppUtils.capitalize(dayOfWeekShort);
    }

    
    public final void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    
    public final void setWindUnit(SpeedUnit windUnit)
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
    
    public final void setWindDirectionUnit(WindDirection windDirectionUnit)
    {
    	this.windDirectionUnit = windDirectionUnit;
    }
    
    
    public final void setWindValue(float windValue)
    {
    	this.windValue = windValue;
    }
    
    
    public final float getWindValue()
    {
    	return this.windValue;
    }
    
    
    public final SpeedUnit getWindUnit()
    {
    	return this.windUnit;
    }
    

    public final String getHumidity() {
        return this.humidity;
    }

    
    public final void setBarometerUnit(PressureUnit barometerUnit) {
        this.barometerUnit = barometerUnit;
    }

    
    public final void setBarometerValue(int barometerValue) {
        this.barometerValue = barometerValue;
    }

    
    public final PressureUnit getBarometerUnit() {
        return this.barometerUnit;
    }

    
    public final int getBarometerValue() {
        return this.barometerValue;
    }

    
    public final void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    

    private String dayOfWeek = null;
    private String dayOfWeekShort = null;
    private Integer tempCelsius = null;
    private Integer tempFahrenheit = null;
    private String iconUrl = null;
    private String condition = null;
    private Integer conditionCode = -1;
    private String humidity = null;
    private String city = null;
    private String visibility = null;
    private String dewPoint = null;
    private Integer feelsLike = null;
    private float windValue = 0;
    private SpeedUnit windUnit = SpeedUnit.MPH;
    private String windDirection = "";
    private WindDirection windDirectionUnit = WindDirection.COMPASS;
    private PressureUnit barometerUnit = PressureUnit.INCHES;
    private int barometerValue = 0;
}
