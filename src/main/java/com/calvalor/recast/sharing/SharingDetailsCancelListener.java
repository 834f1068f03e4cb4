package com.calvalor.recast.sharing;

import android.content.DialogInterface;

/**
 * Cancel handler that sets the fragment's dialog field to null, so the fragment stops holding a
 * dialog the user cancelled.
 */
final class SharingDetailsCancelListener implements DialogInterface.OnCancelListener {
    final SharingDetailsFragment fragment;

    SharingDetailsCancelListener(SharingDetailsFragment instance) {
        fragment = instance;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        fragment.dialog = null;
    }
}
