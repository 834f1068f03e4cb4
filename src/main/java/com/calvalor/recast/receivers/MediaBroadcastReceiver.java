/*
 * Redraws every widget when storage media is mounted or unmounted, and logs each intent it
 * receives.
 */
package com.calvalor.recast.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvalor.recast.provider.RecastWidgetProvider;
import com.calvalor.recast.support.AppUtils;

public class MediaBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        String action = intent.getAction();
        Log.d("MediaBroadcastReceiver", "intent=" + intent);
        // Only these two storage actions start work. Any other action is logged and otherwise
        // ignored, and both matched actions lead to the same redraw of all widgets.
        if (action.equals("android.intent.action.MEDIA_MOUNTED") || action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
            AppUtils.isDisabled();
            RecastWidgetProvider.updateAllWidgets(context, instance);
        }
    }
}
