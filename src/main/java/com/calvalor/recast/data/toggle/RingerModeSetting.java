package com.calvalor.recast.data.toggle;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class RingerModeSetting extends RegistryItem {

    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void init (
            final Context context, final ItemSpec aSpecs) {

        super.init (context, aSpecs);
        applyRingerMode (context);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean setState (final int state_) {
        return super.setState (state_);
    }

    ////////////////////////////////////////////////////////////////////////////

    public final boolean applyRingerMode (final Context context) {
        return super.setState (RingerModeSetting.ringerLevel (context));
    }

    ////////////////////////////////////////////////////////////////////////////

    private static int ringerLevel (
            final Context context) {

        final AudioManager audioManager =
                (AudioManager) context.getSystemService (Context.AUDIO_SERVICE);

        // Get the current setting for vibrate in silent mode
        int vibrateInSilent = 1;
        try {
            vibrateInSilent =
                    Settings.System.getInt (
                            context.getContentResolver (),
                            "vibrate_in_silent", 1);
        } catch (final Exception e) {
            // Unable to read the vibrate settings properly...
        }

        final int vibrateMode =
                audioManager.getVibrateSetting (AudioManager.VIBRATE_TYPE_RINGER);
        final int currentRingerMode = audioManager.getRingerMode ();

        int indexRingMode = 1;
        if (vibrateInSilent == 1) {
            if (currentRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                if (vibrateMode != 0) {
                    indexRingMode = 2;
                }
            } else {
                indexRingMode = 3;
            }

        } else {
            if (vibrateMode == 1) {
                if (currentRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                    indexRingMode = 2;
                } else {
                    indexRingMode = 3;
                }

            } else {

                if (currentRingerMode == AudioManager.RINGER_MODE_SILENT) {
                    indexRingMode = 4;
                } else if (currentRingerMode != AudioManager.RINGER_MODE_NORMAL) {
                    indexRingMode = 3;
                }
            }
        }
        return indexRingMode;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final boolean apply (final Context context, final int flags) {

        final UtilityState request = getRequest ();
        setPending (request.value ());

        // Update the Ringer settings:
        final SoundModeTask task = new SoundModeTask (this, context,
                request);
        task.execute ();
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
