/*
 * Single shared reporter that extends CastStatsReporter and hooks its reportIfDue. getInstance
 * builds the one instance on first use and sets a flag from a derived key. Each report first sets
 * the store id, adds a "utilid" parameter and, when the device qualifies, asks GCM for a
 * registration, then hands off to the superclass.
 */
package com.calvalor.recast.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.b.network.CastStatsReporter;
import com.calvalor.recast.data.toggle.AppVersion;

public final class PushRegistration extends CastStatsReporter{
	private static PushRegistration instance;
	/**
	 * True sends the constant 21536 as utilid; false sends the FeatureFlags value instead.
	 */
	private boolean useFixedUtilId = true;
	private static boolean enabled = true;
	
	private PushRegistration(Context context){
		super(context);
	}

	/**
	 * Only the first call's context is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static PushRegistration getInstance(Context context){
		if(instance==null){
			instance = new PushRegistration(context);
			AppUtils.deriveKey(context);
			byte[] testKey = AppUtils.getCachedKey();
			// The flag stays true unless both key bytes equal their expected values; the cached
			// key must be at least 33 bytes long or this throws.
			instance.useFixedUtilId = (testKey[16]!=64||testKey[32]!=-22);
		}
		return instance;
	}

	public static boolean isEnabled(){ return enabled; }

	/** Stats are on and the last report is older than the reporting rate. */
	public static boolean isReportingEnabled(){ return enabled && shouldReport(); }

	@Override
	public void reportIfDue(org.json.JSONObject params, boolean full){
		// storeId is inherited; a "none" result is fetched once more before going on.
		storeId = AppVersion.getPid();
		if(storeId.equals("none")){ storeId = AppVersion.getPid(); }
		
		// Any exception while reading the flag or writing params is swallowed, so utilid may be
		// missing from the report.
		try{
			int flagUtilId = FeatureFlags.getUtilId();
			int utilId = 21536;
			if(useFixedUtilId==false){ utilId = flagUtilId; }
			params.put("utilid", utilId);
		}
		catch(Exception e){}
		
		try{
			Context context = this.context;

    		// An API level below 8, a missing com.google.android.gsf package or a failing GCM call
    		// is caught below and logged, and the report still goes ahead.
    		final int sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.FROYO) {
                throw new UnsupportedOperationException(
                        "Device must be at least API Level 8 (instead of " + sdk + ")");
            }

            PackageManager packageManager = context.getPackageManager();

            try {
                packageManager.getPackageInfo("com.google.android.gsf", 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new UnsupportedOperationException(
                        "Device does not have package com.google.android.gsf");
            }

	        com.google.android.gcm.GCMRegistrar.checkDevice(context);
	        
			final String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(context);
	        // Registration is requested only when no registration id is stored yet.
	        if (regId == null || regId.length()==0){
	        	String[] senderIds = { "YOUR_GCM_SENDER_ID" };
	        	com.google.android.gcm.GCMRegistrar.register(context, senderIds);
	        }
		}
		catch(Exception e){ Log.e("Recast Registration Error", String.valueOf(e.getMessage())); }

		// Runs after both try blocks whatever their outcome, with the parameters added above.
		super.reportIfDue(params, full);
	}
}
