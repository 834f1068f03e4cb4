/*
 * Update-frequency choices whose ordinal positions act as indexes: the helpers convert between
 * constants and indexes, fetch a label from the loctimes string array by that same index, and map
 * an index to minutes, with manual_only giving zero.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.R;

public enum UpdateFrequency2 {
    freq_5_min,
    freq_10_min,
    freq_30_min,
    freq_1_hr,
    freq_6_hr,
    manual_only;

    public static int indexOf(UpdateFrequency2 freq) {
        UpdateFrequency2[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == freq)
                return i;
        }
        // Only reached for null, since every constant matches its own position.
        return -1;
    }

    public static UpdateFrequency2 fromIndex(int freqIndex) {
        // An index outside 0..5 throws ArrayIndexOutOfBoundsException.
        return values()[freqIndex];
    }

    public static String getLabel(Context context, int freqIndex) {
        String label = "";
        String[] loctimes = context.getResources().getStringArray(R.array.loctimes);
        // An index beyond the array, or a null array, leaves the empty label; a negative index
        // still throws.
        if (loctimes != null && loctimes.length > freqIndex) {
            label = loctimes[freqIndex];
        }
        return label;
    }

    public static Integer getMinutes(int UpdateFreq) {
        UpdateFrequency2 freq = values()[UpdateFreq];
        // The default of 1 is never returned, since all six constants are handled; for example,
        // index 3 gives 60.
        Integer minutes = 1;
        if (freq == freq_5_min) {
            minutes = 5;
        } else if (freq == freq_10_min) {
            minutes = 10;
        } else if (freq == freq_30_min) {
            minutes = 30;
        } else if (freq == freq_1_hr) {
            minutes = 60;
        } else if (freq == freq_6_hr) {
            minutes = 360;
        } else if (freq == manual_only) {
            minutes = 0;
        }
        return minutes;
    }
}
