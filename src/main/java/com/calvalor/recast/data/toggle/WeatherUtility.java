/*
 * A registry item whose tap opens RecastActivity with the tapped widget's id as an extra; JSON
 * loading is left entirely to the superclass.
 */
package com.calvalor.recast.data.toggle;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.calvalor.recast.RecastActivity;

public final class WeatherUtility extends RegistryItem {

	@Override
	public final void loadFromJson(final Context context, final org.json.JSONObject cind) {
		super.loadFromJson(context, cind);
	}
	
	@Override
    public final boolean handleTap(final Context context, final int widgetId) {
        // Launch the main app
        final Intent intent = new Intent(context, RecastActivity.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // NEW_TASK is needed to start an activity from a non-activity context such as a widget,
        // and CLEAR_TOP removes activities above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
        
        return false;
    }
}
