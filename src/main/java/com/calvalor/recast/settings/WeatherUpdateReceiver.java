/*
 * On a LOCATION_WEATHER_UPDATED broadcast, hands the activity's current widgetSettings to the
 * preview fragment's setWidget. The activity is held through a WeakReference so that this receiver
 * does not keep it alive. Other actions are ignored, and so is the broadcast when no preview
 * fragment is present.
 */
package com.calvalor.recast.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvalor.recast.R;
import com.calvalor.recast.settings.fragments.WidgetPreviewFragment;

import java.lang.ref.WeakReference;

/**
 * Subclass of the default BroadcastReceiver that includes keeping the widget preview fragment up to
 * date with weather broadcasts.
 */
final class WeatherUpdateReceiver extends BroadcastReceiver {
    private WeakReference activityRef;

    public WeatherUpdateReceiver(EditWidgetBaseActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EditWidgetBaseActivity activity = (EditWidgetBaseActivity) activityRef.get();
        if (intent.getAction().equals("com.calvalor.recast.LOCATION_WEATHER_UPDATED")) {
            WidgetPreviewFragment frag = (WidgetPreviewFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.preview);
            // The preview fragment may be absent from this activity's layout, so the update is
            // skipped when the lookup returns null.
            if (frag != null) {
                frag.setWidget(activity.widgetSettings);
            }
        }
    }
}
