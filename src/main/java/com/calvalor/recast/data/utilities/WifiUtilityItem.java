/*
 * Ties a toggle item to the device's Wi-Fi radio. initialize reads the current WifiManager state
 * into the item, and handleAction switches the radio to the next state on a background thread
 * while the item shows a -1 pending state.
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import org.json.JSONObject;

public class WifiUtilityItem extends UtilityItem
{
    @Override
    public void initialize(Context context, JSONObject jsonData)
    {
    	super.initialize(context, jsonData);
    	
    	// Now get the real setting
        WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if(mgr != null)
        {
        	int state = mgr.getWifiState();
        	this.setState(state);
        }
    }
    
    public boolean setState(int state)
    {
    	// Only the fully disabled and enabled states pass through; transitional or unknown states
    	// become -1, which selects a -1 entry if one was loaded.
    	return super.setState(state == WifiManager.WIFI_STATE_DISABLED || state == WifiManager.WIFI_STATE_ENABLED ? state : -1);
    }
    
    public void handleAction(Context context, int widgetId)
    {
        final WifiManager mgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if(mgr != null)
        {
        	// The target is taken before the pending mark and skips -1 entries, so its value is
        	// one that setWifiEnabled can act on.
        	final UtilityItem.UtilityState state = this.getNextState();
        	// Marks the item as in transition; a later setState call with the radio's actual state
        	// clears this mark.
        	this.setPendingState(-1);
        	
        	new AsyncTask<Void, Void, Void>()
        	{
        		@Override
				protected Void doInBackground(Void... params)
        		{
		            // Use the next state!
		        	mgr.setWifiEnabled(state.getValue() == WifiManager.WIFI_STATE_ENABLED);
		        	
		        	return null;
        		}
        		
        	}.execute();
        }
    }
}
