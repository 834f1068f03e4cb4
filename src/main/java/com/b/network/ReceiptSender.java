/*
 * Keeps one instance that reports receipt of a notification: it reads the numeric id from the
 * notification JSON and posts it with the device id to a fixed endpoint, ignoring the result.
 */
package com.b.network;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ReceiptSender extends ServicePoster
{
    /**
     * Created on the first call; the Context from that call is the one kept.
     */
    public static ReceiptSender getInstance(Context c)
    {
        if ( instance == null )
        {
            instance = new ReceiptSender( c );
        }
        return instance;
    }

    private static ReceiptSender instance;

    private ReceiptSender(Context c)
    {
        super( c );
        path = "/svc/receipt";
    }

    public final void sendReceipt(Context c, JSONObject json)
    {
        // With a null JSON object nothing is sent and no callback runs.
        if ( json != null )
        {
            // -1 marks an id that is missing or not numeric, and the post is skipped; a real id of
            // -1 is skipped too.
            long notificationId = -1;
            try
            {
                notificationId = json.getLong( "id" );
            }
            catch ( Exception e )
            {
                Log.w( "Notification", e.getMessage() );
            }

            if ( notificationId != -1 )
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>( 2 );

                final String deviceId = ServiceUtil.getDeviceId( c );

                params.add( new BasicNameValuePair( "id", Long.toString( notificationId ) ) );
                params.add( new BasicNameValuePair( "deviceid", deviceId ) );

                // postForm appends an app pair, so the form carries three pairs.
                postForm( params );
            }
        }
    }

    @Override
    protected final void onFailure()
    {
        // nothing to do
    }

    @Override
    protected final void onSuccess(HttpResponse v)
    {
        // nothing to do
    }
}
