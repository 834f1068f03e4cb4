package com.calvalor.recast.data.toggle;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;

////////////////////////////////////////////////////////////////////////////////

/**
 * Apply the blue tooth setting in the background.
 */
final class BluetoothToggleTask extends AsyncTask<Void, Void, Void> {

    final BluetoothSetting setting;

    private final BluetoothAdapter adapter;
    private final ToggleValue request;

    BluetoothToggleTask (
            final BluetoothSetting setting_,
            final BluetoothAdapter adapter_, final ToggleValue request_) {

        super ();
        this.setting = setting_;
        this.adapter = adapter_;
        this.request = request_;
    }

    @Override
    protected Void doInBackground (final Void... params) {
        if (adapter != null) {
            if (request.value () == BluetoothAdapter.STATE_ON) {
                adapter.enable ();
            } else {
                adapter.disable ();
            }
        }
        return null;
    }

}
////////////////////////////////////////////////////////////////////////////////
