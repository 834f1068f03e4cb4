package com.calvalor.recast.services;

import android.util.Log;

/**
 * A runnable task that executes when a weather response is received. This
 * object runs in the context of the {@link WeatherUpdater} object and may access
 * its members.
 *
 */
final class WeatherResponseTask implements Runnable {
	private final int requestId;
	private final String locationName;
	private final String locationKey;
	final WeatherRequest task;
	
	/**
	 * Class constructor.
	 * @param request A {@link WeatherRequest} object.
	 * @param rId The ID of the weather request.
	 * @param name The name of the location corresponding to the weather request.
	 * @param key The location key corresponding to the weather request.
	 */
	WeatherResponseTask(WeatherRequest request, int rId, String name, String key) {
		task = request;
		requestId = rId;
		locationName = name;
		locationKey = key;
	}
	
	/**
	 * Carries out any required processing for a received response. 
	 */
	@Override
	public final void run() {
		Log.i("updateweathersvc", "Received response.");
		if (!task.updater.activeJobs.contains(task.job)) {
			return;
		}
		task.onResponseReceived();
		task.job.onResponse(task.updater.context, requestId, locationName, locationKey);
		task.updater.finishJob(task.job);
	}

}
