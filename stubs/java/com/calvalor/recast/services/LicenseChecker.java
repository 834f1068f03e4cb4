// Stand-in for the checker of Google Play's licensing library (not served), under the app's name:
// no licence server can be asked here, so every check is answered with a refusal.
package com.calvalor.recast.services;

import android.content.Context;

import com.calvalor.recast.data.weather.ErrorHandler;
import com.calvalor.recast.support.FeatureFlags;

public class LicenseChecker {
    /** The licensing library's "not licensed" answer. */
    public static final int NOT_LICENSED = 561;

    public LicenseChecker(Context context, FeatureFlags policy, String publicKey) {
    }

    public void check(ErrorHandler callback) {
        callback.onResult(NOT_LICENSED);
    }
}
