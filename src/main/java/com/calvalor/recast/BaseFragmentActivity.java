package com.calvalor.recast;

import android.app.ActionBar;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeatureFlags;

/**
 * Base of the app's activities: the action bar and the licence check.
 */
public class BaseFragmentActivity extends FragmentActivity {
	private static boolean licenseChecked = false;

	private final Handler licenseHandler = new Handler();
	private LicenseCheckTask licenseTask = null;

	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	protected int getWidgetId() {
		return -1;
	}

	protected boolean isFeatureEnabled() {
		return FeatureFlags.isFullVersion();
	}

	/**
	 * Starts the licence check unless one has answered or is running.
	 * @return true when a check was started; setupLicenseChecker follows its answer
	 */
	protected boolean checkLicense() {
		if (licenseChecked || licenseTask != null)
			return false;
		startLoadTask();
		return true;
	}

	protected void startLoadTask() {
		if (licenseTask == null) {
			licenseTask = new LicenseCheckTask(getApplicationContext(), new BaseActivityLicenseCallback(this, (byte) 0));
			licenseTask.execute();
		}
	}

	/** Called from the licence check's thread; a retry answer leaves the licence unchecked. */
	void onLicenseResult(boolean licensed, boolean retry) {
		licenseChecked = !retry;
		if (licensed)
			AppUtils.initialize();
		licenseHandler.post(new BaseActivityRunnable(this, licensed));
	}

	protected void setupLicenseChecker(boolean licenseValid) {
		invalidateOptionsMenu();
	}

	void clearLicenseTask() {
		licenseTask = null;
	}
}
