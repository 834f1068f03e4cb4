package com.calvalor.recast.data.toggle;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.AsyncTask;

import com.calvalor.recast.provider.RecastWidgetProvider;

////////////////////////////////////////////////////////////////////////////////

/**
 * Toggle the screen lock in the background and refresh the widgets.
 */
final class ScreenLockTask extends AsyncTask<Void, Void, Void> {

    final ScreenLockSetting setting;
    private final Context context;
    private final ToggleValue request;

    ScreenLockTask (
            final ScreenLockSetting setting_, final Context context_,
            final ToggleValue request_) {

        super ();
        this.setting = setting_;
        this.context = context_;
        this.request = request_;
    }

    @Override
    protected Void doInBackground (final Void... params) {

        ScreenLockSetting.setKeyguardLocked (context, request.value ());
        setting.setState (request.value ());
        final AppWidgetManager manager = AppWidgetManager.getInstance (context);
        RecastWidgetProvider.updateWidgetsMatching (context, manager,
                "lockscreen");
        return null;
    }
}
////////////////////////////////////////////////////////////////////////////////
