/*
 * Holds a "time" component whose hour format is kept in the item spec as a number and read back
 * into the enum, with 12-hour as the default.
 */
package com.calvalor.recast.data.time;

import com.calvalor.recast.data.ComponentItem;

public class TimeComponentItem extends ComponentItem {
	public static enum TimeFormat {
		HOUR12,
		HOUR24;
		
		/**
		 * Indexes the declared order, so 0 gives HOUR12 and 1 gives HOUR24; any other index throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static TimeFormat valueOf(int index) {
			TimeFormat[] values = TimeFormat.values();
			return values[index];
		}
	}

	/***********************************************************
	 * Constructor for TimeComponentItem
	 ***********************************************************/
	public TimeComponentItem() {
		type = "time";
		setTimeFormat(TimeFormat.HOUR12);
	}

	public void setTimeFormat(TimeFormat units) {
		// Stored as the ordinal so getTimeFormat() can parse it back
		itemSpec.put("hourfmt", String.valueOf((units != null ? units : TimeFormat.HOUR12).ordinal()));
	}
	public TimeFormat getTimeFormat() {
		String tempUnits = getItem("hourfmt");
		// A missing key yields HOUR12; stored text that is not an integer throws
		// NumberFormatException.
		return tempUnits != null ? TimeFormat.valueOf(Integer.parseInt(tempUnits)) : TimeFormat.HOUR12;
	}
}
