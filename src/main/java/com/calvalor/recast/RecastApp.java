/*
 * Application subclass that, on process start, registers the package name with AppInfo and starts
 * UpdateTimeService plus a time-tick alarm, but only while at least one widget exists.
 * stopUpdateService stops the service only if it reports itself running.
 */
package com.calvalor.recast;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.b.network.AppInfo;
import com.calvalor.recast.provider.RecastWidgetProvider;
import com.calvalor.recast.services.UpdateTimeService;
import com.calvalor.recast.support.AlarmScheduler;

public class RecastApp extends Application {
	
	public final void startUpdateService() {
		// Only start if we added a widget
		if (RecastWidgetProvider.hasAnyWidgets(this)) {
			Log.d("** RecastApp **", "Start UpdateTimeService!!");
			startService(new Intent(getApplicationContext(), UpdateTimeService.class));
			
			// The alarm is scheduled only together with the service start, so with no widgets
			// neither one runs.
			AlarmScheduler.scheduleTimeTick(getApplicationContext());
		}
	}

	public final void stopUpdateService() {
		if (UpdateTimeService.isRunning()) 
			stopService(new Intent(getApplicationContext(), UpdateTimeService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();

		AppInfo.setApp("com.calvalor.recast");

		startUpdateService();
	}
}
