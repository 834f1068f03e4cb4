/*
 * Lists the update intervals and turns a position in values() into minutes and a localized label.
 * labelAt relies on minutesAt for its minute count.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.R;

public enum UpdateFrequency {

    freq_15_min,
    freq_30_min,
    freq_1_hr,
    freq_2_hr,
    freq_6_hr,
    freq_12_hr,
    freq_24_hr,
    manual_only;

    public static int indexOf(UpdateFrequency freq) {
	int retval = -1;
	
	for (int i = 0; i < UpdateFrequency.values().length; i++) {
	    if (UpdateFrequency.values()[i] == freq) {
		retval = i;
		break;
	    }
	}

	return retval;
    }
    
    public static Integer minutesAt(int index) {
	UpdateFrequency freq = UpdateFrequency.values()[index];
	Integer retval = 60;
	
	// For example, index 3 is freq_2_hr and gives 120, while manual_only falls through to 0. The
	// initial 60 is always overwritten.
	retval = freq == freq_15_min ? 15 : freq == freq_30_min ? 30 : freq == freq_1_hr ? 60
		: freq == freq_2_hr ? 120 : freq == freq_6_hr ? 360
		: freq == freq_12_hr ? 720 : freq == freq_24_hr ? 1440 : 0;
	return retval;
    }
    
    public static String labelAt(Context ctx, int index) {
	UpdateFrequency freq = UpdateFrequency.values()[index];
	// Passing through indexOf gives back the same index, so mins holds the minutes for index.
	// manual_only is checked first because its 0 minutes would otherwise take the under-an-hour
	// branch.
	Integer mins = minutesAt(indexOf(freq));
	String retval = null;
	
	if (freq == manual_only) {
	    retval = ctx.getResources().getString(
		    R.string.manualOnly);
	}
	else if (mins == 60) {
	    retval = ctx.getResources().getString(
		    R.string.updateWeatherEveryHourFrequency);
	}
	else if (mins < 60) {
	    retval = String.format(ctx.getResources().getString(
		    R.string.updateWeatherEvery_n_minFrequency), mins
		    .toString());
	}
	else {
	    // Integer division turns each hourly value into whole hours, so 720 becomes 12.
	    Integer hours = mins / 60;
	    retval = String.format(ctx.getResources().getString(
		    R.string.updateWeatherEvery_n_hrFrequency), hours
		    .toString());
	}
	
	return retval;
    }

}
