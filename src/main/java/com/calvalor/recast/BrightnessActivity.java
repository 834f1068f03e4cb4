package com.calvalor.recast;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Timer;

/**
 * Applies a new screen brightness (extra brightValue, 0-255) to a window, which makes the device take
 * the level that the brightness utility stored, then closes itself.
 */
public class BrightnessActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int level = getIntent().getIntExtra("brightValue", 255);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = level / 255f;
		getWindow().setAttributes(params);
		new Timer().schedule(new BrightnessFinishTask(this), 500);
	}
}
