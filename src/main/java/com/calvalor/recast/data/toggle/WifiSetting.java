package com.calvalor.recast.data.toggle;

import android.content.Context;
import android.net.wifi.WifiManager;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class WifiSetting extends RegistryItem {

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void init (
            final Context context, final ItemSpec aSpecs) {

        super.init (context, aSpecs);
        try {

            final WifiManager manager =
                    (WifiManager) context.getSystemService (Context.WIFI_SERVICE);
            if (manager != null) {
                setState (manager.getWifiState ());
            }

        } catch (final Exception e) {
            // No WIFI present on the hardware
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean setState (final int state_) {
        int newState = state_;
        if ((state_ != WifiManager.WIFI_STATE_ENABLED)
                && (state_ != WifiManager.WIFI_STATE_DISABLED)) {
            newState = -1;
        }
        return super.setState (newState);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean apply (final Context context, final int flags) {

        // Enable/disable the wifi hardware:
        final WifiManager manager =
                (WifiManager) context.getSystemService (Context.WIFI_SERVICE);
        if (manager != null) {

            final ToggleValue request = getRequest ();
            setPending (-1);

            final WifiToggleTask task = new WifiToggleTask (this, manager,
                    request);
            task.execute ();
        }
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
