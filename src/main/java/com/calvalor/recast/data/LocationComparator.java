/*
 * Orders location records by their stored list index so a list sorts into display order. Ties
 * count as equal, and so does any exception thrown while the indices are read.
 */
package com.calvalor.recast.data;

import android.util.Log;

import java.util.Comparator;

final class LocationComparator implements Comparator {
    private LocationComparator() {
    }

    /**
     * The no-argument constructor is private, so the repository creates sorters through this
     * constructor, passing a byte that is ignored.
     */
    LocationComparator(byte b) {
        this();
    }

    private static int compareByIndex(LocationInfo l1, LocationInfo r1) {
        int compareValue = 0;
        try {
            if (l1.getLocIndex() < r1.getLocIndex()) {
                compareValue = -1;
            } else if (l1.getLocIndex() > r1.getLocIndex()) {
                compareValue = 1;
            }
            return compareValue;
        } catch (Exception e) {
            Log.e("LocationComparator compare", String.valueOf(e.getMessage()));
            compareValue = 0;
        }
        return compareValue;
    }

    @Override
    public final int compare(Object o, Object t1) {
        return compareByIndex((LocationInfo) o, (LocationInfo) t1);
    }
}
