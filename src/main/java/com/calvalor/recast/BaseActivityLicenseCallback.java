/*
 * Forwards license-check outcomes to the activity's onLicenseResult as two booleans: onSuccess
 * passes (true, false), onResult passes (false, code == 291), and onError passes (false, false).
 */
package com.calvalor.recast;

import com.calvalor.recast.data.weather.ErrorHandler;

final class BaseActivityLicenseCallback implements ErrorHandler {
    final BaseFragmentActivity activity;

    private BaseActivityLicenseCallback(BaseFragmentActivity basefragmentactivity) {
        activity = basefragmentactivity;
    }

    BaseActivityLicenseCallback(BaseFragmentActivity basefragmentactivity, byte byte0) {
        this(basefragmentactivity);
    }

    @Override
    public final void onSuccess() {
        // Each callback is dropped if the activity is already finishing, so a late result never
        // reaches an activity that is closing.
        if (!activity.isFinishing()) activity.onLicenseResult(true, false);
    }

    @Override
    public final void onResult(int i) {
        if (!activity.isFinishing()) activity.onLicenseResult(false, i == 291);
    }

    @Override
    public final void onError(int i) {
        if (!activity.isFinishing()) activity.onLicenseResult(false, false);
    }
}
