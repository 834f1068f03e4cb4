package com.p2i.statsreporter;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import com.b.network.ServiceUtil;

import java.util.Locale;

import org.json.JSONObject;

/** 
 * Base class for handling statistics reporting
 */
abstract class BaseStatsServiceConnection 
  extends BaseServiceConnection {
  private static String PREFS = "StatsPrefs";
  protected static final long STATS_CALL_INTERVAL = 4 * AlarmManager.INTERVAL_HOUR; /* 4 hrs */
  protected static long  mLastCall = 0;
  protected String  mId;
  protected String  mModel;
  protected String  mOsVersion;
  protected String  mLang;
  protected String  mStoreId;
  protected String  mScreen;
  protected String  mAppVersion;
  protected String  mNetworkName;
  
  protected BaseStatsServiceConnection(Context context) {
    super(context);
    
    // Get cached version of call
    mLastCall = context
                  .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                  .getLong("lastCall",  0);

    mId = ServiceUtil.getDeviceId(context);
    mModel = android.os.Build.MODEL;
    mOsVersion = android.os.Build.VERSION.RELEASE;
    mLang = Locale.getDefault().toString();
    mStoreId = "m";

    // Grab screen dimensions
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    mScreen = String.valueOf(display.getWidth()) + "x" + String.valueOf(display.getHeight());
      
    try {
      // Grab app version
      PackageInfo pkginfo = context.getPackageManager().getPackageInfo(Setup.getAppName(), 0);
      mAppVersion = pkginfo.versionName;
    } catch (Exception e) {
      mAppVersion = "";
    }
        
    // Default until can grab it
    mNetworkName = "";
  }

  
  /**
   * Check whether stats need to be called.
   * @return true for call required
   */
  public static boolean isCallRequired() {
    long now = System.currentTimeMillis();
    
    return ((now - mLastCall) > STATS_CALL_INTERVAL);
  }
    
  /**
   * Set store id -- overridden for local store
   * @param storeId string defining local sote id
   */
  public void setStoreId(String storeId) {
    mStoreId =  storeId;
  }
  
  
  /**
   * Abstract implementation of posting to service
   * @param json basic json stats
   */
  abstract void postStats(JSONObject json);

  /**
   * Post basic statistics to service. Posted stats supplement the basic values provided 
   * <ul>
   * <li>id -- device id hash</li>
   * <li>devicename -- phone model</li>
   * <li>osversion -- os version</li>
   * <li>lang -- current locale</li>
   * <li>carrier -- carrier name</li>
   * <li>appversion -- version of this app</li>
   * <li>screensize -- display XxY dimensions</li>
   * <li>storeid -- current local store id or 'm'</li>
   * </ul>
   *
   * @param json supplemental stats JSON object
   **/
  public void postBasicStats(JSONObject json) {
    postBasicStats(json, false);
  }

  /**
   * Post basic statistics to service. Same as method above but adds force flag 
   * 
   * @param json supplemental stats JSON object
   * @param force flag to force post
   * @see #postBasicStats(JSONObject) 
   **/
  public void postBasicStats(JSONObject json, boolean force) {
    // Make sure guard call interval
    if (!isCallRequired() && !force) return;
    
    // Grab network operator before sending in case change
    try {
      TelephonyManager manager = 
        (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
              
      mNetworkName = manager.getNetworkOperatorName();
      
    } catch(Exception e) {}
    
    try {
      // Update provided json with stats    
      postStats(json);
    
      // Set time when call took place and resave
      mLastCall = System.currentTimeMillis();
    
      // Store the last call time
      SharedPreferences settings =
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putLong("lastCall", mLastCall);
      editor.commit();
    } catch (Exception e) {}
  }
  
}
