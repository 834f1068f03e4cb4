package com.calvalor.recast.sharing;

import android.content.DialogInterface;

/**
 * Dismiss handler that calls showShareDialog on the stored SharingActivity whenever this dialog
 * closes, whatever caused the close.
 */
final class SharingActivityOnDismissListener implements DialogInterface.OnDismissListener {
    final SharingActivity activity;

    SharingActivityOnDismissListener(SharingActivity instance) {
        activity = instance;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        activity.showShareDialog();
    }
}
