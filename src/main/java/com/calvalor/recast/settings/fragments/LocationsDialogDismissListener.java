package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * Click listener that clears the fragment's dialog reference.
 *
 */
final class LocationsDialogDismissListener implements DialogInterface.OnClickListener {

    final LocationsFragment fragment;

    LocationsDialogDismissListener(LocationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.dialog = null;
    }
}
