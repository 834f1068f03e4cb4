package com.calvalor.recast.data.toggle;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class ScreenLockSetting extends RegistryItem {

    // Keep a reference to the keyguard lock:
    private static KeyguardManager.KeyguardLock keyguardLock = null;

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Enable/disable the device's lockscreen
     */
    static void setKeyguardLocked (final Context context, final int locked) {

        final KeyguardManager kgMgr =
                (KeyguardManager) context.getSystemService (Context.KEYGUARD_SERVICE);

        if (locked == 0) {
            if (keyguardLock == null) {
                keyguardLock = kgMgr.newKeyguardLock ("com.calvalor.recast");
                keyguardLock.disableKeyguard ();
            }
        } else {
            if (keyguardLock == null) {
                keyguardLock = kgMgr.newKeyguardLock ("com.calvalor.recast");
            }
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard ();
                keyguardLock = null;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void init (
            final Context context, final ItemSpec aSpecs) {

        super.init (context, aSpecs);

        // Restore the saved lock state:
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences (context);
        final int locked = prefs.getInt ("screenlock", 1);

        super.setState (locked);
        setKeyguardLocked (context, locked);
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
        setPending (request.value ());

        new ScreenLockTask (this, context, request).execute ();
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
