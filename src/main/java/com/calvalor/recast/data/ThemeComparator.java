/*
 * Orders Theme objects by their names using String.compareTo, for the sorts in ThemeRegistry.
 */
package com.calvalor.recast.data;

import android.util.Log;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
public final class ThemeComparator  implements Comparator
{
  private static int compareByName(Theme theme1, Theme theme2)
  {
    // Any exception from getName or compareTo is logged and the pair counts as equal (0).
    int r = 0;
    try
    {
      r = theme1.getName().compareTo(theme2.getName());
    }
    catch (Exception e)
    {
      Log.e("GSMA compare", String.valueOf(e.getMessage()));
    }
    return r;
  }

//------------------------------------------------------------------------------------------------
  @Override
  public final int compare(Object theme1, Object theme2)
  {
    return compareByName((Theme) theme1, (Theme) theme2);
  }
}
