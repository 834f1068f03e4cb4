/*
 * Base for service clients: a subclass sets path, then calls postJson or postForm, which encode
 * the body and pass it to post. post joins the base URL and path and starts a PostTask that later
 * calls onSuccess or onFailure on the UI thread. path is one shared field read at send time, so it
 * must be set before each post.
 */
package com.b.network;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public abstract class ServicePoster
{
    /**
     * The application context is kept so that the long-lived subclass instances do not hold on to
     * whichever Context was passed in.
     */
    public final Context context;

    protected ServicePoster(Context c)
    {
        context = c.getApplicationContext();
    }


    private void post(HttpEntity entity)
    {
        // With no path, nothing is sent and neither callback runs.
        if ( path == null || path.length() == 0 )
            return;

        String url = ServiceUtil.getBaseUrl( context ) + path;
        HttpPost httppost = new HttpPost( url );
        httppost.setEntity( entity );

        // A new client is built for every request.
        HttpClient httpclient = new DefaultHttpClient();

        try
        {
            PostTask task = new PostTask( this, httpclient );
            task.execute( httppost );
        }
        catch ( Exception e )
        {
            // If starting the task throws, failure is reported at once on the calling thread.
            onFailure();
        }
    }

    // called when the server could not be reached or did not answer with 200
    protected abstract void onFailure();

    // called with the server's response when it answered with 200
    protected abstract void onSuccess(HttpResponse v);


    /**
     * Stays null until a subclass sets it, which makes post a no-op.
     */
    protected String path = null;

    protected final void postJson(JSONObject json)
    {
        try
        {
            HttpEntity entity = new StringEntity( json.toString(), "UTF-8" );
            post( entity );
        }
        catch ( java.nio.charset.UnsupportedCharsetException e )
        {
            // nothing to do
        }
    }

    protected final void postForm(List<NameValuePair> params)
    {
        // Modifies the caller's list; a list that already has an app pair ends up with two.
        params.add( new BasicNameValuePair( "app", AppInfo.getApp() ) );

        // Encode into an entity and execute the request
        try
        {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params );
            post( entity );
        }
        catch ( UnsupportedEncodingException e )
        {
            // nothing to do
        }
    }


}
