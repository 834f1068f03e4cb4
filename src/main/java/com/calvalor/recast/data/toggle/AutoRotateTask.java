package com.calvalor.recast.data.toggle;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.calvalor.recast.provider.RecastWidgetProvider;

////////////////////////////////////////////////////////////////////////////////

/**
 * Apply the auto rotate setting in the background and refresh the widgets.
 */
final class AutoRotateTask extends AsyncTask<Void, Void, Void> {

    final AutoRotateSetting setting;
    private final ToggleValue request;
    private final Context context;

    AutoRotateTask (
            final AutoRotateSetting setting_, final ToggleValue request_,
            final Context context_) {

        super ();
        this.setting = setting_;
        this.request = request_;
        this.context = context_;
    }

    @Override
    protected Void doInBackground (final Void... params) {
        if (request.value () == 0) {
            // Auto rotate be set off.
            // Keep the current display rotation as the user rotation:
            final WindowManager wm =
                    (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay ();
            final int rotation = display.getRotation ();

            Settings.System.putInt (context.getContentResolver (),
                    Settings.System.USER_ROTATION, rotation);
        }

        Settings.System.putInt (context.getContentResolver (),
                Settings.System.ACCELEROMETER_ROTATION, request.value ());
        final AppWidgetManager manager = AppWidgetManager.getInstance (context);
        RecastWidgetProvider.updateWidgetsMatching (context, manager,
                "autorotate");
        return null;
    }
}
////////////////////////////////////////////////////////////////////////////////
