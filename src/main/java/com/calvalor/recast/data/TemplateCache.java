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

/**
 * The widget styles (the "themes" table) shipped in assets/themes.
 */
@SuppressWarnings("rawtypes")
public final class TemplateCache
{
  private static TemplateCache instance = null;
  private HashMap stylesById = new HashMap();
  private ArrayList styles = new ArrayList();

//------------------------------------------------------------------------------------------------
  public static synchronized TemplateCache getInstance(Context context)
  {
    if (TemplateCache.instance == null)
    {
      TemplateCache.instance = new TemplateCache();

      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      ArrayList loaded = wd.loadThemes();
      wd.close();

      for (int i = 0; i < loaded.size(); i++)
      {
        WidgetStyle style = (WidgetStyle) loaded.get(i);
        TemplateCache.instance.stylesById.put(style.getId(), style);
        TemplateCache.instance.styles.add(style);
      }
      if ( TemplateCache.instance.styles.size() > 1 )
        Collections.sort(TemplateCache.instance.styles, new ItemNameComparator());
    }
    return TemplateCache.instance;
  }

//------------------------------------------------------------------------------------------------
  public final synchronized void loadDefaults(Context context)
  {
    try
    {
      InputStream listStream = context.getAssets().open(Theme.THEMES + "themes.json");
      String listString = org.apache.commons.io.IOUtils.toString(listStream);
      listString = listString.replaceAll("[\t\r\n]", "");
      listStream.close();

      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      org.json.JSONArray styleArray = new org.json.JSONArray(listString);
      for (int j = 0; j < styleArray.length(); j++)
      {
        String ref = styleArray.getJSONObject(j).optString("ref", "");
        if (ref.length() > 0)
        {
          InputStream styleStream = context.getAssets().open(Theme.THEMES + ref);
          String styleString = org.apache.commons.io.IOUtils.toString(styleStream);
          styleString = styleString.replaceAll("[\t\r\n]", "");
          styleStream.close();

          WidgetStyle style = new WidgetStyle();
          style.fromJson(new JSONObject(styleString));
          WidgetStyle existing = (WidgetStyle) stylesById.get(style.getId());
          if (existing == null)
          {
            styles.add(style);
            wd.insertTheme(style);
          }
          else
          {
            int i = styles.indexOf(existing);
            if ( i >= 0 )
              styles.set(i, style);
            wd.updateTheme(style);
          }
          stylesById.put(style.getId(), style);
        }
      }
      wd.close();
      Collections.sort(styles, new ItemNameComparator());
    }
    catch (IOException exception)
    {
      Log.e("Load default error", String.valueOf(exception.getMessage()));
    }
    catch (Exception exception)
    {
      Log.e("JSONError ", String.valueOf(exception.getMessage()));
    }
  }

//------------------------------------------------------------------------------------------------
  public final synchronized void reload(Context context)
  {
    WidgetDatabase wd = WidgetDatabase.getInstance(context);
    wd.clearTable("themes");
    wd.close();
    stylesById.clear();
    styles.clear();
    loadDefaults(context);
  }
}
