package com.p2i.statsreporter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Handles statistics reporting
 */
public class ImpelStatsServiceConnection 
  extends BaseStatsServiceConnection {

  protected String  mFeatures;
  private static ImpelStatsServiceConnection mInstance;
  
  protected ImpelStatsServiceConnection(Context context) {
    super(context);
    mSvc = "/svc/genstats";
  }
  
  /**
   * Singleton method -- calling code MUST call postBasicStats to see whether
   * the call needs to be made or not.
   * @param context calling context
   */
  public static ImpelStatsServiceConnection getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new ImpelStatsServiceConnection(context);
    }
    
    return mInstance;
  }
  
  /**
   * Set available features
   */
  public void setFeatures(String features) {
    mFeatures = features;
  }
  
  /**
   * Post stats to service as form parameters
   * @param json basic json stats (unused)
   */
  public void postStats(JSONObject json) {

    try {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("id", mId));
      
      // Update to the new id if one exists
      String oldId = Util.getCachedId(mContext);
      
      if (oldId != null) {
        nameValuePairs.add(new BasicNameValuePair("oldId", oldId));
      }
          
      nameValuePairs.add(new BasicNameValuePair("devicename", mModel));   
      nameValuePairs.add(new BasicNameValuePair("osversion", mOsVersion));
      nameValuePairs.add(new BasicNameValuePair("lang", mLang));
      nameValuePairs.add(new BasicNameValuePair("carrier", mNetworkName));   
      nameValuePairs.add(new BasicNameValuePair("appversion", mAppVersion));
      nameValuePairs.add(new BasicNameValuePair("screensize", mScreen));
      nameValuePairs.add(new BasicNameValuePair("si", mStoreId));
      nameValuePairs.add(new BasicNameValuePair("features", mFeatures));
      nameValuePairs.add(new BasicNameValuePair("extstats", toString()));   
      
      addExtraValues(nameValuePairs);

      postServiceRequestAsync(nameValuePairs);
    }
    catch (Exception e) {}
  }
  
  /**
   * Default implementation - overridden for extended classes
   * @param nameValuePairs array to dd additional items to
   */
  protected void addExtraValues(List<NameValuePair> nameValuePairs) {    
  }

  /**
   * Called when the http post has been successful  
   * @param response response object
   */
  @Override
  protected void onRequestSuccess(HttpResponse response) {
  }

  /** 
   * Called when the http post has failed  
   * @param response response object, or null if exception occurred
   * @param code response error code
   */
  @Override
  protected void onRequestError(HttpResponse response, int code) {
  }
}
