/*
 * Estimates today's sunrise and sunset in a given time zone from a latitude and longitude. The
 * zone's current date becomes a Julian day and then Julian centuries, from which the helper series
 * derive the sun's declination and the equation of time. Each public method runs the same two
 * passes, first at the day's start and then at its own first estimate, and turns the resulting UTC
 * minutes into clock fields on a Calendar set to today. Every method is static and no state is
 * shared.
 */
package com.calvalor.recast.location;

import java.util.Calendar;
import java.util.TimeZone;

/*******************************************************************************
 ** Calculates the local sunrise and sunset times for a location.
 ***************************************************************************** */
public final class SunriseCalculator{
	
	
	/******************************
	 ** Static behavioral methods **
	 ******************************/
	private static double toDegrees(double radians){ return (180.0 * radians / Math.PI); }
	private static double toRadians(double degrees){ return (Math.PI * (degrees) / 180.0); }
	
	/**
	 * Converts a Gregorian date to the Julian day at 0h UTC, treating January and February as
	 * months 13 and 14 of the prior year. For 1 Jan 2000 that gives year 1999 and month 13, a is
	 * 19 from integer division, and b is -13, so 2452653 + 428 + 1 - 13 - 1524.5 gives 2451544.5.
	 */
	private static double julianDay(int year, int month, int day){
		if (month <= 2){ year -= 1; month += 12; }
		
		double a = Math.floor(year / 100);
		double b = 2 - a + Math.floor(a / 4);
		double premult = Math.floor(365.25 * (year + 4716));
		double postmult = Math.floor(30.6001 * (month + 1));
		
		return premult + postmult + day + b - 1524.5;
	}
	
	private static double julianDayFromCenturies(double julianCenturies){
		return (julianCenturies * 36525) + 2451545.0;
	}
	
	/**
	 * Counts centuries of 36525 days since Julian day 2451545.0; julianDayFromCenturies inverts
	 * it.
	 */
	private static double julianCenturies(double julianDay){
		return (julianDay - 2451545.0)/36525;
	}
	
	/**
	 * Returns the hour angle in radians at the 90.833 degree zenith used for the horizon crossing.
	 * It is negative, so subtracting it in sunsetMillis moves the time after noon. Math.acos gives
	 * NaN when its argument lies outside -1..1, as on days the sun never reaches that zenith.
	 */
	private static double sunsetHourAngle(double latitude, double declination){
		double dtemp = toRadians(90.833);

	    return(-Math.acos(Math.cos(dtemp)/
	       (Math.cos(toRadians(latitude)) *
	        Math.cos(toRadians(declination))) -
	           Math.tan(toRadians(latitude)) *
	            Math.tan(toRadians(declination))));
	}

	/**
	 * Same as sunsetHourAngle but positive, which places the event before noon.
	 */
	private static double sunriseHourAngle(double latitude, double declination){
		double dtemp = toRadians(90.833);

	    return(Math.acos(Math.cos(dtemp)/
	       (Math.cos(toRadians(latitude)) *
	        Math.cos(toRadians(declination))) -
	           Math.tan(toRadians(latitude)) *
	            Math.tan(toRadians(declination)))); 
	}

	private static double meanAnomaly(double julianCenturies){
		return 357.52911 + julianCenturies * (35999.05029 - 0.0001537 * julianCenturies);
	}

	/**
	 * Gives the sun's mean longitude in degrees, shifted by whole turns of 360 toward the 0..360
	 * range.
	 */
	private static double meanLongitude(double julianCenturies){
		double y = 280.46646 + (36000.76983 + (0.0003032 * julianCenturies)) * julianCenturies;
		while ((int)y > 360){ y -= 360; }
		while (y < 0){ y += 360; }

	    return y;
	}
	
	private static double obliquity(double julianCenturies){
		return 23 + 26.0 / 60.0 + (21.448 - julianCenturies * (46.815 + julianCenturies
				* (0.00059 - julianCenturies * 0.001813))) / 3600.0 + 0.00256
				* Math.cos(toRadians(125.04 - 1934.136 * julianCenturies));
	}
	
	private static double sunDeclination(double julianCenturies){
		double lambda = sunEclipticLongitude(julianCenturies);
		double epsilon = obliquity(julianCenturies);
		
		return toDegrees(Math.asin(Math.sin(toRadians(epsilon))
				* Math.sin(toRadians(lambda))));
	}
	
	private static double sunEclipticLongitude(double julianCenturies){
		double meanAnomaly = toRadians(meanAnomaly(julianCenturies));
		double meanLongitude = meanLongitude(julianCenturies);
		
		double equationOfCenter = Math.sin(meanAnomaly)
				* (1.914602 - julianCenturies * (0.004817 + 0.000014
						* julianCenturies)) + Math.sin(meanAnomaly + meanAnomaly)
				* (0.019993 - 0.000101 * julianCenturies)
				+ Math.sin(meanAnomaly + meanAnomaly + meanAnomaly) * 0.000289;
				
		double theta = meanLongitude + equationOfCenter;
		double omega = 125.04 - 1934.136 * julianCenturies;
		double lambda = theta - 0.00569 - 0.00478 * Math.sin(toRadians(omega));
		
		return lambda;
	}
	
	/**
	 * Returns minutes: the series result in radians is converted to degrees and multiplied by 4
	 * minutes per degree of rotation.
	 */
	private static double equationOfTime(double julianCenturies){
		double epsilon = obliquity(julianCenturies);
		double l0 = meanLongitude(julianCenturies);
		double e = 0.016708634 - julianCenturies
				* (0.000042037 + 0.0000001267 * julianCenturies);
		double m = meanAnomaly(julianCenturies);
		double y = Math.tan(toRadians(epsilon) / 2.0);
		y *= y;
		
		return toDegrees(y * Math.sin(2 * toRadians(l0)) - 2*e
		 * Math.sin(toRadians(m)) + 4*e*y * Math.sin(toRadians(m))
		 * Math.cos(2 * toRadians(l0)) - 0.5 * y * y
		 * Math.sin(4 * toRadians(l0)) - 1.25*e * e
		 * Math.sin(2*toRadians(m)))*4.0;

	}

	/**
	 * Returns epoch milliseconds for today's sunrise in the named zone, or 0 when either
	 * coordinate is exactly zero. lon is negated so the formulas below work with west-positive
	 * degrees.
	 */
	public static long sunriseMillis(double lon, double lat, String timezone){
		double longitude = -1*lon;
		double latitude = lat;
		long millisSunrise = 0;
		if(longitude!=0.0 && latitude!=0.0){
			// TimeZone.getTimeZone falls back to GMT for an unrecognised ID.
			TimeZone tz = TimeZone.getTimeZone(timezone);
			int year = Calendar.getInstance(tz).get(Calendar.YEAR);
			int month = Calendar.getInstance(tz).get(Calendar.MONTH)+1;
			int day = Calendar.getInstance(tz).get(Calendar.DAY_OF_MONTH);
			double jd = julianDay(year, month, day);
			double jc = julianCenturies(jd);
		
			double eqTime = equationOfTime(jc);
			double solarDec = sunDeclination(jc);
			double hourAngle = sunriseHourAngle(latitude, solarDec);
			double delta = longitude - toDegrees(hourAngle);
			double timeDiff = 4 * delta;
			// 720 is noon UTC in minutes, and each degree of longitude or hour angle is 4 minutes.
			// For example, west longitude 75 with an hour angle of 100 degrees gives delta -25, so
			// the time is 720 - 100 - eqTime.
			double timeUTC = 720 + timeDiff - eqTime;

			// The second pass evaluates the sun at the instant of the first estimate, which is the
			// day's Julian date plus timeUTC as a fraction of a day, and gives a closer result.
			double newt = julianCenturies(julianDayFromCenturies(jc)+timeUTC/1440.0);
			eqTime = equationOfTime(newt);
			solarDec = sunDeclination(newt);
			hourAngle = sunriseHourAngle(latitude, solarDec);
			delta = longitude - toDegrees(hourAngle);
			timeDiff = 4 * delta;
			timeUTC = 720 + timeDiff - eqTime;

			// Adds the zone's offset at the current instant, daylight saving included, then splits
			// the total. For example, 420.5 minutes gives hours 7, minutes2 0 and seconds 0.5 of a
			// minute, which is set as 30.
			double minutes = timeUTC + tz.getOffset(System.currentTimeMillis())/1000.0/60.0;
			int hours = (int)(minutes/60.0);
			int minutes2 = (int)(minutes - hours*60);
			double seconds = minutes - minutes2 - hours*60.0;

			// The Calendar starts at the current instant in tz, so the date stays today and only
			// the hour, minute and second are replaced.
			Calendar cal = Calendar.getInstance(tz);
			cal.set(Calendar.HOUR_OF_DAY, hours);
			cal.set(Calendar.MINUTE, minutes2);
			cal.set(Calendar.SECOND, (int)(seconds*60.0));
			millisSunrise = cal.getTimeInMillis();
		}
		return millisSunrise;
	}

	/**
	 * Mirrors sunriseMillis step for step and differs only in using the negative hour angle from
	 * sunsetHourAngle.
	 */
	public static long sunsetMillis(double lon, double lat, String timezone){
		double longitude = -1*lon;
		double latitude = lat;
		long millisSunset= 0;
		if(longitude!=0.0 && latitude!=0.0){
			TimeZone tz = TimeZone.getTimeZone(timezone);
			int year = Calendar.getInstance(tz).get(Calendar.YEAR);
			int month = Calendar.getInstance(tz).get(Calendar.MONTH)+1;
			int day = Calendar.getInstance(tz).get(Calendar.DAY_OF_MONTH);
			double jd = julianDay(year, month, day);
			double jc = julianCenturies(jd);

			double eqTime = equationOfTime(jc);
			double solarDec = sunDeclination(jc);
			double hourAngle = sunsetHourAngle(latitude, solarDec);
			double delta = longitude - toDegrees(hourAngle);
			double timeDiff = 4 * delta;
			double timeUTC = 720 + timeDiff - eqTime;

			double newt = julianCenturies(julianDayFromCenturies(jc)+timeUTC/1440.0);
			eqTime = equationOfTime(newt);
			solarDec = sunDeclination(newt);
			hourAngle = sunsetHourAngle(latitude, solarDec);
			delta = longitude - toDegrees(hourAngle);
			timeDiff = 4 * delta;
			timeUTC = 720 + timeDiff - eqTime;

			double minutes = timeUTC + tz.getOffset(System.currentTimeMillis())/1000.0/60.0;
			int hours = (int)(minutes/60.0);
			int minutes2 = (int)(minutes - hours*60);
			double seconds = minutes - minutes2 - hours*60.0;

			Calendar cal = Calendar.getInstance(tz);
			cal.set(Calendar.HOUR_OF_DAY, hours);
			cal.set(Calendar.MINUTE, minutes2);
			cal.set(Calendar.SECOND, (int)(seconds*60.0));
			millisSunset = cal.getTimeInMillis();
		}
		return millisSunset;
	}
}
