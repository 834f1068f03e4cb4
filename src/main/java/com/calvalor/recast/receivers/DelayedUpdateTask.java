/*
 * Runnable that redraws the visible widgets at once, then refreshes all data when the network is
 * connected or calls setUpdateWidget with true when it is not.
 */
package com.calvalor.recast.receivers;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.calvalor.recast.provider.RecastWidgetProvider;
import com.calvalor.recast.support.AppUtils;

final class DelayedUpdateTask implements Runnable {
    final RecastBroadcastReceiver receiver;
    private final Context context;
    private final AppWidgetManager manager;

    DelayedUpdateTask(RecastBroadcastReceiver recastBroadcastReceiver, Context context, AppWidgetManager appWidgetManager) {
        this.receiver = recastBroadcastReceiver;
        this.context = context;
        this.manager = appWidgetManager;
    }

    @Override
    public final void run() {
        RecastWidgetProvider.updateVisibleWidgets(this.context, this.manager);
        // The redraw does not depend on connectivity, so it runs before the check and happens
        // either way.
        if (AppUtils.isNetworkConnected(this.context)) {
            RecastBroadcastReceiver.refreshAll(this.context, false, false);
        } else {
            RecastBroadcastReceiver.setUpdateWidget(this.context, true);
        }
    }
}
