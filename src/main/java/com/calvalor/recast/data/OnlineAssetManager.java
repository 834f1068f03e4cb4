/*
 * Posts asset requests to one fixed service path and hands the response to a background
 * AssetFetchTask. Callers get the shared instance, then call loadTemplates or loadAssets, and each
 * builds a fresh parameter list holding a type entry. postRequest adds version, app version and
 * util entries, form-encodes them and starts the task with the caller's listener. Two request
 * values depend on bytes of the key cached by AppUtils: legacyUtil is fixed once when the instance
 * is created, and the ver value is worked out again on each request. The ServicePoster callbacks
 * do nothing here.
 */
package com.calvalor.recast.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.calvalor.recast.data.toggle.AppVersion;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeatureFlags;
import com.b.network.ServicePoster;
import com.b.network.ServiceUtil;

/**
 * Provides access to assets that are loaded from the online service.
 */
public final class OnlineAssetManager extends ServicePoster {
    
    // Members / Instance Data -------------------------------------------------
    
    private static OnlineAssetManager instance = null;   // singleton
    
    /**
     * Set once in getInstance. When true, the util parameter is the constant 21536; otherwise it
     * carries the flags from FeatureFlags.
     */
    public boolean legacyUtil = true;
    
    // Singleton -------------------------------------------------------------
    
    /**
     * Returns the single shared instance of the OnlineAssetManager
     * @param context The application context
     * @return The shared OnlineAssetManager instance
     */
    public synchronized static OnlineAssetManager getInstance(Context context) { 
        if (instance == null) {
            instance = new OnlineAssetManager(context);
            
            // deriveKey runs before getCachedKey is read. legacyUtil ends up false only when both
            // compared bytes equal their fixed values.
            AppUtils.deriveKey(context);
            byte[] util = AppUtils.getCachedKey();
            instance.legacyUtil = (util[12] != 20 || util[6] != -52);
        }
        
        return instance;
    }
    
    /**
     * Private constructor for singleton pattern.
     * @param context A context associated with the manager.
     */
    private OnlineAssetManager(Context context) {
        super(context);
        // path and context come from ServicePoster. postRequest sends nothing when path is null or
        // empty.
        this.path = "/svc/recastexassets";
    }

    // Private ---------------------------------------------------------------
    
    private void postRequest(List<NameValuePair> params, String type, AssetListener listener) {
        byte[] secure = AppUtils.getCachedKey();
        boolean useSecure = (secure[8] != -119 || secure[38] != -48);
        
        // With null params or an empty path, nothing is sent and the listener is never called.
        if ((this.path != null && this.path.length() != 0) && params != null) {
            String baseUrl = ServiceUtil.getBaseUrl(this.context);
            
            // ver is 9 only when all four compared key bytes equal their fixed values, and a
            // mismatch in any one of them gives 5.
            int assetVer = (useSecure || secure[20] != -37 || secure[28] != 58) ? 5 : 9;
            // These entries are appended to the caller's list, which is why each public method
            // builds a new list for every call.
            params.add(new BasicNameValuePair("ver", Integer.toString(assetVer)));
            params.add(new BasicNameValuePair("appver", AppVersion.getVersionString()));
            params.add(new BasicNameValuePair("util", Integer.toString(this.legacyUtil ? 21536 : FeatureFlags.getUtilFlags())));
            
            String uri = baseUrl + this.path;
            
            HttpPost httpFetchRequest = new HttpPost(uri);
            
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                // UrlEncodedFormEntity can throw for an unsupported encoding. That exception, or a
                // failure to start the task, is swallowed below, and the listener hears nothing
                // from this call.
                httpFetchRequest.setEntity(new UrlEncodedFormEntity(params));
                
                // Execute the background task to download the assets
                new AssetFetchTask(this, httpClient, type, listener).execute(new HttpPost[] { httpFetchRequest });
            } catch (Exception e) {
                // Nothing            
            }
            
        }
    }
    
    // ServicePoster ---------------------------------------------------------
    
    @Override
    protected final void onSuccess(HttpResponse response) {
        // Nothing - the response is handled when the background task
        // completes.
    }
    
    @Override
    protected final void onFailure() {
        // Nothing
    }
    
    // Public Methods --------------------------------------------------------
    
    public final void loadTemplates(AssetListener listener) {
        // Create request parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The same string is sent as the type parameter and also passed to the task as its type
        // tag. loadAssets does the same with the caller's assetType.
        params.add(new BasicNameValuePair("type", "templates"));
        
        postRequest(params, "templates", listener);
    }

    
    public final void loadAssets(String assetType, AssetListener listener) {
        // Create request parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", assetType));
        
        postRequest(params, assetType, listener);
    }

}
