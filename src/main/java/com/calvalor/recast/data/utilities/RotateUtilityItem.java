/*
 * Reflects the system auto-rotate setting as 1 (on) or 0 (off) and toggles it on a background
 * thread when tapped. A static helper also classifies the current display rotation as unrotated (0
 * or 180 degrees) or rotated (90 or 270 degrees).
 */
package com.calvalor.recast.data.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.json.JSONObject;

public class RotateUtilityItem extends UtilityItem {
	public static final int ORIENTATION_UNROTATED = 0;
	public static final int ORIENTATION_ROTATED = 1;

	@Override
	public void initialize(Context context, JSONObject obj) {
		super.initialize(context, obj);
		setCurrentState(context);
	}

	public boolean setCurrentState(Context context) {
		// A missing setting reads as 0, and any nonzero value is folded to 1.
		int state = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
		return setState(state != 0 ? 1 : 0);
	}

	@Override
	public void handleAction(final Context context, final int appWidgetId) {
		final UtilityState state = getNextState();
		
        setPendingState(state.getValue());

        new AsyncTask<Void, Void, Void>() {
        	protected Void doInBackground(Void... args) {
		        // A next state of 0 turns auto-rotate off, so the current display rotation is
		        // saved as the user rotation first and the screen keeps its present rotation.
		        if(state.getValue() == 0) {
			        // Device was unlocked - store current orientation and lock it in
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					
					android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.USER_ROTATION, display.getRotation());
		        }
		        
		        // The new state is written as the flag value itself: 1 for on and 0 for off.
		        android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, state.getValue());
		        return null;
        	}
        }.execute();
	}

	public static int getDisplayOrientation(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int curRotation = -1;
		
		if(display != null) {
			int rotation = display.getRotation();
	
			// Rotations 0 and 180 map to ORIENTATION_UNROTATED, and 90 and 270 to
			// ORIENTATION_ROTATED; a null display or any other value yields -1.
			switch(rotation) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					curRotation = ORIENTATION_UNROTATED;
					break;
	
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					curRotation = ORIENTATION_ROTATED;
					break;
			}
		}
		
		return curRotation;
	}
}
