package com.calvalor.recast.support;

/**
 * What a tap on a utility gives back: nothing, a click, a vibration or both.
 */
public enum FeedbackMode {
	NONE, SOUND, VIBRATE, VIBRATESOUND;

	public static FeedbackMode forOrdinal(int ordinal) {
		FeedbackMode[] modes = values();
		return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : NONE;
	}
}
