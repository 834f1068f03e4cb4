package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * Click listener that closes the locations dialog and clears the fragment's dialog reference.
 *
 */
final class LocationsDialogConfirmListener implements DialogInterface.OnClickListener {

    final LocationsFragment fragment;

    LocationsDialogConfirmListener(LocationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.dialog.dismiss();
        fragment.dialog = null;
    }
}
