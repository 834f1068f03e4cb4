package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * Click listener that deletes the location once its removal is confirmed.
 *
 */
final class LocationDeleteConfirmListener implements DialogInterface.OnClickListener {

    final LocationsFragment fragment;
    private final int locationId;

    LocationDeleteConfirmListener(LocationsFragment fragment, int locationId) {
        this.fragment = fragment;
        this.locationId = locationId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.dialog = null;
        LocationsFragment.deleteLocation(fragment, locationId);
    }
}
