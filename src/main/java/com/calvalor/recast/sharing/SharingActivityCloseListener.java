package com.calvalor.recast.sharing;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses the clicked dialog; the SharingActivity it receives is
 * stored but never used.
 */
final class SharingActivityCloseListener implements DialogInterface.OnClickListener {
    final SharingActivity activity;

    SharingActivityCloseListener(SharingActivity instance) {
        activity = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
