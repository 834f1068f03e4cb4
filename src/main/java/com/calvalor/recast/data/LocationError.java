/*
 * Lists the possible outcomes of resolving the device's current location, with helpers that
 * convert between a value and its position in declaration order.
 */
package com.calvalor.recast.data;

public enum LocationError {
    NONE,
    NO_PROVIDERS,
    GEOCODER_ERROR,
    INVALID_LOCATION_NAME;

    /**
     * Searches the values one by one. A non-null value gives the same number as ordinal(), and
     * null gives -1.
     */
    public static int ordinalOf(LocationError errorType) {
        LocationError[] values = values();
        for (int num = 0; num < values.length; num++) {
            if (values[num] == errorType)
                return num;
        }
        return -1;
    }

    /**
     * Input outside the valid range, such as -1 or 4, falls back to NONE instead of throwing.
     */
    public static LocationError fromOrdinal(int sourceOrdinal) {
        LocationError target;
        LocationError[] values = values();
        if (sourceOrdinal >= 0 && sourceOrdinal < values.length) {
            target = values[sourceOrdinal];
        } else {
            target = NONE;
        }
        return target;
    }
}
