package com.calvalor.recast.support;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.calvalor.recast.R;

/**
 * Gives the feedback chosen in the general settings when a utility is tapped.
 */
public final class FeedbackPlayer {
	public static String[] getFeedbackOptions(Context context) {
		return context.getResources().getStringArray(R.array.feedbackOptions);
	}

	public static FeedbackMode getFeedbackMode(Context context) {
		return FeedbackMode.forOrdinal(PreferenceManager.getDefaultSharedPreferences(context).getInt("utilityAction", FeedbackMode.NONE.ordinal()));
	}

	public static void performFeedback(Context context) {
		FeedbackMode mode = getFeedbackMode(context);
		if (mode == FeedbackMode.SOUND || mode == FeedbackMode.VIBRATESOUND) {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
		if (mode == FeedbackMode.VIBRATE || mode == FeedbackMode.VIBRATESOUND) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null)
				vibrator.vibrate(50);
		}
	}
}
