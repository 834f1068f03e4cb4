package com.calvalor.recast.data.toggle;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class AutoRotateSetting extends RegistryItem {

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void init (
            final Context context, final ItemSpec aSpecs) {

        super.init (context, aSpecs);
        applyAutoRotate (context);
    }

    ////////////////////////////////////////////////////////////////////////////

    public final boolean applyAutoRotate (final Context context) {
        final ContentResolver cResolver = context.getContentResolver ();
        final int szAutoOrient =
                Settings.System.getInt (cResolver,
                        Settings.System.ACCELEROMETER_ROTATION, 0);
        final boolean autoRotate = szAutoOrient != 0;
        return setState (autoRotate ? 1 : 0);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean apply (final Context context, final int flags) {

        // Switch on/off auto-rotate.
        final ToggleValue request = getRequest ();
        setPending (request.value ());

        // Apply the setting in the background:
        final AutoRotateTask autoTask = new AutoRotateTask (this, request,
                context);
        autoTask.execute ();
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
