/*
 * Handles three broadcasts: location updated, location attribute updated and timezone changed. For
 * each one it first reloads the location in EditLocationActivity and then refreshes the
 * editLocationFragment, so the fragment redraws from the reloaded data. The activity is held
 * through a WeakReference so that this receiver does not keep it alive.
 */
package com.calvalor.recast.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvalor.recast.R;
import com.calvalor.recast.settings.fragments.EditLocationFragment;

import java.lang.ref.WeakReference;

/**
 * Subclass of the default BroadcastReceiver that keeps the edit location fragment up to
 * date with location and timezone broadcasts.
 */
final class EditLocationReceiver extends BroadcastReceiver {
    private WeakReference activityRef;

    public EditLocationReceiver(EditLocationActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EditLocationActivity activity = (EditLocationActivity) activityRef.get();
        // Only these three action strings trigger the reload; any other action that reaches this
        // receiver has no effect.
        if (intent.getAction().equals("com.calvalor.recast.LOCATION_UPDATED") ||
                intent.getAction().equals("com.calvalor.recast.LOCATION_ATTRIB_UPDATED") ||
                intent.getAction().equals("com.calvalor.recast.TIMEZONE_CHANGED")) {

            activity.reloadLocation();
            EditLocationFragment frag = (EditLocationFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.editLocationFragment);
            frag.refresh();
        }
    }
}
