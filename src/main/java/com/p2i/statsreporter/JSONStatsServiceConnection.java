package com.p2i.statsreporter;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/** 
 * Rebroadcast stats reporting
 */
public class JSONStatsServiceConnection 
  extends BaseStatsServiceConnection {
  private static JSONStatsServiceConnection mInstance;
   
  protected JSONStatsServiceConnection(Context context) {
    super(context);
    mSvc = "/svc/rcaststats";
  }

  /**
   * Singleton method
   * @param context calling context
   */
  public static JSONStatsServiceConnection getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new JSONStatsServiceConnection(context);
    }
    
    return mInstance;
  }
    
  
  /**
   * Implementation to post to service
   * @param json basic json stats
   */
  public void postStats(JSONObject json) {
    try {
    json.put("id", mId);
    json.put("devicename", mModel);   
    json.put("osversion", mOsVersion);
    json.put("lang", mLang);
    json.put("carrier", mNetworkName);   
    json.put("appversion", mAppVersion);
    json.put("screensize", mScreen);
    json.put("storeid", mStoreId);

    postServiceRequestAsync(json);
    } catch (Exception e) {}
   }

  /**
   * Called when the http post has been successful  
   * @param response response object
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
