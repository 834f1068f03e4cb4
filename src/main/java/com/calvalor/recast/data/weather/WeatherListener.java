package com.calvalor.recast.data.weather;

/**
 * Listener for weather updates.
 */
public interface WeatherListener
{
	/**
	 * @return false when no longer active
	 */
	public boolean isActive();
	
	/**
	 * @return false when no request should be made for this listener
	 */
	public boolean isAvailable();

    void onChanged();

    void onStateUpdated(int stateId, WeatherData2 data);

}
