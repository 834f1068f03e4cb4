/*
 * Utility whose state is set to 1 on load and whose tap reloads the data of the widget it belongs
 * to.
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;

import com.calvalor.recast.provider.RecastWidgetProvider;

import org.json.JSONObject;

public class RefreshUtilityItem extends UtilityItem {
	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);
		setState(1);
	}

	@Override
	public void handleAction(Context context, final int appWidgetId) {
    	// -1 means there is no widget id, so nothing is refreshed.
    	if(appWidgetId != -1)
    		RecastWidgetProvider.refreshData(context, appWidgetId);
	}
}
