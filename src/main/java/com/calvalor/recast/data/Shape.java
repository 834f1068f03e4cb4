/*
 * Overlay shapes; fromOrdinal turns any out-of-range value, such as 2 or -1, into ROUND.
 */
package com.calvalor.recast.data;

public enum Shape
{
  ROUND,
  SQUARE;
  /**********************************************************************************************/
  public static Shape fromOrdinal(int o)
  {
    Shape a[] = Shape.values();
    if ( o < 0 || o >= a.length )
      return ROUND;
    return a[o];
  }

}
