/*
 * Adds device and app fields to a caller's stats JSON and posts it to one fixed stats endpoint,
 * ignoring both the outcome and any error.
 */
package com.b.network;

import android.content.Context;

import org.json.JSONObject;

import org.apache.http.HttpResponse;

public class CastStatsReporter extends StatsReporter
{
    protected CastStatsReporter(Context c)
    {
        super( c );

        // Set once here because this reporter only ever posts to this endpoint.
        path = "/svc/rcaststats";
    }

    @Override
    public final void sendStats(JSONObject json)
    {
        try
        {
            // Writes into the caller's object, replacing any existing values under these keys; the
            // Object casts select put(String, Object).
            json.put( "id", (Object) deviceId );
            json.put( "devicename", (Object) deviceModel );
            json.put( "osversion", (Object) osVersion );
            json.put( "lang", (Object) locale );
            json.put( "carrier", (Object) carrier );
            json.put( "appversion", (Object) appVersion );
            json.put( "screensize", (Object) screenSize );
            json.put( "storeid", (Object) storeId );

            postJson( json );
        }
        catch ( Exception e )
        {
            // nothing to do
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
