/*
 * Ways an overlay is filled; an out-of-range ordinal falls back to IMAGE.
 */
package com.calvalor.recast.data;

public enum FillMode
{
  NONE,
  COLOR,
  IMAGE;

  public static FillMode fromOrdinal(int o)
  {
    FillMode a[] = FillMode.values();
    if ( o < 0 || o >= a.length )
      return IMAGE;
    return a[o];
  }

}
