/*
 * Two clock formats, with conversions to position and localized name.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.R;

public enum TimeFormat {
	
	format_12hrs, format_24hrs;
	
	/**
	 * Returns -1 only for null.
	 */
	public static int indexOf(TimeFormat instance){
		TimeFormat[] vals = values();
		for(int i=0;i<vals.length;++i){
			if(vals[i] == instance)
				return i;
		}
		return -1;
	}
	
	public static TimeFormat fromIndex(int index){
		return TimeFormat.values()[index];
	}
	
	/**
	 * index must be 0 or 1; other values throw ArrayIndexOutOfBoundsException, as in fromIndex.
	 */
	public static String formatNameAt(Context context, int index){
		TimeFormat accuracy = TimeFormat.values()[index];
		return formatName(context, accuracy);
	}
	

	/**
	 * Anything but format_12hrs, null included, gives the 24-hour string.
	 */
	public static String formatName(Context context, TimeFormat instance){
		if(instance == format_12hrs)
			return context.getResources().getString(R.string.time_12hr_format);
		else
			return context.getResources().getString(R.string.time_24hr_format);
	}
	
}
