package com.calvalor.recast.data.timeformat;

import android.content.Context;

////////////////////////////////////////////////////////////////////////////////

public final class TimeZoneFetcher {

  ////////////////////////////////////////////////////////////////////////////

  public TimeZoneFetcher (
    final Context context,
    final String timeZoneId, final double latitude,
    final double longitude,
    final boolean notifyListener,
    final TimeZoneListener listener
  ) {

    final TimeZoneQueryTask task = new TimeZoneQueryTask (context,
      timeZoneId, latitude, longitude, notifyListener, listener);

    task.execute ();
  }

  ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
