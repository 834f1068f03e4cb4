/*
 * Fetches a share URL for this device from the "/svc/share" service and passes it to the one
 * stored listener. getShareURL saves the listener and posts the device id through the base class's
 * async POST; the base class then calls onRequestSuccess or onRequestError. Both paths hand over a
 * URL, falling back to a fixed store link, and then clear the listener. A second call before the
 * first completes replaces the stored listener.
 */
package com.p2i.statsreporter;

import android.content.Context;
import android.util.Log;
import com.b.network.ServiceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** 
 * Handle device sharing service calls
 */
public class SharingServiceConnection
  extends BaseServiceConnection {
  private static SharingServiceConnection mInstance;
  private OnSharedListener mListener;
  
  protected SharingServiceConnection(Context context) {
    super(context);
    mSvc = "/svc/share";
  }
  
  /**
   * Singleton method 
   * @param context calling context
   */
  public static SharingServiceConnection getInstance(Context context) {
     if (mInstance == null) {
       mInstance = new SharingServiceConnection(context);
     }
    
     return mInstance;
  }
  
  public interface OnSharedListener {
    void onReceivedUrl(String url);
  }
  
  public void getShareURL(Context context, OnSharedListener listener) {
    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);   
    String devId = ServiceUtil.getDeviceId(context);
    
    // The base class appends an "app" pair to this list, so it must stay a mutable list.
    nameValuePairs.add(new BasicNameValuePair("id", devId));       
    
    // Stored in the shared field because the response arrives later through the base class
    // callbacks, not as a return value.
    mListener = listener;
    
    postServiceRequestAsync(nameValuePairs);
  }
  
  /**
   * Called when the http post has been successful  
   * @param response response object
   */
  protected void onRequestSuccess(HttpResponse response) {
    // Fallback URL, kept unless the response body parses below.
    String url = "http://market.android.com/details?id=com.calvalor.impel";
    
    if (response != null) {
      StatusLine status = response.getStatusLine(); 

      if (status != null  && status.getStatusCode() == 200) {
        try {   
          HttpEntity entity = response.getEntity();
          
          BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
          String line;
          String result = "";
          
          // Lines are joined with no separator, so line breaks in the body are dropped before JSON
          // parsing.
          while ((line = in.readLine()) != null) {
            result += line;
          }
          
          in.close();
          
          JSONObject json = new JSONObject(result);
          
          // Expects a body like {"res":{"URL":"..."}}; a missing key or bad JSON throws and leaves
          // the fallback URL.
          url = json.getJSONObject("res").getString("URL");
         
        } catch (Exception e) { 
          Log.e("Error post", String.valueOf(e.getMessage()));
        }
      }
    }

    if (mListener != null)
      mListener.onReceivedUrl(url);
    
    // Cleared so a later response cannot notify the same listener again.
    mListener = null;
  }

  /** 
   * Called when the http post has failed  
   * @param response response object, or null if exception occurred
   * @param code response error code
   */
  protected void onRequestError(HttpResponse response, int code) { 
    // Failures still report the fallback link, so the caller always receives a URL.
    if (mListener != null)
      mListener.onReceivedUrl("http://market.android.com/details?id=com.calvalor.impel");
    
    mListener = null;
  }
  
}
