/*
 * Reads and writes the app's settings. Most values live in the default SharedPreferences and are
 * written with a blocking commit; the time-format, temperature-unit and weather-unit getters pick
 * a locale-based default on first read and store it, so later reads return it until a setter
 * changes it. A separate preferences file holds one Base64 blob wrapped by SecurePreferences,
 * written by storeBytes and read back by getStoredBytes with the same cipher inputs.
 */
package com.calvalor.recast.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvalor.recast.data.TemperatureUnit;
import com.calvalor.recast.data.TimeFormat;
import com.calvalor.recast.data.security.PreferenceCipher;
import com.calvalor.recast.data.security.SecurePreferences;

import java.util.Locale;

public final class Prefs{
	/**
	 * Cached code path; once it is set, getPackageHash skips the hashing branch.
	 */
	public static String packageCodePath = null;
	/**
	 * On the first call returns 33 ORed with the hash code of the byte array of the path with
	 * slashes changed to '#'; every later call returns 33 because the path is already cached.
	 */
	public static int getPackageHash(Context context){
		int result = 33;
		if(packageCodePath==null){
			packageCodePath = context.getPackageCodePath().toString();
			String escapedPath = packageCodePath.replace('/', '#');
			result = result | escapedPath.getBytes().hashCode();
		}
		return result;
	}

	public static TimeFormat getTimeDisplayFormat(Context context){
		TimeFormat format = TimeFormat.format_12hrs;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 marks a value never stored, which triggers the locale default below.
		int ordinal = prefs.getInt("globalTimeDisplayFormat", -1);
		if(ordinal==-1){
			SharedPreferences.Editor e = prefs.edit();
			// Only the locale string en_US, ignoring case, keeps 12-hour time; en_GB or fr_FR get
			// 24-hour.
			String locale = Locale.getDefault().toString();
			if(locale.equalsIgnoreCase("en_US")){
				format = TimeFormat.format_12hrs;
				e.putInt("globalTimeDisplayFormat", TimeFormat.indexOf(format));
			}
			else{
				format = TimeFormat.format_24hrs;
				e.putInt("globalTimeDisplayFormat", TimeFormat.indexOf(format));
			}
			e.commit();
		}
		else{ format = TimeFormat.fromIndex(ordinal); }
		return format;
	}
	
	public static void setTimeDisplayFormat(Context context, TimeFormat format){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("globalTimeDisplayFormat", format.ordinal());
		e.commit();
	}

	public static TemperatureUnit getTemperatureUnit(Context context){
		TemperatureUnit unit = TemperatureUnit.FAHRENHEIT;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int ordinal = prefs.getInt("globalTemperatureUnit", -1);
		// Same first-read defaulting as the time format: Fahrenheit for en_US, Celsius otherwise,
		// stored so the choice sticks.
		if(ordinal==-1){
			SharedPreferences.Editor e = prefs.edit();
			String locale = Locale.getDefault().toString();
			if(locale.equalsIgnoreCase("en_US")){
				unit = TemperatureUnit.FAHRENHEIT;
				e.putInt("globalTemperatureUnit", TemperatureUnit.indexOf(unit));
			}
			else{
				unit = TemperatureUnit.CELSIUS;
				e.putInt("globalTemperatureUnit", TemperatureUnit.indexOf(unit));
			}
			e.commit();
		}
		else{ unit = TemperatureUnit.fromIndex(ordinal); }
		return unit;
	}
	
	public static void setTemperatureUnit(Context context, TemperatureUnit unit){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("globalTemperatureUnit", unit.ordinal());
		e.commit();
	}
	
	public static String getWeatherUnit(Context context){
		String wunit = "";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		wunit = prefs.getString("globalWeatherUnit", "");
		// An empty stored string counts as unset, so a value of "" set earlier is replaced by the
		// locale default, "us" for en_US and "uk" otherwise, on the next read.
		if(wunit.length()==0){
			SharedPreferences.Editor e = prefs.edit();
			String locale = Locale.getDefault().toString();
			if(locale.equalsIgnoreCase("en_US")){
				wunit = "us";
				e.putString("globalWeatherUnit", wunit);
			}
			else{
				wunit = "uk";
				e.putString("globalWeatherUnit", wunit);
			}
			e.commit();
		}
		return wunit;
	}
	
	public static void setWeatherUnit(Context context, String weatherUnit){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putString("globalWeatherUnit", weatherUnit);
		e.commit();
	}

	/************************************
	 ** Public general utility methods **
	 ************************************/
	
	public static void setFirstRun(Context context, boolean first){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("first", first);
		e.commit();
	}
	
	public static void storeBytes(Context context, byte[] data){
		// Mode 0 is Context.MODE_PRIVATE; the cipher is built from AppUtils.key, the package name
		// and the Android ID, and getStoredBytes builds it from the same three to read the value
		// back.
		SharedPreferences pref = context.getSharedPreferences("d.p2i", 0);
		SecurePreferences ps = new SecurePreferences(pref, new PreferenceCipher(AppUtils.key, context.getPackageName(), AppUtils.getAndroidId(context.getApplicationContext())));
		// Stored as Base64 text under key "p", replacing any earlier blob.
		ps.putString("p", android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT));
		ps.commit();
	}
	
	public static boolean getBooleanPref(Context context, String key, boolean defaultValue){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defaultValue);
	}
	
	public static void setBooleanPref(Context context, String key, boolean value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean(key, value);
		e.commit();
	}
	
	public static void setTimeTickStatus(Context context, boolean status){ setBooleanPref(context, "timeTickStatus", status); }
	
	/**
	 * Defaults to true, so this reports a reset is needed until clearResetWeather has stored
	 * false.
	 */
	public static boolean shouldResetWeather(Context context){ return getBooleanPref(context, "resetWeather", true); }
	
	public static void clearResetWeather(Context context){ setBooleanPref(context, "resetWeather", false); }
	
	public static boolean shouldSwitchToMsnWeather(Context context){ return getBooleanPref(context, "switchToMsnWeather", true); }
	
	public static void clearSwitchToMsnWeather(Context context){ setBooleanPref(context, "switchToMsnWeather", false); }
	
	public static boolean checkFirstRunAndResetRequests(Context context){
		// Runs once: the first call zeroes "numRequests" and sets "resetWeatherReq", and later
		// calls skip the block. The returned "first" flag stays true until setFirstRun stores
		// false.
		if(getBooleanPref(context, "resetWeatherReq", false)==false){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context); 
			SharedPreferences.Editor e = prefs.edit();
			e.putInt("numRequests", 0);
			e.commit();
			setBooleanPref(context, "resetWeatherReq", true);
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first", true);
	}

	public static int getAssetVersion(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("assetVersion", 0);
	}
	
	/**
	 * Reads the same "assetVersion" key as getAssetVersion, so both return the same value.
	 */
	public static int getCurrentAssetVersion(Context context){ return getAssetVersion(context); }
	
	public static void updateAssetVersion(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		// Writes the fixed value 9; getAssetVersion returns 0 until this has run once.
		e.putInt("assetVersion", 9);
		e.commit();
	}
	
	public static byte[] getStoredBytes(Context context){
		byte[] result = null;
		SharedPreferences pref = context.getSharedPreferences("d.p2i", 0);
		SecurePreferences ps = new SecurePreferences(pref, new PreferenceCipher(AppUtils.key, context.getPackageName(), AppUtils.getAndroidId(context.getApplicationContext())));
		String strData = ps.getString("p", null);
		// Returns null when nothing is stored under "p" or the Base64 decode throws.
		if(strData!=null){
			try{ result = android.util.Base64.decode(strData, android.util.Base64.DEFAULT); }
			catch(Exception e){}
		}
		return result;
	}
}
