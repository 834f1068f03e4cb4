/*
 * Registers one repeating broadcast to TimeTickAlarmReceiver, aligned to the start of each
 * wall-clock minute, then records in Prefs that the tick is on.
 */
package com.calvalor.recast.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calvalor.recast.receivers.TimeTickAlarmReceiver;

/*************************************************************************************
 ** The AlarmScheduler schedules AlarmManager events.
 *************************************************************************************/

/**
 * Set a repeating alarm to fire at the start of every minute.
 */
public final class AlarmScheduler{
	
	/**********************************
	 ** Public static behavioral methods 
	 **********************************/
	public static void scheduleTimeTick(Context context){
		long firstTick = System.currentTimeMillis();
		// Rounds up to the next whole minute: at 125000 ms the remainder is 5000, so 55000 is
		// added to give 180000; a time already on the minute moves a full minute ahead.
		firstTick += 60000 - (firstTick % 60000);
		
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; request code 0 with FLAG_UPDATE_CURRENT reuses one
		// PendingIntent, so calling again replaces this alarm.
		alarmMgr.setRepeating(AlarmManager.RTC, firstTick,	60000L, 
				PendingIntent.getBroadcast(context, 0, new Intent(context,	TimeTickAlarmReceiver.class), 
						PendingIntent.FLAG_UPDATE_CURRENT));
		Prefs.setTimeTickStatus(context, true);
		Log.i("** RecastAlarmManager **", "setTimeTickAlarm - SET!");
	}
}
