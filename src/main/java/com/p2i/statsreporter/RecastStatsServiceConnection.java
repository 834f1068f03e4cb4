package com.p2i.statsreporter;

import android.content.Context;
import com.b.network.ServiceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *  Handle RecastBox specific services.
 */
public class RecastStatsServiceConnection 
  extends BaseServiceConnection {
  private static RecastStatsServiceConnection mInstance;
  private RecastRegisterListener mRegisterListener;
  
  /**
   * Singleton method 
   * @param context calling context
   */
  public static RecastStatsServiceConnection getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new RecastStatsServiceConnection(context);
    }
    
    return mInstance;
  }
  
  
  // Singleton
  protected RecastStatsServiceConnection(Context context) {
    super(context);
  }
  
  /**
   * Handle download of an asset
   * @param context calling context
   * @param asset asset id
   * @param typeId asset type
   */
  public void postDownloadAsset(Context context, String asset, String typeId) {
    try {
      mSvc = "/svc/dlassetstats";
      
      // post to general stats using download service
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);   
      String devId = ServiceUtil.getDeviceId(context);
        
      nameValuePairs.add(new BasicNameValuePair("deviceid", devId));
      nameValuePairs.add(new BasicNameValuePair("assetid", asset));
      nameValuePairs.add(new BasicNameValuePair("assettype", typeId));

      postServiceRequestAsync(nameValuePairs);
    } catch (Exception e) {}
  }
  
  /**
   * Interface for handling stats service registration events
   */
  public interface RecastRegisterListener {
    void onRegistrationResult(int result);
  }
  
  public void registerDevice(Context context, String regId, 
    String typeId, String storeId, RecastRegisterListener listener) {
    
    // each registration posts on its own connection, so that its answer reaches its own listener
    RecastStatsServiceConnection connection = new RecastStatsServiceConnection(context);
    connection.mRegisterListener = listener;
    connection.mSvc = "/svc/rcastreg";
    
    try {
      // post to registration service
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);   
      String devId = ServiceUtil.getDeviceId(context);
        
      nameValuePairs.add(new BasicNameValuePair("deviceId", devId));
      nameValuePairs.add(new BasicNameValuePair("regId", regId));
      nameValuePairs.add(new BasicNameValuePair("rtype", typeId));
      nameValuePairs.add(new BasicNameValuePair("store", storeId));

      connection.postServiceRequestAsync(nameValuePairs);
    } catch (Exception e) {}
  }
  
  /**
   * Handled success event from call
   * @param response http response object
   */
  protected void onRequestSuccess(HttpResponse response) {
    if (mRegisterListener != null)
      mRegisterListener.onRegistrationResult(0);
    
    mRegisterListener = null;
  }

  /** 
   * Called when the http post has failed  
   * @param response response object, or null if exception occurred
   * @param code response error code
   */
  protected void onRequestError(HttpResponse response, int code) {
    if (mRegisterListener != null)
      mRegisterListener.onRegistrationResult(1);
    
    mRegisterListener = null;    
  }
}
