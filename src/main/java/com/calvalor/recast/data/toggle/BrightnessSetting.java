package com.calvalor.recast.data.toggle;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class BrightnessSetting extends RegistryItem {

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void init (
            final Context context, final ItemSpec aSpecs) {

        super.init (context, aSpecs);
        applyBrightness (context);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean setState (final int state_) {
        return super.setState (state_);
    }

    ////////////////////////////////////////////////////////////////////////////

    public final boolean applyBrightness (final Context context) {
        final int state = brightnessLevel (context);
        return super.setState (state);
    }

    ////////////////////////////////////////////////////////////////////////////

    private static int brightnessLevel (
            final Context context) {

        int screenBrightness = 0;
        final ContentResolver cResolver = context.getContentResolver ();
        try {

            screenBrightness =
                    Settings.System.getInt (cResolver,
                            Settings.System.SCREEN_BRIGHTNESS);

            final int mode =
                    Settings.System.getInt (cResolver,
                            Settings.System.SCREEN_BRIGHTNESS_MODE);

            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                screenBrightness = 0;
            } else if (screenBrightness >= 204) {
                screenBrightness = 3;
            } else if (screenBrightness >= 76) {
                screenBrightness = 2;
            } else {
                screenBrightness = 1;
            }

        } catch (final Exception e) {
            // No brightness settings available
            screenBrightness = 0;
        }
        return screenBrightness;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean apply (final Context context, final int flags) {

        // Update the brightness settings:
        final ToggleValue request = getRequest ();
        setPending (request.value ());

        // Apply the level in the background:
        final BrightnessTask brightnessTask = new BrightnessTask (this,
                request, context);
        brightnessTask.execute ();

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
