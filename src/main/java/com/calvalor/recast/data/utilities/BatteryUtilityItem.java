/*
 * Battery utility that keeps a separate power-state flag beside the base value and opens the power
 * usage screen when tapped.
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.json.JSONObject;

public class BatteryUtilityItem extends UtilityItem {
	/**
	 * -1 means no power state has been recorded yet.
	 */
	private int mPowerState = -1;

	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);
		
		// A value still at -1 after the base initialization is replaced with 75.
		if(getValue() == -1) {
			setState(75);
		}
	}

	public boolean setPowerState(int powerOn) {
		boolean changed = false;
		// Returns true only when the value differs, so a caller can ignore repeated reports of the
		// same state.
		if(mPowerState != powerOn) {
			mPowerState = powerOn;
			changed = true;
		}
		return changed;
	}
	
	public int getPowerState() {
		return mPowerState;
	}
	
	@Override
	public void handleAction(Context context, int appWidgetId) {
		PackageManager packageManager = context.getPackageManager();
		Intent i = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// Starting only when some activity resolves the intent avoids ActivityNotFoundException on
		// devices without that screen.
		ResolveInfo resolveInfo = packageManager.resolveActivity(i, 0);
		if (resolveInfo != null) {
		    context.startActivity(i);
		}
	}
}
