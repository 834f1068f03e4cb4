/*
 * Timeout task for a location check: it stops and clears the owner's update timer, removes the
 * update listeners, records the update time and broadcasts the current location with a
 * no-providers error.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.util.Log;

import java.util.TimerTask;

final class LocationCheckTask extends TimerTask {
    final LocationRepository owner;
    private final Context context;

    LocationCheckTask(LocationRepository repository, Context context) {
        this.owner = repository;
        this.context = context;
    }

    @Override
    public final void run() {
        // Requires updateTimer to still be set when this runs; a null timer here throws.
        owner.updateTimer.cancel();
        owner.updateTimer = null;
        Log.i("LocationManager", "canceling location check");
        owner.removeUpdateListeners(this.context);
        LocationRepository.recordUpdateTime(this.context);
        LocationRepository.broadcastLocationUpdated(this.context, owner.getOrCreateCurrentLocation(this.context), false, LocationError.NO_PROVIDERS);
    }
}
