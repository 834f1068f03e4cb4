package com.calvalor.recast.settings.fragments;

import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.views.PositionListener;

/**
 * Moves a dragged location to where it was dropped; the new order is saved a little later.
 *
 */
final class LocationDropListener implements PositionListener {

    final LocationsFragment fragment;

    LocationDropListener(LocationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPositionChanged(int from, int to) {
        if (from != to) {
            LocationInfo location = fragment.locations.remove(from);
            fragment.locations.add(to, location);
            fragment.locationsAdapter.notifyDataSetChanged();
            fragment.hasPendingUpdate = true;
            fragment.scheduleRefresh(fragment.getActivity().getApplicationContext());
        }
    }
}
