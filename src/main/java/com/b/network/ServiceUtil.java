/*
 * Helpers for reaching the service: a base URL read from a properties asset, falling back to a
 * built-in address and cached per Context; a device identifier from telephony, falling back to the
 * Android id; per-key service URLs from the same asset; and the default shared preferences.
 * readUrlFromAssets does the line-by-line asset reading for both URL methods.
 */
package com.b.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ServiceUtil
{
    /**
     * Built from this class's package, giving "com.b.network.UPDATE_UI".
     */
    public static final String UPDATE_ACTION =
        ServiceUtil.class.getPackage().getName() + ".UPDATE_UI";

    public static SharedPreferences getPreferences(Context c)
    {
        return PreferenceManager.getDefaultSharedPreferences( c );
    }

    public static String getBaseUrl(Context c)
    {
        // Keyed by Context; ServicePoster always passes its application context, so its callers
        // share one entry.
        String url = urlCache.get( c );

        if ( url == null )
        {
            // try to get url from assets, use default if not found.
            url = readUrlFromAssets( c, "url" );
            // Used when the asset is missing or has no "url=" line.
            if ( url == null )
                url = "https://statsvc.example";

            // Cached, so the asset is read only once per Context.
            urlCache.put( c, url );
        }

        return url;
    }

    public static String getDeviceId(Context c)
    {
        String id = "";

        // try to get device id from telephone service.
        TelephonyManager mTelephonyMgr =
            (TelephonyManager)c.getSystemService( Context.TELEPHONY_SERVICE );
        if ( mTelephonyMgr != null )
        {

            try
            {
                // The call can throw, for example without phone-state permission, so any exception
                // counts as no answer.
                id = mTelephonyMgr.getDeviceId();
            }
            catch ( Exception any )
            {
                id = "";
            }
        }

        // if we got no answer, fall back to the Android id
        if ( id == null || id.length() == 0 )
        {
            // The Android id may itself be null, so callers can receive null.
            id = Settings.Secure.getString( c.getContentResolver(), Settings.Secure.ANDROID_ID );
        }

        return id;
    }

    /**
     * The address of one of the outside services the app calls: key= in the debugging preferences,
     * else the service's own address.
     */
    public static String getServiceUrl(Context c, String key, String defaultUrl)
    {
        // No caching here, so the asset is read on every call.
        String url = readUrlFromAssets( c, key );
        return url != null ? url : defaultUrl;
    }

    private static String readUrlFromAssets(Context activity, String key)
    {
        String url = null;

        BufferedReader reader = null;

        try
        {
            final String PROPS = "debugging_prefs.properties";

            // read the assets file to get the URL
            AssetManager am = activity.getAssets();
            InputStream ip = am.open( PROPS );
            reader = new BufferedReader( new InputStreamReader( ip ) );

            String line = null;

            while( ( line = reader.readLine() ) != null )
            {
                // Only an exact "key=" prefix matches, so "url =" with a space does not; the first
                // matching line wins.
                if ( line.startsWith( key + "=" ) )
                {
                    url = line.substring( key.length() + 1 ).trim();
                    break;
                }
            }

        }
        catch ( FileNotFoundException e )
        {
            // no properties file; the default URL is used
        }
        catch ( Exception e )
        {
            Log.w( "Util", "Got exception " + e );
            Log.w( "Util", Log.getStackTraceString( e ) );
        }
        finally
        {
            // The reader is closed on every path, whether a line matched, the loop ended or an
            // error occurred.
            if ( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch ( IOException e )
                {
                    Log.w( "Util", "Got exception " + e );
                    Log.w( "Util", Log.getStackTraceString( e ) );
                }
            }
        }

        return url;
    }


    /**
     * Entries are never removed, so every Context used as a key stays referenced for the life of
     * the process.
     */
    private static final Map<Context, String> urlCache = new HashMap<Context, String>();
}
