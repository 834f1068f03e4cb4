/*
 * Builds PendingIntents that launch a clock or calendar app for a widget by probing fixed tables
 * of known package and activity names through the PackageManager. The clock lookup gives up with
 * null when nothing matches, while the calendar lookup falls back to a web page. Each result
 * carries the widget id in its data so different widgets get separate intents.
 */
package com.calvalor.recast.data.utilities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class CalClockUtility {
    /**
     * Each row is display name, package, activity class; only the package and class columns build
     * the ComponentName.
     */
    static final String[][] clockImpls = new String[][] {  

        {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },

        {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},

        {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.AlarmClock"},

        {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock",  "com.motorola.blur.alarmclock.AlarmClock"},

        {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage","com.sec.android.app.clockpackage.ClockPackage"},

    };


    static final String[][] calImpls = new String[][] {

        {"HTC Calendar", "com.htc.calendar", "com.android.calendar.LaunchActivity"},

        {"Froyo", "com.google.android.calendar", "com.android.calendar.LaunchActivity"},

        {"PreFroyo", "com.android.calendar", "com.android.calendar.LaunchActivity"},

    };


    public static PendingIntent getAlarmClockIntent(Context context, int id) {
        PendingIntent intent = null;
        
        if(context != null) {
	        PackageManager packageManager = context.getPackageManager();
	        Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	        String s;
	
	        // Loop through the list of clocks
	        boolean foundClockImpl = false;
	
	        // Every row is probed and each hit overwrites the component, so when several listed
	        // clocks are installed the last matching row in the table wins.
	        for(int i=0; i<clockImpls.length; i++) {
	            s = clockImpls[i][0];
	            String packageName = clockImpls[i][1];
	            String className = clockImpls[i][2];
	            
	            try {
	                ComponentName cn = new ComponentName(packageName, className);
	                packageManager.getActivityInfo(cn,
	                        PackageManager.GET_META_DATA); // will throw
	                // NameNotFound
	                // if clock app
	                // is missing.
	                alarmClockIntent.setComponent(cn);
	                foundClockImpl = true;
	            } catch (PackageManager.NameNotFoundException e) {
	            }
	        }
	
	        if(foundClockImpl) {
		        Uri data = Uri.withAppendedPath(Uri.parse("alarmintent://widget/id/"), String.valueOf(id));
		        alarmClockIntent.setData(data);
				intent = PendingIntent.getActivity(context, 0, alarmClockIntent, 0);
	        }
        }

        // Null when context is null or none of the listed clocks is installed.
        return intent;
    }

    
    public static PendingIntent getCalendarIntent(Context context, int id) {
        // Try to find a Calendar app
        
        if(context != null) {
	        PackageManager packageManager = context.getPackageManager();
	        Intent calIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	        String s;
	
	        // Loop through the list of calendars
	        boolean foundClockImpl = false;
	
	        // Same probing as for clocks: the last installed row in calImpls decides the
	        // component.
	        for(int i=0; i<calImpls.length; i++) {
	            s = calImpls[i][0];
	            String packageName = calImpls[i][1];
	            String className = calImpls[i][2];
	            
	            try {
	                ComponentName cn = new ComponentName(packageName, className);
	                packageManager.getActivityInfo(cn,
	                        PackageManager.GET_META_DATA); // will throw
	                // NameNotFound
	                // if calendar app
	                // is missing.
	                calIntent.setComponent(cn);
	                foundClockImpl = true;
	            } catch (PackageManager.NameNotFoundException e) {
	            }
	        }
	
	        if(!foundClockImpl) {
	        	// No known calendar application is installed - launch website
	            String uriString = "http://calendar.google.com";
	            calIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
	            foundClockImpl = true;
	        }
	        
	        if(foundClockImpl) {
		        Uri data = Uri.withAppendedPath(Uri.parse("calintent://widget/id/"), String.valueOf(id));
		        // Only the component-based intent gets the id URI; the web fallback has no
		        // component, and setData would replace its http URI.
		        if(calIntent.getComponent() != null) {
		        	calIntent.setData(data);
		        }
		        return PendingIntent.getActivity(context, 0, calIntent, 0);
	        }
        }
        
        // Reached only with a null context, since the web fallback otherwise guarantees an intent.
        return null;
    }
}
