/*
 * Runs one HTTP POST on an AsyncTask background thread and, back on the UI thread, hands the
 * response to the owner's onSuccess when the status is 200 or calls onFailure otherwise.
 */
package com.b.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

final class PostTask extends AsyncTask<HttpPost, Void, HttpResponse>
{
    /**
     * Each completed task calls exactly one of the owner's two callbacks.
     */
    final ServicePoster owner;

    PostTask(ServicePoster parent, HttpClient client)
    {
        owner = parent;
        this.client = client;
    }

    private final HttpClient client;


    @Override
    protected final HttpResponse doInBackground(HttpPost... params)
    {
        // Only the first request is sent; any extra requests passed to execute are ignored.
        return sendRequest( params );
    }


    @Override
    protected final void onPostExecute(HttpResponse v)
    {
        // A null response means the request threw in sendRequest; any status other than 200, such
        // as 204 or 500, also goes to onFailure.
        if ( v != null )
        {
            StatusLine status = v.getStatusLine();
            if ( status != null && status.getStatusCode() == HttpStatus.SC_OK )
            {
                owner.onSuccess( v );
                return;
            }
        }

        owner.onFailure();
    }

    private HttpResponse sendRequest(HttpPost... params)
    {
        HttpResponse response = null;
        // The flag is set only after execute returns, so any thrown exception leads to a null
        // result.
        boolean isOk = false;

        try
        {
            // execute the request
            response = client.execute( params[0] );
            isOk = true;
        }
        catch ( ClientProtocolException e )
        {
            Log.e( "ServiceConnection", "Protocol failure: " + e.getMessage() );
        }
        catch ( IOException e )
        {
            Log.e( "ServiceConnection", "I/O Error: " + e.getMessage() );
        }
        catch ( Exception e )
        {
            Log.e( "ServiceConnection", "General failure: " + e.getMessage() );
        }
        // For example, an IOException is logged and null is returned, which onPostExecute turns
        // into onFailure.
        return isOk ? response : null;
    }

}
