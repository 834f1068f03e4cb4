/*
 * Defines the string keys naming each kind of item a widget layout can show: dividers, clock and
 * date parts, weather readings and forecast parts, battery level, icons and unit labels. Each key
 * is a distinct lowercase string with no spaces, and the class holds no state or behavior.
 */
package com.calvalor.recast.data;

public class ComponentItemType {
	public final static String UTILITY = "utility";
	public final static String DIVIDER = "divider";			

	/**
	 * Clock and date parts, including the separator drawn between time fields.
	 */
	public final static String HOUR = "hour";
	public final static String MINUTES = "minutes";
	public final static String DATE = "date";
	public final static String MONTH = "month";
	public final static String DATEINMONTH = "dateinmonth";
	public final static String DAYOFWEEK = "dayofweek";
	public final static String TIME = "time";
	public final static String TIMESTAMP = "timestamp";
	public final static String TIMESEPARATOR = "timeseparator";
	
	/**
	 * Weather readings and forecast parts.
	 */
	public final static String CURRENTTEMP = "currenttemp";
	public final static String LOWTEMP = "lowtemp";
	public final static String HITEMP = "hitemp";
	public final static String HILOWTEMP = "hilowtemp";
	public final static String FORECASTICON = "forecasticon";
	public final static String LOCATION = "location";
	public final static String CONDITIONSDESCRIPTION = "conditionsdescription";
	public final static String CONDITIONSVALUE = "conditionsvalue";
	public final static String CONDITIONSLABEL = "conditionslabel";
	public final static String FORECAST = "forecast";
	public final static String DAYOFWEEKCONDITIONS = "dayofweekconditions";
	
	/**
	 * Battery level, shown in two separate forms.
	 */
	public final static String BATTERY_LEVEL = "batterylevel";
	public final static String BATTERY_LEVEL_VALUE = "batterylevelvalue";
	
	public final static String ICON = "icon";
	
	/**
	 * Unit labels drawn next to a temperature or a 12-hour time.
	 */
	public final static String TEMP_UNIT = "temp";
	public final static String AMPM_UNIT = "ampm";
	
	public final static String TEMPDIVIDER = "tempdivider";
}
