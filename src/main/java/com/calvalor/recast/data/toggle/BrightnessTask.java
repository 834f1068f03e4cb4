package com.calvalor.recast.data.toggle;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;

import com.calvalor.recast.BrightnessActivity;

////////////////////////////////////////////////////////////////////////////////

/**
 * Apply the brightness setting in the background.
 */
final class BrightnessTask extends AsyncTask<Void, Void, Void> {

    final BrightnessSetting setting;
    private final ToggleValue request;
    private final Context context;

    BrightnessTask (
            final BrightnessSetting setting_, final ToggleValue request_,
            final Context context_) {

        super ();
        this.setting = setting_;
        this.request = request_;
        this.context = context_;
    }

    @Override
    protected Void doInBackground (final Void... params) {

        final int requestValue = request.value ();
        if (requestValue == 0) {

            // Set the screen brightness to automatic:
            Settings.System.putInt (context.getContentResolver (),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        } else {

            // Set the manual screen brightness to the requested level:
            Settings.System.putInt (context.getContentResolver (),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            int newlevel = 255;
            if (requestValue == 2) {
                newlevel = 102;
            } else if (requestValue == 1) {
                newlevel = 30;
            }
            Settings.System.putInt (context.getContentResolver (),
                    Settings.System.SCREEN_BRIGHTNESS, newlevel);

            // Open the brightness control activity:
            final Intent intent = new Intent (context,
                    BrightnessActivity.class);
            intent.putExtra ("brightValue", newlevel);
            intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags (Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags (Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags (Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity (intent);
        }

        return null;
    }
}
////////////////////////////////////////////////////////////////////////////////
