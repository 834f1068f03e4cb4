/*
 * Orders SvgBackground objects by their names using String.compareTo, so a sort places backgrounds
 * in name order.
 */
package com.calvalor.recast.data;

import android.util.Log;

import java.util.Comparator;

final class BackgroundNameComparator implements Comparator
{
  private static int compareByName(SvgBackground background1, SvgBackground background2)
  {
    // Any exception from getName or compareTo is logged and the pair counts as equal (0), so a
    // sort still finishes.
    int r = 0;
    try
    {
      r = background1.getName().compareTo(background2.getName());
    }
    catch (Exception e)
    {
      Log.e("GSMA compare", String.valueOf(e.getMessage()));
    }
    return r;
  }

//------------------------------------------------------------------------------------------------
  @Override
  public final int compare(Object background1, Object background2)
  {
    return compareByName((SvgBackground) background1, (SvgBackground) background2);
  }
}
