package com.calvalor.recast.data.toggle;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;

////////////////////////////////////////////////////////////////////////////////

/**
 * Apply the wifi setting in the background.
 */
final class WifiToggleTask extends AsyncTask<Void, Void, Void> {

    final WifiSetting setting;
    private final WifiManager wifiManager;
    private final ToggleValue request;

    WifiToggleTask (
            final WifiSetting setting_,
            final WifiManager manager, final ToggleValue request_) {

        super ();
        this.setting = setting_;
        this.wifiManager = manager;
        this.request = request_;
    }

    private Void applyWifi () {
        try {
            this.wifiManager.setWifiEnabled (request.value () == WifiManager.WIFI_STATE_ENABLED);
        } catch (final Exception e) {
            // Exception while setting wifi state
        }
        return null;
    }

    @Override
    protected Void doInBackground (final Void... params) {
        return applyWifi ();
    }
}
////////////////////////////////////////////////////////////////////////////////
