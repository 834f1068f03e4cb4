/*
 * Keeps one process-wide registry of SvgBackground objects, filled once from WidgetDatabase on the
 * first getInstance call and then looked up by id through findBackground. It holds a map keyed by
 * each background's id and a list of the same objects, sorted with BackgroundNameComparator.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.database.WidgetDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class BackgroundRegistry
{
  private static BackgroundRegistry instance = null;
  private HashMap backgroundsByRef = new HashMap();
  private ArrayList backgrounds = new ArrayList();

//------------------------------------------------------------------------------------------------
  public BackgroundRegistry()
  {
  }


//------------------------------------------------------------------------------------------------
  public static synchronized BackgroundRegistry getInstance(Context context)
  {
    // Only the first call loads from the database, so later calls do not use their context;
    // synchronized keeps two threads from loading twice.
    if (BackgroundRegistry.instance == null)
    {
      BackgroundRegistry.instance = new BackgroundRegistry();

      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      ArrayList backgrounds = wd.loadBackgrounds();
      wd.close();

      for (int i = 0; i < backgrounds.size(); i++)
      {
        SvgBackground theme = (SvgBackground) backgrounds.get(i);
        String id = theme.getId();
        // If two backgrounds share an id, the map keeps the later one while the list keeps both.
        BackgroundRegistry.instance.backgroundsByRef.put(id, theme);
        BackgroundRegistry.instance.backgrounds.add(theme);
      }
      if ( BackgroundRegistry.instance.backgrounds.size() > 1 )
        Collections.sort(BackgroundRegistry.instance.backgrounds, new BackgroundNameComparator());
    }
    return BackgroundRegistry.instance;
  }

//------------------------------------------------------------------------------------------------
  public final SvgBackground findBackground( String ref )
  {
    // Returns null when no background has this id.
    return (SvgBackground) backgroundsByRef.get(ref);
  }
}
