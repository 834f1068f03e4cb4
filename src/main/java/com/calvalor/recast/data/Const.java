/*
 * Holds app-wide constants (date patterns, help and download links, an expiry calendar, a refresh
 * value) and four enums for user settings. Each enum offers the same set: an index from a
 * constant, a constant from an index, and a localized label read from Context resources. The int
 * overloads let a setting held as an index be converted or shown in one call.
 * WeatherUpdateFrequency also maps each choice to minutes, and its label uses that number to
 * choose between minute, hour and n-hour wording.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Const {
	public final static String DATE_FORMAT = "EE, MMM d, yyyy";
	public final static String SHORT_DAYOFWEEK_FORMAT = "EEE";
	public final static String LONG_DAYOFWEEK_FORMAT = "EEEE";
	public final static String SHORT_MONTHINYEAR_FORMAT = "MMM";
	public final static String LONG_MONTHINYEAR_FORMAT = "MMMM";
	
	public final static String LICENSE_INFO_URL = "http://widgets.vendor.example/licenses/";
	public final static String ONLINE_HELP_URL = "http://widgets.vendor.example/help/";
	public final static String CONTACT_US_URL = "http://widgets.vendor.example/support/";
	public final static String DOWNLOAD_FULL_VERSION_URL = "http://go.vendor.example/dl";

	/**
	 * GregorianCalendar months are zero-based, so the second argument is one less than the
	 * calendar month number.
	 */
	public static final Calendar EXPIRED_DATE = new GregorianCalendar(2012, 8, 1, 0, 0);
	public static final String EXPIRED_VERSION_INFO_URL = "http://go.vendor.example/bye";
	
	public static final String DEFAULT_TIMESTAMP_DATE_FORMAT = "h:mm aa, EEEE, MMMM d";
	
	public static final int REFRESH_WEATHER_MIN = 60;
	
	public enum HourFormat {
	    format_12hrs,
	    format_24hrs;
	    
	    /**
	     * Gives the same value as ordinal(); -1 comes back only for null, since every constant is
	     * found in values().
	     */
	    public static int valueOf(HourFormat format) {
			int idx = -1;
			HourFormat[] values = values();
			
			for (int i = 0; i < values.length; i++) {
				if (values[i] == format) {
					idx = i;
					break;
				}
			}
			
			return idx;
		}
	    
	    /**
	     * Inverse of the lookup above; an index outside 0..1 throws
	     * ArrayIndexOutOfBoundsException.
	     */
	    public static HourFormat valueOf(int idx) {
			HourFormat[] values = values();
			
			return values[idx];
		}
	    
	    /**
	     * Anything other than format_12hrs, null included, gets the 24-hour pattern.
	     */
	    public static String convertToStr(Context context, HourFormat format) {
	    	String formatStr = null;
	    	
	    	if (format == format_12hrs) {
	    		formatStr = context.getResources().getString(R.string.time_12hr_format);
	    	} else {
	    		formatStr = context.getResources().getString(R.string.time_24hr_format);
	    	}
	    	
	    	return formatStr;
	    }
	    
	    public static String convertToStr(Context context, int idx) {
	    	return convertToStr(context, valueOf(idx));
	    }
	}
	
	public enum TemperatureDisplayUnit {
	    FAHRENHEIT,
	    CELSIUS;
	    
	    /**
	     * Same as ordinal(); -1 only for null.
	     */
	    public static int valueOf(TemperatureDisplayUnit unit) {
			int idx = -1;
			TemperatureDisplayUnit[] values = values();
			
			for (int i = 0; i < values.length; i++) {
				if (values[i] == unit) {
					idx = i;
					break;
				}
			}
			
			return idx;
		}
	    
	    /**
	     * Throws ArrayIndexOutOfBoundsException for an index outside 0..1.
	     */
	    public static TemperatureDisplayUnit valueOf(int idx) {
			TemperatureDisplayUnit[] values = values();
			
			return values[idx];
		}

	    
	    /**
	     * CELSIUS and null both get the Celsius label.
	     */
	    public static String convertToStr(Context context, TemperatureDisplayUnit unit) {
	    	String unitStr = null;
	    	
	    	if (unit == FAHRENHEIT) {
	    		unitStr = context.getResources().getString(R.string.fahrenheitUnitLabel);
	    	} else {
	    		unitStr = context.getResources().getString(R.string.celsiusUnitLabel);
	    	}
	    	
	    	return unitStr;
	    }
	    
	    public static String convertToStr(Context context, int idx) {
	    	return convertToStr(context, valueOf(idx));
	    }
	}
	
	public enum WeatherUpdateFrequency {
		freq_15_min,
		freq_30_min,
		freq_1_hr,
		freq_2_hr,
		freq_6_hr,
		freq_12_hr,
		freq_24_hr,
		manual_only;
	    
	    /**
	     * Same as ordinal(); -1 only for null.
	     */
	    public static int valueOf(WeatherUpdateFrequency freq) {
			int idx = -1;
			WeatherUpdateFrequency[] values = values();
			
			for (int i = 0; i < values.length; i++) {
				if (values[i] == freq) {
					idx = i;
					break;
				}
			}
			
			return idx;
		}
	    
	    /**
	     * Valid indices run 0..7; any other index throws.
	     */
	    public static WeatherUpdateFrequency valueOf(int idx) {
			WeatherUpdateFrequency[] values = values();
			
			return values[idx];
		}

	    
	    public static String convertToStr(Context context, WeatherUpdateFrequency updateFreq) {
	    	String freqStr = null;
	    	// The constant goes to an index and back inside valueOfFreqInMin; manual_only maps to
	    	// 0 minutes, which the next branch handles first.
	    	Integer freqInterval = valueOfFreqInMin(valueOf(updateFreq));
	    	
	    	if (updateFreq == manual_only) {
	    		freqStr = context.getResources().getString(R.string.manualOnly);
	    	} else {
	    		// Exactly 60 uses its own "every hour" text. freq_30_min gives 30, so "[numMin]"
	    		// becomes "30". freq_6_hr gives 360, so "[numHours]" becomes "6".
	    		if (freqInterval == 60) {
	    			freqStr = context.getResources().getString(R.string.updateWeatherEveryHourFrequency);
	    		} else if (freqInterval < 60) {
	    			freqStr = context.getResources().getString(R.string.updateWeatherEvery_n_minFrequency);
    				freqStr = freqStr.replace("[numMin]", freqInterval.toString());
	    		} else {
	    			// Integer division is exact here, because every option above an hour is a
	    			// whole number of hours.
	    			freqInterval /= 60;
	    			
	        		freqStr = context.getResources().getString(R.string.updateWeatherEvery_n_hrFrequency);
        			freqStr = freqStr.replace("[numHours]", freqInterval.toString());
	    		}
	    	}
	    	
	    	return freqStr;
	    }
	    
	    public static String convertToStr(Context context, int idx) {
	    	return convertToStr(context, valueOf(idx));
	    }

	    /**
	     * The starting value of 60 is always replaced: every named frequency sets its own minutes,
	     * and manual_only falls to the last branch and gets 0.
	     */
	    public static Integer valueOfFreqInMin(int idx) {
	    	WeatherUpdateFrequency updateFreq = valueOf(idx);
	    	Integer freqInMin = 60;
	    	
	    	if (updateFreq == freq_15_min) {
	    		freqInMin = 15;
	    	} else if (updateFreq == freq_30_min) {
	    		freqInMin = 30;
	    	} else if (updateFreq == freq_1_hr) {
	    		freqInMin = 60;
	    	} else if (updateFreq == freq_2_hr) {
	    		freqInMin = 2 * 60;
	    	} else if (updateFreq == freq_6_hr) {
	    		freqInMin = 6 * 60;
	    	} else if (updateFreq == freq_12_hr) {
	    		freqInMin = 12 * 60;
	    	} else if (updateFreq == freq_24_hr) {
	    		freqInMin = 24 * 60;
	    	} else {
	    		freqInMin = 0;
	    	}
	    	
	    	return freqInMin;
	    }
	}
	
	public enum WeatherSource {
		google_weather,
		wwo_weather;
	    
	    /**
	     * Same as ordinal(); -1 only for null.
	     */
	    public static int valueOf(WeatherSource source) {
			int idx = -1;
			WeatherSource[] values = values();
			
			for (int i = 0; i < values.length; i++) {
				if (values[i] == source) {
					idx = i;
					break;
				}
			}
			
			return idx;
		}
	    
	    /**
	     * Throws ArrayIndexOutOfBoundsException for an index outside 0..1.
	     */
	    public static WeatherSource valueOf(int idx) {
			WeatherSource[] values = values();
			
			return values[idx];
		}

	    
	    public static String convertToStr(Context context, WeatherSource source) {
	    	String sourceStr = null;
	    	
	    	// Any source other than google_weather, null included, gets the other source's label.
	    	if (source == google_weather) {
	    		sourceStr = context.getResources().getString(R.string.googleWeatherSource);
	    	} else {
	    		sourceStr = context.getResources().getString(R.string.wwoWeatherSource);
	    	}
	    	
	    	return sourceStr;
	    }
	    
	    public static String convertToStr(Context context, int idx) {
	    	return convertToStr(context, valueOf(idx));
	    }
	}


}
