/*
 * Sends error reports as JSON objects holding the device id, a condition key, a value and an error
 * text. One shared instance is made on the first getInstance call; later calls return it and
 * ignore their arguments. Each post goes through the inherited asynchronous request, and both
 * result callbacks do nothing.
 */
package com.p2i.statsreporter;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle posts of error messages to the service
*/
public class ErrorServiceConnection
  extends BaseServiceConnection {

  /**
   * Condition keys for the condition argument of postError.
   */
  public static final String LICENSE_ERROR_CONDITION = "licenseErrorCondition";
  public static final String OUT_OF_MEMORY_ERROR_CONDITION = "outOfMemoryErrorCondition";
  public static final String IMAGE_FILE_ERROR_CONDITION = "imageFileErrorCondition";
  public static final String GEOCODER_CONDITION = "geoCoderCondition";
  public static final String LOCATION_CONDITION = "locationCondition";
  public static final String WEATHER_CONDITION = "weatherCondition";


  private static ErrorServiceConnection mInstance;
  private String mDeviceId;

  protected ErrorServiceConnection(Context context, String deviceId) {
    super(context);
    // Sets the inherited service path after the base constructor has run.
    mSvc = "/svc/errpost";
    mDeviceId = deviceId;
  }

  public static ErrorServiceConnection getInstance(Context context, String deviceId) {
    if (mInstance == null) {
      mInstance = new ErrorServiceConnection(context, deviceId);
    }

    return mInstance;
  }


  public void postError(String condition, String value, String error) {
    JSONObject jsReq = new JSONObject();

    try {
      jsReq.put("id", mDeviceId);
      jsReq.put("condition", condition);
      jsReq.put("value", value);
      jsReq.put("error", error);

      // If any put throws, nothing is posted and the failure is dropped silently.
      postServiceRequestAsync(jsReq);

    } catch (JSONException e) {
      // Suppress errors
    }
  }

  /**
   * default no-ops
   **/
  @Override
  protected void onRequestSuccess(HttpResponse response) {

  }

  @Override
  protected void onRequestError(HttpResponse response, int code) {
  }
}
