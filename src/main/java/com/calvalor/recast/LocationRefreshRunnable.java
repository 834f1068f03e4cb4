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

    LocationRefreshRunnable(RecastActivity recastactivity, FragmentActivity fragmentactivity) {
        activity = recastactivity;
        fragmentActivity = fragmentactivity;
    }

    @Override
    public final void run() {
        if (AppUtils.isAppInForeground(fragmentActivity)) {
            ArrayList pending = new ArrayList(activity.pendingLocations);
            activity.pendingLocations.clear();
            for (int i = 0; i < pending.size(); i++) {
                LinkedHashMap linkedhashmap = (LinkedHashMap) pending.get(i);
                LocationInfo locationinfo = (LocationInfo) linkedhashmap.get("location");
                LocationError locationerror = (LocationError) linkedhashmap.get("locError");
                activity.drawLocationImage(fragmentActivity.getApplicationContext(), locationinfo, locationerror);
            }

        } else {
            activity.scheduleDelayedUpdate(fragmentActivity);
        }
    }
}
