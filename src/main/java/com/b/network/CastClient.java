/*
 * Posts form data to a service through the ServicePoster base. Asset stats go out on one shared
 * instance, while each registration gets a fresh instance with its own path and listener. The
 * onSuccess and onFailure hooks report to that listener with 0 or 1 and then drop it. Errors
 * thrown while building or posting the form are swallowed, so callers never see an exception.
 */
package com.b.network;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends asset stats, and registers device with app with service.
 */
public final class CastClient extends ServicePoster
{
    /**
     * Creates the shared client on the first call and returns that same object afterwards; the
     * context given on later calls is ignored.
     */
    public static CastClient getInstance(Context c)
    {
        if ( instance == null )
        {
            instance = new CastClient( c );
        }
        return instance;
    }

    private static CastClient instance;

    private CastClient(Context c)
    {
        super( c );
    }

    public final void sendAssetStats(Context context, String assetId, String assetType)
    {
        try
        {
            // The path is a field of the shared instance, so it is set here before each post.
            path = "/svc/dlassetstats";
            List<NameValuePair> params = new ArrayList<NameValuePair>( 2 );

            final String deviceId = ServiceUtil.getDeviceId( context );
            final Integer sdkVersion = Build.VERSION.SDK_INT;

            params.add( new BasicNameValuePair( "deviceid", deviceId ) );
            params.add( new BasicNameValuePair( "assetid", assetId ) );
            params.add( new BasicNameValuePair( "assettype", assetType ) );
            params.add( new BasicNameValuePair( "devicesdkver", sdkVersion.toString() ) );

            // Stats posts report no result, because the shared instance's listener is never
            // assigned in this class and the hooks below find it null.
            postForm( params );
        }
        catch ( Exception e )
        {
        }
    }

    private ResultCallback listener;

    public final void register(Context c, String regId, String rtype, String storeId,
        int util, ResultCallback listener)
    {
        // each registration posts on its own client, so that its answer reaches its own listener
        CastClient poster = new CastClient( c );
        poster.listener = listener;

        poster.path = "/svc/rcastreg";

        try
        {
            // The capacity of 2 is only an initial size; the list grows to hold all six pairs.
            List<NameValuePair> params = new ArrayList<NameValuePair>( 2 );

            final String deviceId = ServiceUtil.getDeviceId( c );

            params.add( new BasicNameValuePair( "deviceId", deviceId ) );
            params.add( new BasicNameValuePair( "regId", regId ) );
            params.add( new BasicNameValuePair( "rtype", rtype ) );
            params.add( new BasicNameValuePair( "store", storeId ) );
            params.add( new BasicNameValuePair( "util", String.valueOf( util ) ) );
            params.add( new BasicNameValuePair( "app", "recast" ) );

            poster.postForm( params );
        }
        catch ( Exception e )
        {
            // nothing to do. We won't get called back.
        }
    }

    @Override
    protected final void onFailure()
    {
        // Result code 1 means failure; with a null listener, as on stats posts, nothing is
        // reported.
        if ( listener != null )
        {
            listener.onResult( 1 );
        }
        listener = null; // only call back once
    }

    @Override
    protected final void onSuccess(HttpResponse v)
    {
        if ( listener != null )
        {
            // Result code 0 means success.
            listener.onResult( 0 );
        }
        listener = null; // only call back once
    }
}
