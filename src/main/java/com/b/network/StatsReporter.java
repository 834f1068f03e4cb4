package com.b.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

import org.json.JSONObject;

abstract class StatsReporter extends ServicePoster
{
    protected StatsReporter(Context c)
    {
        super( c );

        SharedPreferences prefs = c.getSharedPreferences( prefsName, 0 );
        lastCallTime = prefs.getLong( "lastCall", 0 );

        deviceId = ServiceUtil.getDeviceId( c );
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = Build.VERSION.SDK_INT;
        locale = Locale.getDefault().toString();
        storeId = "m"; // store id

        WindowManager wmgr = (WindowManager)c.getSystemService( Context.WINDOW_SERVICE );
        Display disp = wmgr.getDefaultDisplay();
        screenSize =
            String.valueOf( disp.getWidth() ) + "x" + String.valueOf( disp.getHeight() );

        try
        {
            PackageInfo pinfo = c.getPackageManager().getPackageInfo( AppInfo.getApp(), 0 );
            appVersion = pinfo.versionName;
        }
        catch ( Exception e )
        {
            appVersion = "";
        }

        carrier = "";
    }

    protected String deviceId;
    protected String deviceModel;
    protected String osVersion;
    protected int sdkVersion;
    protected String locale;
    protected String storeId;
    protected String screenSize;
    protected String appVersion;
    protected String carrier;

    /**
     * Fill the given JSON object with the stats fields and post it. Before
     * this is called, the fields available as members will have been set.
     * 
     * @param json - the JSON object to fill and send
     */
    abstract void sendStats(JSONObject json);

    protected static long lastCallTime = 0;

    private static String prefsName = "StatsPrefs";

    public static boolean shouldReport()
    {
        final long currentTime = System.currentTimeMillis();
        final int FOUR_HOURS = 4 * 60 * 60 * 1000;

        return currentTime - lastCallTime > FOUR_HOURS;
    }


    public void reportIfDue(JSONObject json, boolean overrideRate)
    {
        if ( shouldReport() || overrideRate )
        {
            try
            {
                TelephonyManager tmgr =
                    (TelephonyManager)( context.getSystemService( Context.TELEPHONY_SERVICE ) );
                carrier = tmgr.getNetworkOperatorName();
            }
            catch ( Exception e )
            {
                // keep the previous carrier
            }


            try
            {
                sendStats( json );
                lastCallTime = System.currentTimeMillis();

                // Record time in the stats preferences so that we respect the
                // rate between runs.
                SharedPreferences prefs = context.getSharedPreferences( prefsName, 0 );
                SharedPreferences.Editor edit = prefs.edit();
                edit.putLong( "lastCall", lastCallTime );
                edit.commit();

            }
            catch ( Exception e )
            {
                // so what? we didn't send a stats line
            }
        }
    }

    public void report(JSONObject json)
    {
        reportIfDue( json, false );
    }
}
