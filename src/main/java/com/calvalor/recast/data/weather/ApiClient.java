/*
 * Fetches a URL's text for a named source; one variant throws WeatherException.
 */
package com.calvalor.recast.data.weather;

public interface ApiClient {
    String fetch(String source, String url);
    String fetchOrThrow(String source, String url) throws WeatherException;
}
