/*
 * Parses a JSON payload from the incoming intent's "message" extra and, for upgrade or new-message
 * types, shows it either as a status notification or by starting DisplayNotifyActivity directly.
 * The "type" field filters the payload and the "dsp" field picks the route. Each display path then
 * reads "snd" and plays the default notification sound only when it equals NOTIFICATION_SOUND_ON.
 * The unparsed JSON text, not the parsed object, is passed on as the activity's "message" extra,
 * so the activity receives the whole payload. Missing optional fields fall back to defaults, and a
 * payload that fails to parse is dropped without any output.
 */
package com.calvalor.recast.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.calvalor.recast.DisplayNotifyActivity;
import com.calvalor.recast.support.AppUtils;

import org.json.JSONObject;

public class NotificationHandler {
	public static final int FEEDBACK_NONE = 0;
	public static final int FEEDBACK_ANON = 1;
	public static final int FEEDBACK_DEVICE = 2;

	public static final int NOTIFY_TYPE_UPGRADE = 1;
	public static final int NOTIFY_TYPE_MESSAGE_NEW = 2;

	public static final int DISPLAY_TYPE_NOTIFY = 1;
	public static final int DISPLAY_TYPE_SHOW_IF_FG = 2;
	public static final int DISPLAY_TYPE_SHOW = 3;

	public static final int NOTIFICATION_SOUND_ON = 2;
	public static final int NOTIFICATION_SOUND_OFF = 1;

	public static final int PRIORITY_NORMAL = 0;
	public static final int PRIORITY_URGENT = 10;

	public static void handleMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		String message;
		JSONObject jsmessage;

		if (extras != null) {
			message = (String) extras.get("message");

			try {
				jsmessage = new JSONObject(message);
				// getInt throws when "type" is absent or not numeric; the catch below swallows it,
				// so such a payload shows nothing.
				int msgtype = jsmessage.getInt("type");
				switch (msgtype) {
					case NOTIFY_TYPE_UPGRADE:
					case NOTIFY_TYPE_MESSAGE_NEW:
						handleDisplayNotification(context, jsmessage, message);
						break;
					// Any other type value, for example 3, is ignored.
					default:
						break;
				}
			} catch (Exception e) {

			}

		}

	}

	private static void handleDisplayNotification(Context context, JSONObject jsmessage, String text) {
		if (jsmessage != null) {
			int dsp;
			try {
				dsp = jsmessage.getInt("dsp");
			} catch (Exception e) {
				// A missing or non-integer "dsp" falls back to a plain notification, so payloads
				// without the field still notify.
				dsp = DISPLAY_TYPE_NOTIFY;
			}
			switch (dsp) {
				case DISPLAY_TYPE_NOTIFY:
					displayNotification(context, jsmessage, text);
					break;
				case DISPLAY_TYPE_SHOW_IF_FG:
					// With dsp 2, the activity is started only while the app is in the foreground;
					// otherwise the same payload becomes a notification.
					if (AppUtils.isAppInForeground(context)) {
						displayActivity(context, jsmessage, text);
					} else {
						displayNotification(context, jsmessage, text);
					}
					break;
				case DISPLAY_TYPE_SHOW:
					displayActivity(context, jsmessage, text);
					break;
				// Unknown values, for example dsp 4, display nothing.
				default:
					break;
			}
		}
	}

	private static void displayActivity(Context context, JSONObject jsmessage, String text) {
		if ((jsmessage != null) && (text != null)) {
			int snd;
			try {
				snd = jsmessage.getInt("snd");
			} catch (Exception e) {
				// Sound defaults to off; only a value of exactly 2 plays it.
				snd = NOTIFICATION_SOUND_OFF;
			}
			Intent intent = new Intent(context, DisplayNotifyActivity.class);
			intent.putExtra("message", text);
			// NEW_TASK is needed because the context need not be an Activity, and starting an
			// activity from a non-Activity context without it throws; CLEAR_TOP reuses an existing
			// DisplayNotifyActivity on the stack by finishing the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			context.startActivity(intent);
			if (snd == NOTIFICATION_SOUND_ON) {
				playNotificationSound(context);
			}

		}
	}

	private static void displayNotification(Context context, JSONObject jsmessage, String text) {
		// Display a notification indicating update
		if ((jsmessage != null) && (text != null)) {
			// The notification text stays empty when "msg" is missing or fails to read.
			String msg = "";
			int snd;
			try {
				msg = jsmessage.getString("msg");
			} catch (Exception e1) {

			}
			try {
				snd = jsmessage.getInt("snd");
			} catch (Exception e) {
				snd = NOTIFICATION_SOUND_OFF;
			}
			Intent intent = new Intent(context, DisplayNotifyActivity.class);
			intent.putExtra("message", text);
			// Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intent each
			// time, so only the newest notification's tap still opens the activity with its
			// payload.
			PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AppUtils.showNotification(context, msg, pintent);
			if (snd == NOTIFICATION_SOUND_ON) {
				playNotificationSound(context);
			}

		}
	}
	
	/**
	 * Plays the default notification sound on the notification stream
	 */
	private static void playNotificationSound(Context context) {	
		// Either lookup can return null, for example when no default sound is configured; in that
		// case nothing plays.
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if(soundUri != null) {
			Ringtone rt = RingtoneManager.getRingtone(context, soundUri);
			if(rt != null) {
				rt.setStreamType(AudioManager.STREAM_NOTIFICATION);
				rt.play();
			}
		}
	}

}
