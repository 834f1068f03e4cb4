package com.p2i.statsreporter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import com.b.network.ServiceUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Base class for handling web service connections
 */
public abstract class BaseServiceConnection {
  protected static final String TAG = "ServiceConnection";
  
  protected final Context mContext;
  protected String mSvc = null;
  protected AsyncTask<HttpPost, Void, HttpResponse> mNetTask;
  
  protected BaseServiceConnection(Context context) {
    // The application context is kept because subclasses hold instances in static singletons,
    // which would otherwise keep the calling Activity alive.
    mContext = context.getApplicationContext();
  }
  
  /**
   * Handle post service request with JSONObject parameters. 
   * @param parameters parameters to post to service
   */
  protected void postServiceRequestAsync(JSONObject parameters) {
    try {
      postServiceRequestAsync(new StringEntity(parameters.toString(), "UTF-8"), null);
    } catch (java.nio.charset.UnsupportedCharsetException e) {
      // Not going to happen since we've explicitly stated UTF-8
    }
  }
  
  /**
   * Handle post service request with array of parameters.  
   * @param parameters parameters to post to service
   */
  protected void postServiceRequestAsync(List<NameValuePair> parameters) {
    // This adds "app" to the caller's own list, so the list must be mutable and comes back one
    // entry longer.
    parameters.add(new BasicNameValuePair("app", Setup.getAppName()));
    
    try {
      postServiceRequestAsync(new UrlEncodedFormEntity(parameters), null);
    } catch (UnsupportedEncodingException e) {
    }
  }
  
  /**
   * Set the appropriate parameters and make the service call.
   * @param data entity to be posted
   * @param params parameters to be posted to service
   */ 
  protected void postServiceRequestAsync(HttpEntity data, HttpParams params) {
    // With a null or empty service path nothing is posted and neither callback fires.
    if (mSvc != null && mSvc.length() != 0) {
      String url = 
        ServiceUtil.getBaseUrl(mContext);
      
      HttpPost  httppost    = new HttpPost(url + mSvc);
      HttpClient httpclient = null;

      httppost.setEntity(data);
      
      if (params != null) {
        httpclient = new DefaultHttpClient(params);
      } else {
        httpclient = new DefaultHttpClient();
      }
      
      final HttpClient client = httpclient;
      
      try {

        AsyncTask<HttpPost, Void, HttpResponse> netTask = new AsyncTask<HttpPost, Void, HttpResponse>() {
          @Override
          protected HttpResponse doInBackground(HttpPost... posts) {
            HttpResponse resp = null;
            boolean error = false;
        
            try {
              resp = client.execute(posts[0]);
              // The body is buffered here, off the main thread, so the callbacks in onPostExecute
              // can read it without network I/O.
              if (resp.getEntity() != null) resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
            } catch (ClientProtocolException e)  {
              Log.e(TAG, "Protocol failure: " + e.getMessage());
              error = true;
            } catch (IOException e) {
              Log.e(TAG, "I/O Error: " + e.getMessage());
              error = true;
            } catch (Exception e) {
              Log.e(TAG, "General failure: " + e.getMessage());
              error = true;
            }

            // Clear out response in the event of an error
            if (error) resp = null;
      
            return resp;
          }

          @Override
          protected void onPostExecute(HttpResponse response) {
            // Default response code
            int code = -1;
            
            if (response != null) {
              StatusLine status = response.getStatusLine();
                
              if (status != null) {
                code = status.getStatusCode();
                
                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // goes to onRequestError.
                if (code == 200) {
                  onRequestSuccess(response);
                  return;
                }
              }
            }
            
            onRequestError(response, code);
          }
        };
          
        netTask.execute(httppost);
      } catch (Exception e) {
        // A failure while creating or starting the task is reported as a null response with code
        // -1.
        onRequestError(null, -1);
      }
    }
  }
  
  /** 
   * Called when the http post has been successful  
   * @param response response object
   */
  protected abstract void onRequestSuccess(HttpResponse response);

  /** 
   * Called when the http post has failed  
   * @param response response object, or null if exception occurred
   * @param code response error code
   */
  protected abstract void onRequestError(HttpResponse response, int code);
  
}
