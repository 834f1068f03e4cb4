/*
 * Wraps the app's default SharedPreferences for the first-run flag, the asset version, the global
 * temperature unit, the weather unit string, the 12/24-hour format and the time-tick alarm status.
 * Each setter writes one key and commits it synchronously. The three display-unit getters
 * initialise lazily. When their key is unset, they choose from the default locale, store the
 * choice and return it, so the first call fixes the value until a setter replaces it.
 */
package com.calvalor.recast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvalor.recast.data.Const;

import java.util.Locale;

public class RecastPreferences {
	public static boolean isFirstRun(Context context) {
		// Reads true until setFirstRun(false) has been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first", true);
	}
	
	public static void setFirstRun(Context context, boolean firstRun) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("first", firstRun);
		// commit writes to disk on the calling thread; its success result is ignored here and in
		// every setter below.
		edit.commit();
	}
	
	public static int getAssetVersion(Context context) {
		// Returns 0 when no version has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("assetVersion", 0);
	}

	public static void setAssetVersion(Context context, int assetVersion) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("assetVersion", assetVersion);
        editor.commit();
	}

	public static Const.TemperatureDisplayUnit getGlobalTemperatureUnit(Context context) {
		Const.TemperatureDisplayUnit tempDisplayUnit = Const.TemperatureDisplayUnit.FAHRENHEIT;
		int tempUnit;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 marks the unit as never stored and triggers locale detection.
		tempUnit  = prefs.getInt("globalTemperatureUnit", -1);
		if(tempUnit == -1) { 
			// Detect locale; store
			SharedPreferences.Editor edit = prefs.edit();
			// Only a locale whose string is exactly "en_US" (ignoring case) selects Fahrenheit;
			// "en_GB" or plain "en" selects Celsius.
			if ((Locale.getDefault()).toString().equalsIgnoreCase("en_US")) {
				tempDisplayUnit = Const.TemperatureDisplayUnit.FAHRENHEIT;
				edit.putInt("globalTemperatureUnit", Const.TemperatureDisplayUnit.valueOf(tempDisplayUnit));
			} else {
				tempDisplayUnit = Const.TemperatureDisplayUnit.CELSIUS;
				edit.putInt("globalTemperatureUnit", Const.TemperatureDisplayUnit.valueOf(tempDisplayUnit));
			}
			edit.commit();
		} else {
			// Converts the stored int back into the enum through its int-based valueOf.
			tempDisplayUnit = Const.TemperatureDisplayUnit.valueOf(tempUnit);
		}
		
		return tempDisplayUnit;
	}
	
	public static void setGlobalTemperatureUnit(Context context, Const.TemperatureDisplayUnit tempUnit) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// Stores the enum's ordinal under the key the getter reads.
		edit.putInt("globalTemperatureUnit", tempUnit.ordinal());
		edit.commit();
	}

	public static String getGlobalWeatherUnit(Context context) {
		String weatherUnit = "";
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An empty string counts as unset, so storing "" through the setter makes the next read
		// detect the locale again.
		weatherUnit = prefs.getString("globalWeatherUnit", "");
		if(weatherUnit.length() == 0) {
			// Detect locale; store
			SharedPreferences.Editor edit = prefs.edit();
			if ((Locale.getDefault()).toString().equalsIgnoreCase("en_US")) {
				// The US locale stores "us" and every other locale stores "uk".
				weatherUnit = "us";
				edit.putString("globalWeatherUnit", weatherUnit);
			} else {
				weatherUnit = "uk";
				edit.putString("globalWeatherUnit", weatherUnit);
			}
			edit.commit();
		}

		return weatherUnit;
	}
	
	public static void setGlobalWeatherUnit(Context context, String weatherUnit) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("globalWeatherUnit", weatherUnit);
		edit.commit();
	}
	
	public static Const.HourFormat getGlobalTimeDisplayFormat(Context context) {
		Const.HourFormat hrFormat = Const.HourFormat.format_12hrs;
		int unit;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// -1 marks the format as never stored; US English gets 12-hour, and any other locale gets
		// 24-hour.
		unit = prefs.getInt("globalTimeDisplayFormat", -1);
		if(unit == -1) {
			// Detect locale; store
			SharedPreferences.Editor edit = prefs.edit();
			if ((Locale.getDefault()).toString().equalsIgnoreCase("en_US")) {
				hrFormat = Const.HourFormat.format_12hrs;
				edit.putInt("globalTimeDisplayFormat", Const.HourFormat.valueOf(hrFormat));
			} else {
				hrFormat = Const.HourFormat.format_24hrs;
				edit.putInt("globalTimeDisplayFormat", Const.HourFormat.valueOf(hrFormat));
			}
			edit.commit();
		} else {
			hrFormat = Const.HourFormat.valueOf(unit);
		}
		
		return hrFormat;
	}

	public static void setGlobalTimeDisplayFormat(Context context, Const.HourFormat hourFormat) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("globalTimeDisplayFormat", hourFormat.ordinal());
		edit.commit();
	}
	
	public static boolean getTimeTickAlarmStatus(Context context) {
		// Defaults to false; it reflects the last status written by RecastAlarmManager and is not
		// read back from AlarmManager.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("timeTickStatus", false);
	}

	public static void setTimeTickAlarmStatus(Context context, boolean status) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("timeTickStatus", status);
		edit.commit();
	}

}
