/*
 * Parses, stores and rebuilds a widget click target held as comma-separated text of the form
 * "component,class", gives it a display label and builds the PendingIntent fired on click. A
 * component equal to SYSTEM_COMPONENT picks a built-in action by its class (alarm or calendar);
 * any other component is used as a package name whose launch intent is started. setValue clears
 * both fields before parsing, so each call replaces the whole target, and toJSON writes the same
 * text back.
 */
package com.calvalor.recast.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calvalor.recast.R;
import com.calvalor.recast.data.utilities.CalClockUtility;

public class ComponentItemClick {
	public static String SYSTEM_COMPONENT = "system";
	public static String SYSTEM_CLASS_ALARM = "alarm";
	public static String SYSTEM_CLASS_CALENDAR= "cal";

	public String mClickComponent;
	public String mClickClass;
	
	public ComponentItemClick(String value) {
		setValue(value);
	}
	
	/**
	 * Only the component decides validity; an empty class is still valid.
	 */
	public boolean isValid() {
		boolean isValid = false;
		
		if (mClickComponent != null && mClickComponent.length() > 0) {
			isValid = true;
		}
		
		return isValid;
	}
	
	public void clear() {
		mClickClass = "";
		mClickComponent = "";
	}

	/**
	 * Example: "system,alarm" gives component "system" and class "alarm"; "com.app" leaves the
	 * class ""; text after a second comma is dropped. Null or empty input leaves both fields as
	 * "".
	 */
	public void setValue(String value) {
		clear();
		
		if (value != null && value.length() > 0) {
			String values[] = value.split(",");
			if (values.length > 0) {
				mClickComponent = values[0];
			}			
			
			if (values.length > 1) {
				mClickClass = values[1];
			}
		}
	}
	
	public void setClickComponent(String component) {
		mClickComponent = component;
	}

	public void setClickClass(String clickClass) {
		mClickClass = clickClass;
	}
	
	/**
	 * Falls back to the default label for any package target and for a system class other than
	 * alarm or calendar.
	 */
	public String getDisplayValue(Context context) {
		String value = context.getString(R.string.componentClickDefault);
		
		if (mClickComponent.equals(SYSTEM_COMPONENT)) {
			if (mClickClass.equals(SYSTEM_CLASS_ALARM)) {
				value = context.getString(R.string.componentClickAlarm);
			} else if (mClickClass.equals(SYSTEM_CLASS_CALENDAR)) {
				value = context.getString(R.string.componentClickCalendar);
			}
		}
		
		return value;
	}
	
	public String getClickComponent() {
		return mClickComponent;
	}

	public String getClickClass() {
		return mClickClass;
	}

	/**
	 * Inverse of setValue: the comma and class are added only when the class is non-empty, so
	 * "com.app" comes back unchanged.
	 */
	public String toJSON() {
		String value;
		
		if (mClickClass == null || mClickClass.length() == 0) {
			value = mClickComponent;
		} else {
			value = mClickComponent + "," + mClickClass;
		}
		
		return value;
	}

	/**
	 * Returns null when the component is empty, when a system class matches neither constant, or
	 * when the package has no launch intent.
	 */
	public PendingIntent getPendingIntent(Context context, int widgetID) {
		PendingIntent pendingIntent = null;
		
		if (mClickComponent.length() > 0) {
			if (mClickComponent.equals(SYSTEM_COMPONENT)) {
				if (mClickClass.equals(SYSTEM_CLASS_ALARM)) {
					pendingIntent = CalClockUtility.getAlarmClockIntent(context, widgetID);
				} else if (mClickClass.equals(SYSTEM_CLASS_CALENDAR)) {
					pendingIntent = CalClockUtility.getCalendarIntent(context, widgetID);
				}
			} else {
				PackageManager packageManager = context.getPackageManager();
		    	Intent launchIntent = packageManager.getLaunchIntentForPackage(mClickComponent);
		        if (launchIntent != null) {
					Uri widgetIntentData = Uri.withAppendedPath(Uri.parse("widgetintent://widget/id/"), String.valueOf(widgetID));
					launchIntent.setData(widgetIntentData);
		        	
		            pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
		        }
			}
		}
		
		return pendingIntent;
	}
	
}
