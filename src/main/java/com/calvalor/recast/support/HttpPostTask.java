package com.calvalor.recast.support;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Completes a share request in the background (share image, time and location) and
 * posts it as JSON to the share service; the answer goes back to the ShareTask.
 */
final class HttpPostTask extends AsyncTask<org.json.JSONObject, Void, HttpResponse>
{
    final ShareTask owner;
    private final String url;

    HttpPostTask(ShareTask parent, String url)
    {
        owner = parent;
        this.url = url;
    }


    @Override
    protected final HttpResponse doInBackground(org.json.JSONObject... params)
    {
        org.json.JSONObject json = params[0];
        ShareTask.addShareDetails( owner, json );

        HttpResponse response = null;
        try
        {
            HttpPost httppost = new HttpPost( url );
            httppost.setHeader( "Content-Type", "application/json" );
            httppost.setEntity( new StringEntity( json.toString(), "UTF-8" ) );

            HttpClient httpclient = new DefaultHttpClient();
            response = httpclient.execute( httppost );

            // read the answer here, off the main thread
            if ( response.getEntity() != null )
                response.setEntity( new BufferedHttpEntity( response.getEntity() ) );
        }
        catch ( ClientProtocolException e )
        {
            Log.e( "ShareTask", "Protocol failure: " + e.getMessage() );
        }
        catch ( IOException e )
        {
            Log.e( "ShareTask", "I/O Error: " + e.getMessage() );
        }
        catch ( Exception e )
        {
            Log.e( "ShareTask", "General failure: " + e.getMessage() );
        }
        return response;
    }


    @Override
    protected final void onPostExecute(HttpResponse v)
    {
        // the owner reads the status of any answer itself
        if ( v != null )
            owner.onSuccess( v );
        else
            owner.onFailure();
    }

}
