package com.calvalor.recast.settings.fragments;

import android.content.Context;

import com.calvalor.recast.data.LocationRepository;

/**
 * Saves the order of the locations list, when it changed since the last save.
 *
 */
final class DbaseUpdateRunnable implements Runnable {

    final LocationsFragment fragment;
    private final Context context;

    DbaseUpdateRunnable(LocationsFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void run() {
        if (fragment.hasPendingUpdate) {
            fragment.hasPendingUpdate = false;
            LocationRepository.getInstance(context).reorderLocations(context, fragment.locations);
        }
    }
}
