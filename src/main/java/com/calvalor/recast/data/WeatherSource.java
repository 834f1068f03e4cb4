/*
 * Lists the three supported weather sources and maps a position in values(), or a constant, to its
 * localized label.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.R;

/** weather source sites - currently supported sites where data can be retrieved
 * from
 */
public enum WeatherSource {

	google_weather, msn_weather, wwo_weather;

	public static WeatherSource fromIndex(int index) {
		return WeatherSource.values()[index];
	}

	public static String labelAt(Context ctx, int index) {
		return label(ctx, WeatherSource.values()[index]);
	}

	/**
	 * Only google_weather and msn_weather are tested, so any other value, including null, gets the
	 * wwo label.
	 */
	public static String label(Context ctx, WeatherSource src) {
		return src == google_weather ? ctx.getResources().getString(
				R.string.googleWeatherSource) : src == msn_weather ? ctx
				.getResources().getString(R.string.msnWeatherSource) : ctx
				.getResources().getString(R.string.wwoWeatherSource);
	}

}
