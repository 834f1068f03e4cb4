/*
 * Mirrors the system-wide automatic sync switch as state 1 (on) or 0 (off), and flips it when
 * tapped.
 */
package com.calvalor.recast.data.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public class AutoSyncUtilityItem extends UtilityItem {
	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);

		setCurrentState(context);
	}
	
	public boolean setCurrentState(Context context) {
		int state = 0;

		// If reading the flag throws, the state stays 0 and is shown as off.
		try {
			state = ContentResolver.getMasterSyncAutomatically() ? 1 : 0;
		} catch(Exception e){}

		return setState(state);
	}

	@Override
	public void handleAction(Context context, final int appWidgetId) {
		final UtilityState state = getNextState();
		
        // The pending state is set at once, before the background task writes the system flag.
        setPendingState(state.getValue());

        new AsyncTask<Void, Void, Void>() {
        	protected Void doInBackground(Void... args) {
				ContentResolver.setMasterSyncAutomatically(state.getValue() == 1);
        		return null;
        	}
        }.execute();
	}
}
