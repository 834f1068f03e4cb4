package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * Cancel listener that clears the fragment's dialog reference.
 *
 */
final class LocationsDialogCancelListener implements DialogInterface.OnCancelListener {

    final LocationsFragment fragment;

    LocationsDialogCancelListener(LocationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        fragment.dialog = null;
    }
}
