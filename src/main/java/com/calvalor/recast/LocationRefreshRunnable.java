/*
 * Draws location images that were queued while the app was in the background. When it runs in the
 * foreground, it empties the activity's pending list and draws an image for each entry. Otherwise
 * it asks the activity to schedule the work again later.
 */
package com.calvalor.recast;

import android.support.v4.app.FragmentActivity;

import com.calvalor.recast.data.LocationError;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.support.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

final class LocationRefreshRunnable implements Runnable {
	final RecastActivity activity;
    private final FragmentActivity fragmentActivity;

    LocationRefreshRunnable(RecastActivity activity, FragmentActivity fragmentActivity) {
        this.activity = activity;
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public final void run() {
        if (AppUtils.isAppInForeground(fragmentActivity)) {
            // The list is copied and then cleared, so each queued entry is drawn only once and the
            // loop does not walk the live list.
            ArrayList pending = new ArrayList(activity.pendingLocations);
            activity.pendingLocations.clear();
            for (int i = 0; i < pending.size(); i++) {
                // Each entry is a map with the keys "location" and "locError". The error may be
                // absent, in which case it reads as null.
                LinkedHashMap taskData = (LinkedHashMap) pending.get(i);
                LocationInfo location = (LocationInfo) taskData.get("location");
                LocationError error = (LocationError) taskData.get("locError");
                activity.drawLocationImage(fragmentActivity.getApplicationContext(), location, error);
            }

        } else {
            // Nothing is drawn while the app is not in the foreground, and the queue is kept for
            // the next attempt.
            activity.scheduleDelayedUpdate(fragmentActivity);
        }
    }
}
