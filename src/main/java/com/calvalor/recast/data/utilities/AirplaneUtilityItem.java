/*
 * Reads the system airplane-mode setting into the item's state on initialization. On an action it
 * writes the next state back to that setting and broadcasts the change, or opens the airplane-mode
 * settings screen when the write fails or is refused.
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONObject;

public class AirplaneUtilityItem extends UtilityItem {
	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);

		// Stays 0 if the setting cannot be read, because any exception is swallowed.
		int state = 0;
		
		try {
			state = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON);
		} catch(Exception e){}

		setState(state);
	}

	@Override
	public boolean setState(int value) {
		return super.setState(value);
	}

	@Override
	public void handleAction(Context context, int appWidgetId) {
		UtilityState state = getNextState();
		
		if (state != null) {
			boolean written = false;

			try {
				// A false return or a SecurityException both leave written false, so either case
				// falls through to the settings screen.
				written = Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, state.getValue());

				if (written) {
					Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					i.putExtra("state", state.getValue() == 1);
					context.sendBroadcast(i);
				}
			} catch (SecurityException e) {
				written = false;
			}

			if (!written) {
				Intent settings = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				// NEW_TASK is needed to start an activity from a non-activity context such as a
				// widget.
				settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(settings);
			}
		}
	}
}
