/*
 * Applies a chosen ringer state to the device's audio settings on a background thread, then
 * records it on the owning RingerModeSetting and redraws the sound widgets. The state value picks
 * one of four combinations of ringer mode and ringer/notification vibration. After that, the task
 * writes the vibrate-in-silent system setting, calls selectState on the owner with the same value,
 * and asks RecastWidgetProvider to update widgets matching "sound". The task keeps the context,
 * owner and target state from construction, and ignores the parameters passed to execute.
 */
package com.calvalor.recast.data.toggle;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.provider.Settings;

import com.calvalor.recast.provider.RecastWidgetProvider;

final class SoundModeTask extends AsyncTask {
    final RingerModeSetting owner;
    private final Context context;
    private final UtilityState state;//the state that we will change to.
    SoundModeTask(final RingerModeSetting owner, final Context context, final UtilityState state)
    {
        this.owner = owner;
        this.context = context;
        this.state = state;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final Object doInBackground(final Object... params)
    {
        AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Stays 0 unless a case sets it. A value outside 1–4 matches no case, so it changes no
        // ringer or vibrate setting but still writes 0 and is still recorded.
        int vibrateWhenSilent = 0;
        switch (this.state.getValue())
        {
            case 1:
                // Turn on Sound; Turn off Vibrate
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
            // Sound and vibration both on. The ringer stays normal but both vibrate types are on,
            // so the flag becomes 1.
            case 2:
                // Turn on Sound; Turn on Vibrate
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                vibrateWhenSilent = 1;
                break;
            // Vibrate only. For example, value 3 sets RINGER_MODE_VIBRATE with both vibrate types
            // on and writes 1.
            case 3:
                // Turn off Sound; Turn on Vibrate
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_ON);
                am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                vibrateWhenSilent = 1;
                break;
            case 4:
                // Turn off Sound; Turn off Vibrate
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                am.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION, AudioManager.VIBRATE_SETTING_OFF);
                am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                vibrateWhenSilent = 0;
                break;
        }

        // Written after the ringer mode, as 1 for values 2 and 3 and as 0 for every other value.
        Settings.System.putInt(this.context.getContentResolver(), "vibrate_in_silent", (vibrateWhenSilent*1));

        // Record the selected state
        this.owner.selectState(this.state.getValue());

        // Update widget
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this.context);
        // Runs after selectState, so the redraw comes after the owner has been given the new
        // value.
        RecastWidgetProvider.updateWidgetsMatching(this.context, widgetManager, "sound");
        return null;
    }

}
