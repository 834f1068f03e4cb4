/*
 * Defers setupLicenseChecker on the activity to whoever runs this Runnable, carrying the
 * showProgress flag chosen when the Runnable was created.
 */
package com.calvalor.recast;

final class BaseActivityRunnable implements Runnable {
	final BaseFragmentActivity activity;
    private final boolean showProgress;

    BaseActivityRunnable(BaseFragmentActivity basefragmentactivity, boolean flag) {
        activity = basefragmentactivity;
        showProgress = flag;
    }

    @Override
    public final void run() {
        activity.setupLicenseChecker(showProgress);
    }
}
