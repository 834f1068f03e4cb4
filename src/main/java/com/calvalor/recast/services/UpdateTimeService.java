package com.calvalor.recast.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.calvalor.recast.receivers.RecastBroadcastReceiver;

/**
 * Runs while widgets exist: receives the device's state changes, which only a receiver registered at
 * run time gets, and watches the rotation and brightness settings.
 */
public class UpdateTimeService extends Service {
	private static boolean running = false;

	private RecastBroadcastReceiver stateReceiver;
	private AutoRotateObserver autoRotateObserver;
	private BrightnessObserver brightnessObserver;

	public static boolean isRunning() {
		return running;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		stateReceiver = new RecastBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		filter.addAction("android.location.PROVIDERS_CHANGED");
		filter.addAction("android.media.RINGER_MODE_CHANGED");
		filter.addAction("android.media.VIBRATE_SETTING_CHANGED");
		filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(stateReceiver, filter);
		Handler handler = new Handler();
		autoRotateObserver = new AutoRotateObserver(handler, this);
		autoRotateObserver.startObserving();
		brightnessObserver = new BrightnessObserver(handler, this);
		brightnessObserver.startObserving();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(stateReceiver);
		autoRotateObserver.stopObserving();
		brightnessObserver.stopObserving();
		running = false;
		super.onDestroy();
	}
}
