/*
 * Holds one shared registry of Theme objects. They are kept both in a map by string id and in a
 * list that the code re-sorts by name after loading and adding. getInstance fills both from the
 * database the first time. loadDefaultThemes merges the themes listed in the assets
 * backgrounds.json, replacing any theme with the same id. addTheme and removeTheme change both
 * collections and the database together. Lookups return themes by id, by background ref or by
 * layout type.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.database.WidgetDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public final class ThemeRegistry
{
  private static ThemeRegistry instance = null;
  /**
   * The map and the themes list hold the same Theme objects, and every change must update both.
   */
  private HashMap themesById = new HashMap();

  private ArrayList themes = new ArrayList();

//------------------------------------------------------------------------------------------------
  public ThemeRegistry()
  {
  }


//------------------------------------------------------------------------------------------------
  public static synchronized ThemeRegistry getInstance(Context context)
  {
    if (ThemeRegistry.instance == null)
    {
      ThemeRegistry.instance = new ThemeRegistry();

      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      ArrayList themes = wd.loadBackgroundThemes();
      wd.close();

      for (int i = 0; i < themes.size(); i++)
      {
        Theme theme = (Theme) themes.get(i);
        String id = theme.getId();
        ThemeRegistry.instance.themesById.put(id, theme);
        ThemeRegistry.instance.themes.add(theme);
      }
      // Sorted only when more than one theme is present.
      if ( ThemeRegistry.instance.themes.size() > 1 )
        Collections.sort(ThemeRegistry.instance.themes, new ThemeComparator());
    }
    return ThemeRegistry.instance;
  }

  public final Theme getDefaultTemplate(WidgetLayout layoutType)
  {
    // Layouts for which WidgetLayout.isFullScreen is true get one fixed theme id, and the rest get
    // another. The result is null if that theme is not loaded.
    if ( WidgetLayout.isFullScreen(layoutType) )
      return findThemeById("c512338d-6827-4e54-99e2-81e8f61272bc");
    return findThemeById("293d21b0-a0a2-47f5-bc82-3062dcf92f9d");
  }

  public final Theme getDefaultTheme(WidgetLayout layoutType)
  {
    return getDefaultTemplate(layoutType);
  }

//------------------------------------------------------------------------------------------------
  public final Theme findThemeById(String themeId)
  {
    // Returns null for an unknown id.
    return (Theme) themesById.get(themeId);
  }

  public final Theme findById(String themeId)
  {
    return findThemeById(themeId);
  }

//------------------------------------------------------------------------------------------------
  public final ArrayList getThemesForLayouts(ArrayList layoutTypes)
  {
    ArrayList keyedThemes = new ArrayList();
    // Builds a union over the layouts without duplicates, then sorts it by name. For example, a
    // theme that supports both of two requested layouts is added once.
    for (int j = 0; j < layoutTypes.size(); j++)
    {
      WidgetLayout layoutType = (WidgetLayout) layoutTypes.get(j);
      for (int i = 0; i < themes.size(); i++)
      {
        Theme theme = (Theme) themes.get(i);
        if (theme.hasLayoutType(layoutType) && !keyedThemes.contains(theme))
        {
          keyedThemes.add(theme);
        }
      }
    }
    Collections.sort(keyedThemes, new ThemeComparator());
    return keyedThemes;
  }
  /**********************************************************************************************/
  public final void addTheme(Context context, Theme theme)
  {
    // A theme whose id is already registered is ignored entirely, with no database write.
    if ((Theme) themesById.get(theme.getId()) == null)
    {
      themesById.put(theme.getId(), theme);
      themes.add(theme);
      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      wd.insertBackgroundTheme(theme);
      // Re-sorts after each add so the list stays in name order.
      Collections.sort(themes, new ThemeComparator() );
    }
  }

  public final void addBackground(Context context, Theme theme)
  {
    addTheme(context, theme);
  }

  /**********************************************************************************************/
  public final void removeTheme(Context context, String id)
  {
    // An unknown id does nothing. Otherwise the theme is dropped from both collections, its files
    // are deleted and its row is removed.
    Theme theme = (Theme) themesById.get(id);
    if (theme != null)
    {
      themes.remove(theme);
      themesById.remove(id);
      theme.deleteFiles(context);
      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      wd.deleteBackgroundTheme(id);
      wd.close();
    }
  }

  /**********************************************************************************************/
  public final Theme findThemeByBackground(String ref)
  {
    // ref must be non-null, since length() is called on it. An empty ref returns null without
    // searching, and otherwise the first matching theme in list order is returned.
    if (ref.length() > 0)
    {
      for (int i = 0; i < themes.size(); i++)
      {
        Theme theme = (Theme) themes.get(i);
        if (theme.hasBackgroundRef(ref))
        {
          return theme;
        }
      }
    }
    return null;
  }

  /**********************************************************************************************/
  public final ArrayList getThemesForLayout(WidgetLayout layoutType)
  {
    // Not re-sorted here; the result keeps the list's order.
    ArrayList keyedThemes = new ArrayList();
    for (int i = 0; i < themes.size(); i++)
    {
      Theme theme = (Theme) themes.get(i);
      if (theme.hasLayoutType(layoutType))
        keyedThemes.add(theme);
    }
    return keyedThemes;
  }

//------------------------------------------------------------------------------------------------
  public final void loadDefaultThemes(Context context)
  {
    String defaultThemeString;
    InputStream defaultBackgroundStream;
    JSONObject backgroundJsonMap;
    InputStream dbStream;
    Theme backgroundTheme;
    int i, j;

    try
    {
      // backgrounds.json is a JSON array of objects whose "ref" names a theme file under
      // backgroundthemes/.
      defaultBackgroundStream = context.getAssets().open("backgroundthemes/backgrounds.json");
      defaultThemeString = org.apache.commons.io.IOUtils.toString(defaultBackgroundStream);
      defaultThemeString = defaultThemeString.replaceAll("[\t\r\n]", "");
      defaultBackgroundStream.close();

      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      org.json.JSONArray backgroundArray = new org.json.JSONArray(defaultThemeString);
      for (j = 0; j < backgroundArray.length(); j++)
      {
        backgroundTheme = new Theme();
        JSONObject o = backgroundArray.getJSONObject(j);
        String ref = o.optString("ref", "");
        // Entries with no or empty "ref" are skipped.
        if (ref != null && ref.length() > 0)
        {
          dbStream = context.getAssets().open("backgroundthemes/" + ref);

          defaultThemeString = org.apache.commons.io.IOUtils.toString(dbStream);
          defaultThemeString = defaultThemeString.replaceAll("[\t\r\n]", "");
          dbStream.close();

          backgroundJsonMap = new JSONObject(defaultThemeString);
          backgroundTheme.fromJson( backgroundJsonMap );
          String sid = backgroundTheme.getId();
          Theme existingTheme = findThemeById(sid);
          if (existingTheme == null)
          {
            themes.add(backgroundTheme);
            wd.insertBackgroundTheme(backgroundTheme);
          }
          else
          {
            i = themes.indexOf(existingTheme);
            // The replacement goes into the old theme's list position, and only when that theme is
            // actually in the list.
            if ( i >= 0 )
              themes.set(i, backgroundTheme);  // new background version...
            wd.updateBackgroundTheme(backgroundTheme);
          }
          // The map is updated for new and existing ids alike, so it points at the freshly loaded
          // Theme.
          themesById.put(sid, backgroundTheme);
        }
      }
      wd.close();
      // When WidgetDatabase's static flag is set, WidgetManager.resolveBackgrounds runs. The flag
      // is then cleared whether or not it ran.
      if ( WidgetDatabase.backgroundThemesAdded )
        WidgetManager.getInstance(context).resolveBackgrounds(context);
      WidgetDatabase.backgroundThemesAdded = false;
      // Appended themes are put back into name order.
      Collections.sort(themes, new ThemeComparator() );
    }
    catch (IOException exception)
    {
      // Any IOException or other exception stops the remaining entries and skips the resolve and
      // sort steps. Only the log tag differs between the two catches.
      Log.e("Load default error", String.valueOf(exception.getMessage()));
    }
    catch (Exception exception)
    {
      Log.e("JSONError ", String.valueOf(exception.getMessage()));
    }
  }
}
