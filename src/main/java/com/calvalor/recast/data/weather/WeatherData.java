package com.calvalor.recast.data.weather;

import java.util.ArrayList;
import java.util.Calendar;

public final class WeatherData {

    /**
     * To JSON
     */
    public final a.c.c toJson() {
        final a.c.c cind = new a.c.c();
        try {
            if (this.timestamp != 0) {
                cind.a("time", this.timestamp);
            }
            if (this.forecast != null) {
                final a.c.a_2 forecasts = new a.c.a_2();
                for (int i = 0; i < this.forecast.size(); i++) {
                    final DailyForecast conditions = (DailyForecast)this.forecast.get(i);
                    forecasts.a(conditions.toJson());
                }
                cind.a("forecastconditions", forecasts);
            }
            if (this.location != null) {
            	cind.a("forecastinfo", this.location.toJson());
            }
            if (this.currentCondition != null) {
            	cind.a("currentcondition", this.currentCondition.toJson());
            }
        } catch (final Exception e) {
        	// no-op
        }
        return cind;
    }
    
    public final void updateTimestamp()
    {
    	this.timestamp = Calendar.getInstance().getTimeInMillis();
    	
    }
    /**
     * Hydrate from JSON
     */
    public final void fromJson(final a.c.c aCind) {
        // Hydrate
    	if(aCind != null)
    	{
	        try {
	            this.timestamp = aCind.f("time");
	        } catch (Exception e) {}
	        try {
	            this.forecast.clear();
	            final a.c.a_2 forecasts = aCind.d("forecastconditions");
	            if (forecasts != null) {
	                for (int i = 0; i < forecasts.a(); i++) {
	                    final DailyForecast conditions = new DailyForecast();
	                    conditions.fromJson(forecasts.c(i));
	                    this.forecast.add(conditions);
	                }
	            }
	        } catch (Exception e) {}
	        try {
	            final a.c.c locCind = aCind.e("forecastinfo");
	            this.location = new LocationInfo();
	            this.location.fromJson(locCind);
	        } catch (Exception e) {}
	        try {
	            final a.c.c currCind = aCind.e("currentcondition");
	            this.currentCondition = new CurrentConditions();
	            this.currentCondition.fromJson(currCind);
	        } catch (Exception e) {}
    	}
    }

    public final void setLocation(LocationInfo location) {
        this.location = location;
    }

    public final void setCurrentCondition(CurrentConditions currentCondition) {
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

    public final CurrentConditions getCurrentCondition()
    {
    	return this.currentCondition;
    }
    
    public final ArrayList getForecast()
    {
    	return this.forecast;
    }

    // Base variables
    private LocationInfo location = null;
    private CurrentConditions currentCondition = null;
    private ArrayList forecast = new ArrayList();
    private long timestamp = 0;
}
