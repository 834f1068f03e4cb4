/*
 * Holds fixed app-wide values: a shared reference calendar and a support URL that gets an http
 * scheme prefix when it has none.
 */
package com.calvalor.recast.data;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class AppInfo
{
  public static final Calendar EPOCH_DATE = new GregorianCalendar(2014, 0, 1, 0, 0);

  public static String getSupportUrl()
  {
    String str = "http://app.example/support/";
    if ((!str.startsWith("http://")) && (!str.startsWith("https://")))
      str = "http://" + str;
    return str;
  }
}
