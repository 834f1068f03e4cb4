/*
 * Lets a tap turn the lock screen off or back on through a keyguard lock. The starting state comes
 * from the "screenlock" preference, with 1 (locked) as the default, and is applied to the keyguard
 * at once. Each tap applies the next state on a background thread, records it, and asks the widget
 * provider to update the "lockscreen" utility.
 */
package com.calvalor.recast.data.utilities;

import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.calvalor.recast.provider.RecastWidgetProvider;

import org.json.JSONObject;

public class ScreenLockUtilityItem extends UtilityItem {
	// Used to temporarily disable the lock screen if user enables that option
	private static KeyguardManager.KeyguardLock mKeyLock;

	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	int state = settings.getInt("screenlock", 1);
		setState(state);

		setKeyLock(context, state);
	}

	@Override
	public boolean setState(int value) {
		return super.setState(value);
	}

	private void setKeyLock(Context context, int state) {
		KeyguardManager mgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		
        if(state == 0) {
			// The null check stops a second lock from being created while one is already holding
			// the keyguard off.
			if(mKeyLock == null) {
				mKeyLock = mgr.newKeyguardLock("com.calvalor.recast");
				mKeyLock.disableKeyguard();
			}
        }
        else {
			// When no lock is held, a new one is created only to re-enable the keyguard and is
			// then dropped. This also covers a new process, where the static field starts out
			// null.
			if(mKeyLock == null)
				mKeyLock = mgr.newKeyguardLock("com.calvalor.recast");
			
			if(mKeyLock != null) {
				mKeyLock.reenableKeyguard();
				mKeyLock = null;
			}
        }
	}
	
	@Override
	public void handleAction(final Context context, final int appWidgetId) {
		final UtilityState state = getNextState();

		setPendingState(state.getValue());

        new AsyncTask<Void, Void, Void>() {
        	protected Void doInBackground(Void... args) {
				setKeyLock(context, state.getValue());
        		// The state is set after the keyguard change, and the widget update follows so
        		// that it shows the new state.
        		setState(state.getValue());
    			RecastWidgetProvider.updateAppWidgetUtility(context, AppWidgetManager.getInstance(context), "lockscreen");
        		return null;
        	}
        }.execute();
	}
}
