/*
 * Timer task that cancels its own future runs and then finishes the brightness activity.
 */
package com.calvalor.recast;

import java.util.TimerTask;

final class BrightnessFinishTask extends TimerTask {
	final BrightnessActivity activity;

    BrightnessFinishTask(BrightnessActivity brightnessactivity) {
        activity = brightnessactivity;
    }

    @Override
    public final void run() {
        cancel();
        activity.finish();
    }
}
