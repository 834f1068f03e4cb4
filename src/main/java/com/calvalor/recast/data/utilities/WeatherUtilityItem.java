/*
 * Opens RecastActivity for the widget the action came from instead of changing a setting; the
 * state handling and JSON loading come from the base class.
 */
package com.calvalor.recast.data.utilities;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.calvalor.recast.RecastActivity;

import org.json.JSONObject;

public class WeatherUtilityItem extends UtilityItem
{
    @Override
    public void initialize(Context context, JSONObject jsonData)
    {
    	super.initialize(context, jsonData);
    }
    
    public void handleAction(Context context, int widgetId)
    {
        Intent intent = new Intent(context, RecastActivity.class);
        
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP brings back
		// an open RecastActivity instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        context.startActivity(intent);
    }
}
