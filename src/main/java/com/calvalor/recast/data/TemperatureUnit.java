/*
 * Lists the two temperature units and maps each one to and from its position in values() and to a
 * localized label from string resources.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.R;

/* temperature measurement units */
public enum TemperatureUnit {

	FAHRENHEIT, CELSIUS;

	/**
	 * Returns the position in values(), or -1 when unit is null, since null matches no constant.
	 */
	public static int indexOf(TemperatureUnit unit) {
		int retval = -1;

		for (int i = 0; i < TemperatureUnit.values().length; i++) {
			if (TemperatureUnit.values()[i] == unit) {
				retval = i;
				break;
			}
		}

		return retval;
	}

	public static TemperatureUnit fromIndex(int index) {
		return TemperatureUnit.values()[index];
	}

	public static String labelAt(Context ctx, int index) {
		return label(ctx, TemperatureUnit.values()[index]);
	}

	/**
	 * Any unit other than FAHRENHEIT, including null, gets the Celsius label.
	 */
	public static String label(Context ctx, TemperatureUnit unit) {
		return unit == FAHRENHEIT ? ctx.getResources().getString(
				R.string.fahrenheitUnitLabel) : ctx.getResources().getString(
				R.string.celsiusUnitLabel);
	}

}
