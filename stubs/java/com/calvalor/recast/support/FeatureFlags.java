// Stand-in for the policy of Google Play's licensing library (not served), under the app's name:
// the licence is never granted here, so the app runs as its free version.
package com.calvalor.recast.support;

import android.content.Context;

import com.calvalor.recast.data.weather.LicenseRequest;

public class FeatureFlags {
    /** The utility flags of the free version. */
    private static final int FREE_UTILITIES = 21536;

    public FeatureFlags(Context context, LicenseRequest request) {
    }

    public static boolean isFullVersion() {
        return false;
    }

    public static boolean isFree() {
        return true;
    }

    public static int getVariant() {
        return 0;
    }

    public static int getUtilFlags() {
        return FREE_UTILITIES;
    }

    public static int getUtilId() {
        return FREE_UTILITIES;
    }

    public static boolean shouldShowPromoAtEnd() {
        return false;
    }
}
