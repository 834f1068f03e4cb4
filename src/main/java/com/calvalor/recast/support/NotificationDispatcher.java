/*
 * Turns an incoming intent whose "message" extra holds JSON into a visible alert. handleMessage
 * parses the JSON and, for types 1 and 2, chooses by "dsp" between a status-bar notification,
 * opening DisplayNotifyActivity at once, or either depending on whether the app is in the
 * foreground. Both routes pass the raw JSON string on and play the default notification sound when
 * "snd" is 2.
 */
package com.calvalor.recast.support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.calvalor.recast.DisplayNotifyActivity;

public final class NotificationDispatcher{

	/**
	 * Does nothing when the device has no default notification sound or it cannot be loaded.
	 */
	private static void playDefaultSound(Context context){
	    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    if (uri != null) {
	        Ringtone rt = RingtoneManager.getRingtone(context, uri);
	        if (rt != null) {
	            rt.setStreamType(AudioManager.STREAM_NOTIFICATION);
	            rt.play();
	        }
	    }
	}

	private static void showJsonNotification(Context context, org.json.JSONObject jobj, String message){
		if(jobj!=null&&message!=null){
			int sound = 1;
			try{ sound = jobj.getInt("snd"); }
			catch(Exception e){}
			Intent intent = new Intent(context,DisplayNotifyActivity.class);
			intent.putExtra("message", message);
			// NEW_TASK lets this start from a context that need not be an Activity; CLEAR_TOP
			// closes anything above an existing instance of the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			if(sound==2){ playDefaultSound(context); }
		}
	}

	public static void handleMessage(Context context, Intent intent){
		Bundle extras = intent.getExtras();
		if(extras!=null){
			String message = (String)extras.get("message");
			// Any JSON parse or key error, including a missing "type", ends in the catch below
			// with no alert.
			try{
				org.json.JSONObject jobj = new org.json.JSONObject(message);
				int messageType = jobj.getInt("type");
				switch(messageType){
					case 1:
					case 2:
						// A missing or unreadable "dsp" falls back to 1, the status-bar route;
						// other "dsp" values, and types other than 1 and 2, show nothing.
						int display = 1;
						try { display = jobj.getInt("dsp"); }
						catch(Exception e){}
						switch(display){
							case 1:
								showStatusNotification(context, jobj, message);
								break;
							case 3:
								showJsonNotification(context, jobj, message);
								break;
							case 2:
								if(AppUtils.isAppInForeground(context)){
									showJsonNotification(context, jobj, message);
								}
								else{
									showStatusNotification(context, jobj, message);
								}
								break;
						}
						break;
				}
			}
			catch(Exception e){}
		}
	}

	private static void showStatusNotification(Context context, org.json.JSONObject jobj, String message){
		if(jobj!=null&&message!=null){
			String msg = "";
			int sound = 1;
			try{ msg = jobj.getString("msg"); }
			catch(Exception e){}
			try{ sound = jobj.getInt("snd"); }
			catch(Exception e){}
			Intent intent = new Intent(context,DisplayNotifyActivity.class);
			intent.putExtra("message", message);
			// FLAG_CANCEL_CURRENT with request code 0 replaces the earlier pending intent, so a
			// tap opens the activity with this message.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AppUtils.showNotification(context, msg, pendingIntent);
			if(sound==2){ playDefaultSound(context); }
		}
	}
}
