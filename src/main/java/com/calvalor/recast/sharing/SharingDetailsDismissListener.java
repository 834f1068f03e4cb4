package com.calvalor.recast.sharing;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses the clicked dialog; the SharingDetailsFragment it
 * receives is stored but unused.
 */
final class SharingDetailsDismissListener implements DialogInterface.OnClickListener {
    final SharingDetailsFragment fragment;

    SharingDetailsDismissListener(SharingDetailsFragment instance) {
        fragment = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
