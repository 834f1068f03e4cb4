package com.calvalor.recast.time;

import android.content.Context;

import com.calvalor.recast.location.SunriseCalculator;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time helpers for a location: the current time and the local sunrise and sunset.
 */
public class TimeUtils {

	public static long getCurrentTime(double lon, double lat, String timeZoneId) {
		return Calendar.getInstance(TimeZone.getTimeZone(timeZoneId)).getTimeInMillis();
	}

	public static long getSunriseTime(Context context, double lon, double lat, String timeZoneId, boolean update) {
		return SunriseCalculator.sunriseMillis(lon, lat, timeZoneId);
	}

	public static long getSunsetTime(Context context, double lon, double lat, String timeZoneId, boolean update) {
		return SunriseCalculator.sunsetMillis(lon, lat, timeZoneId);
	}
}
