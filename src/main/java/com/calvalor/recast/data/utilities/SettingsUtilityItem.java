/*
 * Utility whose state is set to 1 on load and whose tap opens the widget editor for its widget.
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;
import android.content.Intent;

import com.calvalor.recast.settings.EditWidgetActivity;

import org.json.JSONObject;

public class SettingsUtilityItem extends UtilityItem {
	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);
    	setState(1);
	}

	@Override
	public void handleAction(Context context, int appWidgetId) {
    	// -1 means there is no widget, so nothing opens.
    	if(appWidgetId != -1) {
        	Intent intent = new Intent(context, EditWidgetActivity.class);
    		intent.putExtra("widgetId", appWidgetId);
            // CLEAR_TASK together with NEW_TASK clears any existing task for the editor, so it
            // starts fresh for the id passed under "widgetId".
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        	context.startActivity(intent);
    	}
	}
}
