/*
 * Orders color sets by display name using case-sensitive String.compareTo. A comparison that
 * throws, such as on a null name, is logged and counts as equal.
 */
package com.calvalor.recast.data;

import android.util.Log;

import java.util.Comparator;

public final class ColorSetComparator implements Comparator {

	private static int compareByName(ColorSet paramStyle1, ColorSet paramStyle2) {
		int i = 0;
		try {
			i = paramStyle1.getDisplayName().compareTo(
					paramStyle2.getDisplayName());
		} catch (Exception localException) {
			Log.e("GSMA compare", String.valueOf(localException.getMessage()));
		}
		return i;
	}

	public final int compare(Object paramObject1, Object paramObject2) {
		return compareByName((ColorSet) paramObject1, (ColorSet) paramObject2);
	}
}
