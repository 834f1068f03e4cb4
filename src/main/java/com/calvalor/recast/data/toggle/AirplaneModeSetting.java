package com.calvalor.recast.data.toggle;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class AirplaneModeSetting extends RegistryItem {

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void init (
            final Context context, final ItemSpec aSpecs) {

        super.init (context, aSpecs);

        int state = 0;
        try {
            state = Settings.System.getInt (context.getContentResolver (),
                    Settings.System.AIRPLANE_MODE_ON);
        } catch (final Exception e) {
            // No airplane setting
        }
        super.setState (state);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean setState (final int state_) {
        return super.setState (state_);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean apply (final Context context, final int flags) {

        final ToggleValue request = getRequest ();
        if (request != null) {

            boolean written = false;
            try {
                written = Settings.System.putInt (context.getContentResolver (),
                        Settings.System.AIRPLANE_MODE_ON, request.value ());
                if (written) {
                    final Intent intent =
                            new Intent ("android.intent.action.AIRPLANE_MODE");
                    intent.putExtra ("state", request.value () == 1);
                    context.sendBroadcast (intent);
                }
            } catch (final SecurityException e) {
                written = false;
            }
            if (!written) {
                final Intent settings = new Intent (Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                settings.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity (settings);
            }
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
