/*
 * Utility item that only defers to the base class; its tap action does nothing, so it just shows
 * its stored state.
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;

import org.json.JSONObject;

public class ImpelUtilityItem extends UtilityItem {
	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);
	}

	@Override
	public boolean setState(int value) {
		return super.setState(value);
	}

	@Override
	public void handleAction(Context context, int appWidgetId) {}
}
