/*
 * Schedules a repeating once-a-minute broadcast to TimeTickAlarmReceiver, aligned to wall-clock
 * minute boundaries, and records in RecastPreferences whether it is active. Cancelling does
 * nothing while WidgetManager still reports user widgets.
 */
package com.calvalor.recast.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.receivers.TimeTickAlarmReceiver;

public class RecastAlarmManager {
	public static void setTimeTickAlarm(Context context) {
		long now = System.currentTimeMillis();
		// Rounds up to the next full minute: now = 125,500 ms gives a remainder of 5,500, so
		// nextMin = 180,000; on an exact boundary it adds a whole minute.
		long nextMin = now + (60 * 1000 - now % (60 * 1000));
		
		// The same component intent and request code 0 are used in both methods, so cancel matches
		// this alarm's PendingIntent.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, TimeTickAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The RTC type does not wake the device; a tick due during sleep is delivered when the
		// device next wakes.
		alarmMgr.setRepeating(AlarmManager.RTC, nextMin, 60 * 1000, pIntent);
		RecastPreferences.setTimeTickAlarmStatus(context, true);
		Log.i("** RecastAlarmManager **", "setTimeTickAlarm - SET!");
	}
	
	public static void cancelTimeTickAlarm(Context context) {
		// While user widgets remain, the alarm keeps running and the stored status stays true.
		if(!WidgetManager.getInstance(context).hasUserWidgets()) {
			Intent intent = new Intent(context, TimeTickAlarmReceiver.class);
			PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if(pIntent != null) {
				AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmMgr.cancel(pIntent);
				Log.i("** RecastAlarmManager **", "cancelTimeTickAlarm");
			}
			RecastPreferences.setTimeTickAlarmStatus(context, false);
		}
		
	}
}
