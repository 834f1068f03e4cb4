/*
 * Tracks the Bluetooth adapter as STATE_ON, STATE_OFF or -1, and on a tap enables or disables it
 * on a background thread.
 */
package com.calvalor.recast.data.utilities;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

public class BluetoothUtilityItem extends UtilityItem {

	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);

		try {
			BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
			// Devices without Bluetooth return a null adapter, and the state is then left as
			// loaded.
			if (bt != null) {
				int state = bt.getState();
				setState(state);
			}
		} catch(Exception e){}
	}

	@Override
	public boolean setState(int value) {
		// Any other adapter state, such as turning on or turning off, is stored as -1.
		return super.setState((value == BluetoothAdapter.STATE_ON || value == BluetoothAdapter.STATE_OFF) ? value : -1);
	}

	@Override
	public void handleAction(Context context, int appWidgetId) {
		final UtilityState state = getNextState();
		final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		
        // -1 is stored as the pending state instead of the target state while the adapter
        // switches.
        setPendingState(-1);

        // Do actual work in an AsyncTask thread so we don't block the UI thread
        new AsyncTask<Void, Void, Void>() {
        	protected Void doInBackground(Void... args) {
		        if (bt != null) {
		        	// Any next state other than STATE_ON disables the adapter.
		        	if(state.getValue() == BluetoothAdapter.STATE_ON) {
		        		bt.enable();
		        	}
		        	else {
		        		bt.disable();
		        	}
		        }
        		return null;
        	}
        }.execute();
	}
}
