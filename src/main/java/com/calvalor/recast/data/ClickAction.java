/*
 * Holds a widget tap target as a source and a kind, kept as "source,kind" text through parse and
 * serialize. Source "system" with kind "alarm" or "cal" uses AlarmCalendarLauncher; any other
 * non-empty source is taken as a package name whose launch activity is opened.
 */
package com.calvalor.recast.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.calvalor.recast.R;
import com.calvalor.recast.data.toggle.AlarmCalendarLauncher;

public final class ClickAction {
	public static String systemSource = "system";
	public static String alarmKind = "alarm";
	public static String calendarKind = "cal";

	public String kind;
	public String source;

	public ClickAction(String paramString) {
		parse(paramString);
	}

	public final void clear()
	{
	    this.kind = "";
	    this.source = "";
	  }

	  /**
	   * Returns null when source is empty, when a system source has any other kind, or when the
	   * package has no launch intent.
	   */
	  public final PendingIntent createPendingIntent(Context paramContext, int paramInt)
	  {
	    Intent i;
		if ((this.source.length() > 0)){
	      if (this.source.equals(systemSource) )
	      {
	    	  if(this.kind.equals(alarmKind))
	    		  return AlarmCalendarLauncher.alarmClockIntent(paramContext, paramInt);
	    	  else if(this.kind.equals(calendarKind)){
	    		  return AlarmCalendarLauncher.calendarIntent(paramContext, paramInt);
	    	  }
	      }
	      else
	      {
	        PackageManager localPackageManager = paramContext.getPackageManager();
	        i = localPackageManager.getLaunchIntentForPackage(this.source);
	        if (i != null)
	        {
	          i.setData(Uri.withAppendedPath(Uri.parse("widgetintent://widget/id/"), String.valueOf(paramInt)));
	          return PendingIntent.getActivity(paramContext, 0, i, 0);
	        }
	      }
	    }
	    return null;
	  }

	public final String getLabel(Context paramContext) {
		String str = paramContext.getString(R.string.componentClickDefault);
		if (source.equals(systemSource)) {
			if (kind.equals(alarmKind)) {
				str = paramContext.getString(R.string.componentClickAlarm);
			} else if (kind.equals(calendarKind)) {
				str = paramContext.getString(R.string.componentClickCalendar);
			}
		}
		return str;
	}

	/**
	 * Splits on commas: "system,alarm" gives source "system" and kind "alarm"; "pkg" leaves kind
	 * empty; null or empty text leaves both empty; parts past the second are ignored.
	 */
	public final void parse(String paramString) {
		clear();
		if ((paramString != null) && (paramString.length() > 0)) {
			String[] arrayOfString = paramString.split(",");
			if (arrayOfString.length > 0) {
				this.source = arrayOfString[0];
			}
			if (arrayOfString.length > 1) {
				this.kind = arrayOfString[1];
			}
		}
	}

	public final boolean isSet() {
		return (this.source != null) && (this.source.length() > 0);
	}

	public final void setSource(String paramString) {
		this.source = paramString;
	}

	/**
	 * Omits the comma when kind is null or empty, so the output parses back to the same fields.
	 */
	public final String serialize() {
		String str = this.source;
		if ((this.kind != null) && (this.kind.length() != 0)) {
			str = this.source + "," + this.kind;
		}
		return str;
	}

	public final void setKind(String paramString) {
		this.kind = paramString;
	}

	public final PendingIntent buildIntent(Context paramContext, int paramInt) {
		return createPendingIntent(paramContext, paramInt);
	}
}
