package com.calvalor.recast.data.toggle;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

////////////////////////////////////////////////////////////////////////////////

public final class AlarmCalendarLauncher {

    ///////////////////////////////////////////////////////////////////////////

    static final String[][] alarmClockApps =
    {
            // HTC
            {
                    "HTC Alarm Clock",
                    "com.htc.android.worldclock",
                    "com.htc.android.worldclock.WorldClockTabControl"
            },
            // Standard
            {
                    "Standar Alarm Clock",
                    "com.android.deskclock",
                    "com.android.deskclock.AlarmClock"
            },
            // Nexus/Froyo
            {
                    "Froyo Nexus Alarm Clock",
                    "com.google.android.deskclock",
                    "com.android.deskclock.AlarmClock"
            },
            // Motorola Blur
            {
                    "Moto Blur Alarm Clock",
                    "com.motorola.blur.alarmclock",
                    "com.motorola.blur.alarmclock.AlarmClock"
            },
            // Samsung Galaxy
            {
                    "Samsung Galaxy Clock",
                    "com.sec.android.app.clockpackage",
                    "com.sec.android.app.clockpackage.ClockPackage"
            }
    };

    ///////////////////////////////////////////////////////////////////////////

    static final String[][] calendarApps =
    {
            // HTC
            {
                    "HTC Calendar",
                    "com.htc.calendar",
                    "com.android.calendar.LaunchActivity"
            },
            // Nexus/Froyo
            {
                    "Froyo",
                    "com.google.android.calendar",
                    "com.android.calendar.LaunchActivity"
            },
            // Default
            {
                    "PreFroyo",
                    "com.android.calendar",
                    "com.android.calendar.LaunchActivity"
            }
    };

    ///////////////////////////////////////////////////////////////////////////

    public static PendingIntent alarmClockIntent (
            final Context context, final int widgetId) {

        if (context != null) {

            final PackageManager pm = context.getPackageManager ();
            final Intent intent =
                    new Intent (Intent.ACTION_MAIN).addCategory (Intent.CATEGORY_LAUNCHER);
            boolean found = false;
            for (int i = 0; i < alarmClockApps.length; i++) {

                final String pkgName = alarmClockApps[i][1];
                final String className = alarmClockApps[i][2];
                try {
                    final ComponentName componetName = new ComponentName (pkgName,
                            className);
                    pm.getActivityInfo (componetName, PackageManager.GET_META_DATA);
                    intent.setComponent (componetName);
                    found = true;
                } catch (final Exception nfe) {
                    // Package not installed..
                }
            }
            if (found) {
                intent.setData (Uri.withAppendedPath (
                        Uri.parse ("alarmintent://widget/id/"),
                        String.valueOf (widgetId)));
                return PendingIntent.getActivity (context, 0, intent, 0);
            }
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////

    public static PendingIntent calendarIntent (
            final Context context, final int widgetId) {

        if (context != null) {

            final PackageManager pm = context.getPackageManager ();
            final Intent intent =
                    new Intent (Intent.ACTION_MAIN).addCategory (Intent.CATEGORY_LAUNCHER);
            boolean found = false;
            for (int i = 0; i < calendarApps.length; i++) {

                final String pkgName = calendarApps[i][1];
                final String className = calendarApps[i][2];
                try {
                    final ComponentName componetName = new ComponentName (pkgName,
                            className);
                    pm.getActivityInfo (componetName, PackageManager.GET_META_DATA);
                    intent.setComponent (componetName);
                    found = true;
                } catch (final Exception nfe) {
                    // Package not installed..
                }
            }
            if (!found) {
                return PendingIntent.getActivity (context, 0, new Intent (
                        Intent.ACTION_VIEW,
                        Uri.parse ("http://calendar.google.com")), 0);
            } else if (found) {
                intent.setData (Uri.withAppendedPath (
                        Uri.parse ("calintent://widget/id/"),
                        String.valueOf (widgetId)));
                return PendingIntent.getActivity (context, 0, intent, 0);
            }
        }
        return null;
    }
}
////////////////////////////////////////////////////////////////////////////////
