package com.calvalor.recast.data.toggle;

import android.content.ContentResolver;
import android.content.Context;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class SyncSetting extends RegistryItem {

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void init (
            final Context context, final ItemSpec aSpecs) {

        super.init (context, aSpecs);

        readSyncState ();
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Read the master sync flag into the state.
     */
    public final boolean readSyncState () {
        int state = 0;
        try {
            if (ContentResolver.getMasterSyncAutomatically ()) {
                state = 1;
            }
        } catch (final Exception e) {
            // No sync settings available
        }
        return setState (state);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean apply (final Context context, final int flags) {

        final ToggleValue request = getRequest ();
        setPending (request.value ());

        // Update the sync settings:
        final SyncToggleTask task = new SyncToggleTask (this, request);
        task.execute ();

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
