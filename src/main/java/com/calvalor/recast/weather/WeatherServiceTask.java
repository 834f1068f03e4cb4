/*
 * Fetches weather for one Location off the UI thread and writes the result back into it.
 * Subclasses implement the two fetch methods, and their result is whatever they leave in mLastSet.
 * doInBackground tries coordinates first, then the location name when current or forecast data is
 * still missing. onPostExecute clears the in-progress flag, stores the set or an error, pushes the
 * change through LocationManager, and then notifies the callback.
 */
package com.calvalor.recast.weather;

import android.content.Context;
import android.os.AsyncTask;

import com.calvalor.recast.data.Location;
import com.calvalor.recast.data.LocationManager;
import com.calvalor.recast.data.weather.WeatherCurrentCondition;
import com.calvalor.recast.data.weather.WeatherForecastCondition;
import com.calvalor.recast.data.weather.WeatherSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class WeatherServiceTask extends AsyncTask<Void, Void, WeatherSet>
{
	protected WeakReference<Context> mContext;
	protected WeakReference<Location> mLocation;
	protected WeatherServiceCB mCallback = null;
	/**
	 * Reset to null at the start of each run and returned as the task result.
	 */
	protected WeatherSet mLastSet = null;
	
	public WeatherServiceTask(Context ctx, Location loc, WeatherServiceCB cb)
	{
		mContext = new WeakReference<Context>(ctx);
		mLocation = new WeakReference<Location>(loc);
		mCallback = cb;
	}
	
	public String getName()
	{
		String name = null;
		Location loc = mLocation.get();
		
		if (loc != null)
			name = loc.getFullName();
		
		return name;
	}
	
	protected abstract void getWeatherByLocation(String locName);
	protected abstract void getWeatherByLatLon(double lat, double lon);
	
	@Override
	protected WeatherSet doInBackground(Void... params)
	{
		Location loc = mLocation.get();
		loc.setInProgress(true);
		mLastSet = null;
		
		// First try lat/lon
		if (loc.getLat() != 0 || loc.getLon() != 0)
		{
			// Coordinates count as set unless both are exactly zero, so a location at 0,0 skips
			// straight to the name lookup.
			getWeatherByLatLon(loc.getLat(), loc.getLon());
		}
		
		// Now try name
		
		// If we have no cond or forecast, keep going
		if (mLastSet == null || mLastSet.getWeatherCurrentCondition() == null || mLastSet.getWeatherForecastConditions() == null)
		{
			String locName = loc.getLocationName();

			// Spaces are escaped for use in a request; other characters pass through unchanged.
			locName = locName.replace(" ", "%20");
			
			getWeatherByLocation(locName);
		}

		return mLastSet;
	}

	@Override
	protected void onPostExecute(WeatherSet set)
	{
		Location loc = mLocation.get();
		Context ctx = mContext.get();
		
		loc.setInProgress(false);
		
		// A set failing validation is treated the same as no set, giving DATA_NOT_AVAILABLE.
		if (set != null && isWeatherSetValid(set))
		{
			loc.setWeatherSet(set, false);
			loc.setWeatherError(WeatherService.WeatherError.NONE);
			LocationManager.getInstance(ctx).updateLocationWeather(ctx, loc, true);
		}
		else
		{
			loc.setWeatherError(WeatherService.WeatherError.DATA_NOT_AVAILABLE);
			LocationManager.getInstance(ctx).updateLocationWeather(ctx, loc, true);
		}
		
		if (mCallback != null)
			mCallback.onUpdateComplete();
	}
	
	/**
	 * Requires a current condition with both temperatures and non-empty condition text, plus at
	 * least one forecast; an empty forecast list fails.
	 */
	private boolean isWeatherSetValid(WeatherSet set)
	{
		boolean valid = false;
		
		WeatherCurrentCondition cond = set.getWeatherCurrentCondition();
		
		if (cond != null)
		{
			ArrayList<WeatherForecastCondition> forecasts = set.getWeatherForecastConditions();
			if (forecasts != null && forecasts.size() != 0 && cond.getTempCelcius() != null && cond.getTempFahrenheit() != null && cond.getCondition().length() != 0)
			{
				valid = true;
			}
		}
		
		return valid;
	}
	
	interface WeatherServiceCB
	{
		public void onUpdateComplete();
	}
}
