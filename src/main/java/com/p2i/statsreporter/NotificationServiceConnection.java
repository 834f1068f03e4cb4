package com.p2i.statsreporter;

import android.content.Context;
import android.util.Log;
import com.b.network.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 
 * Handle posting of device notifications to service
 */
public class NotificationServiceConnection
  extends BaseServiceConnection {
  private static NotificationServiceConnection mInstance;
  
  protected NotificationServiceConnection(Context context) {
    super(context);
    mSvc = "/svc/receipt";
  }
  
  /**
   * Singleton method 
   * @param context calling context
   */
  public static NotificationServiceConnection getInstance(Context context) {
     if (mInstance == null) {
       // Only the context from the first call is used; contexts passed on later calls are ignored.
       mInstance = new NotificationServiceConnection(context);
     }
    
     return mInstance;
  } 
 
  public void sendReturnReceipt(Context context, JSONObject notification) {
    if (notification != null) {
      // -1 marks a missing or non-numeric "id". In that case no receipt is sent, and a real id of
      // -1 is skipped as well.
      long id = -1;
      
      try {
        id = notification.getLong("id");
      } catch (Exception e) {
        // Ignore error
        Log.w("Notification", String.valueOf(e.getMessage()));
      }
      
      if (id != -1) {
        // The base class appends "app", so this list ends up with three entries.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);   
        // The device id is read through the context passed in, not the stored application context.
        String devId = ServiceUtil.getDeviceId(context);
        
        nameValuePairs.add(new BasicNameValuePair("id", Long.toString(id)));       
        nameValuePairs.add(new BasicNameValuePair("deviceid", devId));       
        
        postServiceRequestAsync(nameValuePairs);
      }
    }
  }
 
  /**
   * Handled success event from call
   * @param response http response object
   */
  protected void onRequestSuccess(HttpResponse response) {}

  /** 
   * Called when the http post has failed  
   * @param response response object, or null if exception occurred
   * @param code response error code
   */
  protected void onRequestError(HttpResponse response, int code) {}
}
