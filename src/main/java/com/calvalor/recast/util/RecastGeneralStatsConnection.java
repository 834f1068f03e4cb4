/*
 * Posts basic stats through a single shared JSON stats connection, first making sure a store ID is
 * set and the device is registered for GCM push messages. postBasicStats reads the store ID from
 * AppVersion. If it is "none", it builds a FeatureFlags from a LicenseRequest and reads the ID
 * again. It then calls registerDevice and hands off to the superclass.
 */
package com.calvalor.recast.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.calvalor.recast.data.toggle.AppVersion;
import com.calvalor.recast.data.weather.LicenseRequest;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeatureFlags;
import com.p2i.statsreporter.JSONStatsServiceConnection;

import org.json.JSONObject;

public class RecastGeneralStatsConnection extends JSONStatsServiceConnection {
	private static RecastGeneralStatsConnection mInstance;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // GCM sender ID

	public static JSONStatsServiceConnection getInstance(Context context) {
		return getInstance_2(context);
	}
	
	protected RecastGeneralStatsConnection(Context context) {
		super(context);
	}
	
	public static RecastGeneralStatsConnection getInstance_2(Context context) {
		// The instance is created lazily and never replaced, so it keeps the Context from the
		// first call; this check is not synchronized.
		if(mInstance == null) {
			mInstance = new RecastGeneralStatsConnection(context);
		}
		
		return mInstance;
	}
	
	@Override
	public void postBasicStats(JSONObject details, boolean force) {
		mStoreId = AppVersion.getPid();
		if(mStoreId.equals("none")) {
			// Ensure the license has been checked and store ID established
			LicenseRequest obfuscator = new LicenseRequest(AppUtils.key, mContext.getPackageName(), AppUtils.getAndroidId(mContext));
			new FeatureFlags(mContext, obfuscator);
			// The ID is read again after FeatureFlags is built; if it is still "none", stats are
			// posted with that value.
			mStoreId = AppVersion.getPid();
		}
		
		registerDevice();

		super.postBasicStats(details, force);
	}
    
    /**
     * Registers the device with GCM if it has no registration ID yet
     */
    public void registerDevice() {
		// Register for GCM
	    try {
	    	  GCMRegistrar.checkDevice(mContext);
	    	  GCMRegistrar.checkManifest(mContext);
	    	  final String regId = GCMRegistrar.getRegistrationId(mContext);
	    	  // Registration happens only when no ID is stored yet; an exception from any of these
	    	  // checks is logged, so postBasicStats still goes on to post.
	    	  if (regId == null || regId.length() == 0) {
	    		  GCMRegistrar.register(mContext, SENDER_ID);
	    	  } 
    		} catch(Exception e) {
    	  Log.e("Recast Registration Error", String.valueOf(e.getMessage()));
    	}
    }
}
