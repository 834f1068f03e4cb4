/*
 * Ticks a periodic refresh of widgets, weather and location, but only while the screen is reported
 * on. If PowerManager is unavailable, the work still runs. When it runs, widgets refresh first,
 * weather is force-refreshed only when WeatherService says an update is due, location is checked
 * for staleness without forcing, and stats are reported last if reporting is enabled.
 */
package com.calvalor.recast.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.StatsData;
import com.calvalor.recast.provider.RecastWidgetProvider;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.PushRegistration;
import com.calvalor.recast.task.WeatherService;

public class TimeTickAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.isDisabled();
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && !powerManager.isScreenOn()) {
            Log.d("*** TimeTickAlarmReceiver:onReceive ***", "screen is OFF");
        } else {
            RecastWidgetProvider.updateRefreshWidgets(context, instance);
            if (WeatherService.isUpdateDue(context)) {
                LocationRepository.getInstance(context);
                LocationRepository.refreshWeather(context, true, false);
            }
            LocationRepository.getInstance(context).updateLocationIfStale(context, false);
            if (PushRegistration.isReportingEnabled()) {
                PushRegistration.getInstance(context).report(StatsData.buildStats(context));
            }
        }
    }
}
