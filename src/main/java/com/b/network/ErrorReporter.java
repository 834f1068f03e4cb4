/*
 * Keeps one instance that posts JSON error reports to a fixed endpoint, tagged with an id given at
 * creation and the device SDK level; server results are ignored.
 */
package com.b.network;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;
import org.json.JSONException;

import org.apache.http.HttpResponse;

public final class ErrorReporter extends ServicePoster
{
    /**
     * The Context and id from the first call are kept; later arguments are ignored.
     */
    public static ErrorReporter getInstance(Context c, String id)
    {
        if ( instance == null )
        {
            instance = new ErrorReporter( c, id );
        }

        return instance;
    }

    private static ErrorReporter instance;

    private String id;
    private Integer sdkVersion;

    private ErrorReporter(Context c, String id)
    {
        super( c );

        path = "/svc/errpost";
        this.id = id;
        // Read once, since the SDK level does not change while the app runs.
        sdkVersion = Build.VERSION.SDK_INT;
    }


    public final void report(String state, String value, String error)
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put( "id", (Object) id );
            json.put( "devicesdkver", sdkVersion );
            json.put( "condition", (Object) state );
            json.put( "value", (Object) value );
            json.put( "error", (Object) error );
            // Only the put calls throw JSONException; if one does, the report is dropped and
            // nothing is posted.
            postJson( json );
        }
        catch ( JSONException e )
        {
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
