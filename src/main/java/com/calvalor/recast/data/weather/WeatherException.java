package com.calvalor.recast.data.weather;

/**
 * WeatherException
 * 
 * Checked exception for weather data errors.
 */
public final class WeatherException extends Exception {

    public WeatherException() {
        super();
    }

    public WeatherException(String detailMessage) {
        super(detailMessage);
    }

}
