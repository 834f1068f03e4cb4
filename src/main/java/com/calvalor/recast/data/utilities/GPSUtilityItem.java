/*
 * Shows whether the GPS provider is enabled as 1 or 0. A tap hands control to the system instead
 * of changing the setting here.
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

public class GPSUtilityItem extends UtilityItem {

	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);

		setState(getGPSState(context));
	}

	public int getGPSState(Context context) {
		boolean on = android.provider.Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
		return on ? 1 : 0;
	}
	
	@Override
	public boolean setState(int value) {
		return super.setState(value);
	}

	@Override
	public void handleAction(Context context, int appWidgetId) {
		// From API level 9 the location settings screen is opened for the user; earlier versions
		// get a broadcast aimed at the system settings widget provider. No pending state is set in
		// either case.
		if (Build.VERSION.SDK_INT >= 9) {
			Intent dialogIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(dialogIntent);
		} else {
			Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			context.sendBroadcast(poke);
		}
	}
}
