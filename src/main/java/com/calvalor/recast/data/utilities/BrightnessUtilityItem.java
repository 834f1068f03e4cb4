/*
 * Maps screen brightness to four modes: automatic, dim, middle and full. The current mode is read
 * from the system brightness settings through two thresholds. A tap advances to the next mode and
 * writes the matching brightness mode and level on a background thread. For the three manual modes
 * it then launches BrightnessActivity with the chosen level.
 */
package com.calvalor.recast.data.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;

import com.calvalor.recast.BrightnessActivity;

import org.json.JSONObject;

public class BrightnessUtilityItem extends UtilityItem {
	// Mode values
	public static final int BRIGHT_AUTO = 0;
	public static final int BRIGHT_DIM = 1;
	public static final int BRIGHT_MID = 2;
	public static final int BRIGHT_FULL = 3;
	public static final int BRIGHTNESS_DIM = 20;
	public static final int BRIGHTNESS_ON = 255;

	/**
	 * Levels written for the middle mode (102) and the dim mode (30); the full mode writes
	 * BRIGHTNESS_ON (255).
	 */
	private static final int DEFAULT_BACKLIGHT = 102;
	/**
	 * Read thresholds: a manual level at or above 204 counts as full, 76 to 203 as middle, and
	 * below 76 as dim.
	 */
	private static final int HALF_BRIGHTNESS_THRESHOLD = 76;
	private static final int FULL_BRIGHTNESS_THRESHOLD = 204;
	private static final int MINIMUM_BACKLIGHT = 30;
	private static final int MAXIMUM_BACKLIGHT = 255;

	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);
		setCurrentState(context);
	}
	
	public boolean setCurrentState(Context context) {
        return setState(getCurrentValue(context));
	}
	
	public int getCurrentValue(Context context) {
		int value = BRIGHT_AUTO;
		ContentResolver cr = context.getContentResolver();
        try {
        	// Any failure reading either setting leaves the result as BRIGHT_AUTO.
        	int brightness = android.provider.Settings.System.getInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS);
        	int brightnessMode = android.provider.Settings.System.getInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
        	// In automatic mode the stored level is ignored; in manual mode a level of 150 gives
        	// BRIGHT_MID and 30 gives BRIGHT_DIM.
        	if(brightnessMode != android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
           		if(brightness >= BrightnessUtilityItem.FULL_BRIGHTNESS_THRESHOLD)
           			value = BrightnessUtilityItem.BRIGHT_FULL;
           		else if(brightness >= BrightnessUtilityItem.HALF_BRIGHTNESS_THRESHOLD) 
           			value = BrightnessUtilityItem.BRIGHT_MID;
           		else
           			value = BrightnessUtilityItem.BRIGHT_DIM;
        	}
        } catch(Exception e) {}
        
        return value;
	}

	@Override
	public boolean setState(int value) {
		return super.setState(value);
	}

	@Override
	public void handleAction(final Context context, final int appWidgetId) {
		final UtilityState state = getNextState();
        setPendingState(state.getValue());
		
        // Do actual work in an AsyncTask thread so we don't block the UI thread
        new AsyncTask<Void, Void, Void>() {
        	protected Void doInBackground(Void... args) {
        		int value = state.getValue();
        		// Automatic mode only switches the mode setting and leaves the stored level
        		// untouched.
        		if(value == BRIGHT_AUTO) {
           			android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        		}
        		else {
        			int brightvalue = BRIGHTNESS_ON;
           			android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

           			// Each written level reads back as the same mode: 30 is below 76, 102 lies
           			// between 76 and 203, and 255 is at least 204.
           			if(value == BRIGHT_MID)
           				brightvalue = DEFAULT_BACKLIGHT;
           			else if(value == BRIGHT_DIM)
           				brightvalue = MINIMUM_BACKLIGHT;
           			
           			// Manual mode was written just before this, so the level applies without
           			// automatic adjustment.
           			android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, brightvalue);
					
					// Launch an activity that applies the new brightness value
           			Intent intent = new Intent(context, BrightnessActivity.class);
					intent.putExtra("brightValue", brightvalue);
					// These flags start the activity from a non-activity context in its own task,
					// keeping it out of history and recents.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					context.startActivity(intent);
        		}
        		return null;
        	}
        }.execute();
	}
}
