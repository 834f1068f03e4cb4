/*
 * Names display fields such as time, hour and current temperature; toString gives each one's
 * lowercase key, e.g. "dateinmonth".
 */
package com.calvalor.recast.data;

public enum DisplayField {
	TIME("time"), AMPM("ampm"), HOUR("hour"), MINUTES("minutes"), TIMESEPARATOR(
			"timeseparator"), DATE_IN_MONTH("dateinmonth"), CURRENT_TEMP(
					"currenttemp"), TEMP_UNIT("temp");

	private final String text;

	private DisplayField(String paramString) {
		this.text = paramString;
	}

	public final String toString() {
		return this.text;
	}
}
