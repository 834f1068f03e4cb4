package com.calvalor.recast.services;

import android.util.Log;

/**
 * A runnable task that executes when a scheduled timeout for a weather request
 * expires. This object runs in the context of the {@link WeatherUpdater} object
 * and may access its members.
 *
 */
final class WeatherTimeoutTask implements Runnable {
	final WeatherRequest task;
	
	/**
	 * Class constructor.
	 * @param task A {@link WeatherRequest} object.
	 */
	WeatherTimeoutTask(WeatherRequest task) {
		this.task = task;
	}
	
	/**
	 * Carries out any required processing for when a timeout for a request 
	 * expires. 
	 */
	@Override
	public final void run() {
		Log.i("updateweathersvc", "Check timed out.");
		task.updater.handleTimeout(task.job);
		task.updater.finishJob(task.job);
	}
	
}
