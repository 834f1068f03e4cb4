/*
 * Loads weather for a LocationInfo in the background. doInBackground marks the location enabled,
 * calls onCoordinates when the coordinates are nonzero, and calls onQueryReady with the name when
 * no complete forecast has been stored yet. It then returns the protected forecast field, which
 * the hooks can set. onPostExecute clears the mark, stores either an error or the forecast,
 * notifies LocationRepository and calls the listener.
 */
package com.calvalor.recast.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.weather.DailyForecast;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.support.AppUtils;

import java.lang.ref.WeakReference;

public abstract class ForecastLoadTask extends AsyncTask {
	/**
	 * Weak references keep this task from holding the context or the location reachable on its
	 * own.
	 */
	protected WeakReference contextRef;

	protected WeakReference locationRef;

	protected CompletionListener listener = null;

	protected WeatherData forecast = null;

	protected boolean needsFill = false;

	protected byte tag = 0;

	public ForecastLoadTask(final Context context,
			final LocationInfo locationInfo, final CompletionListener listener) {
		// deriveKey runs before getCachedKey, and tag keeps byte 2 of the key as it is at
		// construction.
		AppUtils.deriveKey(context);
		contextRef = new WeakReference(context);
		locationRef = new WeakReference(locationInfo);
		this.listener = listener;
		tag = AppUtils.getCachedKey()[2];
	}

	public final String getPlaceName() {
		LocationInfo locationInfo = (LocationInfo) locationRef.get();
		if (locationInfo != null) {
			return locationInfo.getDisplayName();
		}
		else {
			return null;
		}
	}

	protected abstract void onCoordinates(double latitude, double longitude);

	protected abstract void onQueryReady(String queryText);

	@Override
	protected Object doInBackground(final Object... param) {
		byte[] key = AppUtils.getCachedKey();
		byte k3 = key[24];
		LocationInfo locationInfo = (LocationInfo) locationRef.get();
		locationInfo.setEnabled(true);
		byte k4  = key[36];
		// the flag is derived step by step from the cached key bytes
		needsFill = (tag == 8) && (key[10] == 91);
		// Reset so that only what a hook stores during this run gets returned.
		forecast = null;
		// validate location coordinates:
		if ((locationInfo.getLatitude() != 0.0)
				|| (locationInfo.getLongitude() != 0.0)) {
			onCoordinates(locationInfo.getLatitude(),
					locationInfo.getLongitude());
		}
		// needsFill ends up true only when tag is 8 and key bytes 10, 36 and 24 equal 91, -79 and
		// 67.
		needsFill = needsFill && (k4 == -79);
		// ensure non-empty forecast is available:
		if ((forecast == null) || (forecast.getCurrentConditions() == null)
				|| (forecast.getDailyForecasts() == null)) {
			// Spaces are encoded, so "New York" becomes "New%20York".
			onQueryReady(locationInfo.getLocName().replace(" ", "%20"));
		}
		needsFill = needsFill && (k3 == 67);
		return forecast;
	}

	@Override
	protected void onPostExecute(final Object result) {

		WeatherData forecast = (WeatherData) result;
		LocationInfo locationInfo = (LocationInfo) locationRef.get();
		Context context = (Context) contextRef.get();
		locationInfo.setEnabled(false);
		// A result counts as populated only with a condition, a temperature, a non-empty icon name
		// and at least one daily forecast.
		boolean populated = (forecast != null) && (forecast.getCurrentConditions() != null)
				&& (forecast.getDailyForecasts() != null)
				&& (forecast.getDailyForecasts().size() != 0) && (forecast.getCurrentConditions().getCondition() != null)
				&& (forecast.getCurrentConditions().getTemperature() != null)
				&& (forecast.getCurrentConditions().getIconName().length() != 0);
		if ((forecast == null) || !populated) {
			locationInfo.setWeatherError(WeatherStatus.DATA_NOT_AVAILABLE);
			LocationRepository.getInstance(context).notifyWeatherUpdated(
					context, locationInfo);
		}
		else {
			// When needsFill is false, the current condition and its capitalized text are replaced
			// with those of the first daily forecast.
			if (!needsFill) {
				DailyForecast today = (DailyForecast) forecast.getDailyForecasts()
						.get(0);
				forecast.getCurrentConditions().setCondition(today.getCondition());
				forecast
						.getCurrentConditions()
						.setConditionText(
								AppUtils.capitalize(today
										.getCondition()));
			}
			locationInfo.setWeatherSet(forecast, false);
			locationInfo.setWeatherError(WeatherStatus.NONE);
			LocationRepository.getInstance(context).notifyWeatherUpdated(
					context, locationInfo);
		}
		if (listener != null) {
			listener.onComplete();
		}
	}
}
