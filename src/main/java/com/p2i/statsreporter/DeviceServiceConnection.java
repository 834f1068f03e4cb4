package com.p2i.statsreporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import com.b.network.ServiceUtil;

import org.apache.http.HttpResponse;

/** 
 * Implementation of device specific call service
 */
public class DeviceServiceConnection
  extends BaseServiceConnection {
 
  /**
   * mSvc is not set here, so posts from this class send nothing and the empty callbacks below
   * never run.
   */
  protected DeviceServiceConnection(Context context) {
    super(context);
  }
  
  /**
   * Check whether device is already registered for messaging
   * @param context context of calling class
   */
  private static void registerDeviceForMessaging(Context context) {
    try {
      SharedPreferences prefs = ServiceUtil.getPreferences(context);
      
      // Determine if already registered
      String regId = prefs.getString("deviceRegistrationID", null);
      
      if (regId != null && regId.length() != 0)
        return;
    } catch (Exception e) {
      // String.valueOf turns a null exception message into "null", so the log call always gets a
      // string.
      Log.w("DeviceServiceConnection", String.valueOf(e.getMessage()));
    }
  }

  
  /**
   * Handled success event from call
   * @param response http response object
   */
  protected void onRequestSuccess(HttpResponse response) {
  }

  /** 
   * Called when the http post has failed  
   * @param response response object, or null if exception occurred
   * @param code response error code
   */
  protected void onRequestError(HttpResponse response, int code) {
    
  }
}
