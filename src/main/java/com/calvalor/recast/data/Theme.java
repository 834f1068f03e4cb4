/*
 * Represents a theme asset that owns one SvgBackground per widget layout, parsed from and written
 * back to JSON. fromJson fills both a list and a layout-keyed map; lookups go through the map,
 * while serialization and file deletion use the list. Each background takes its location and id
 * from the theme, which is how loadSvg finds the files.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

import android.content.Context;

import com.calvalor.recast.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public final class Theme extends Asset
{
  public static final String THEMES = "themes/";
  private ArrayList<SvgBackground> backgroundList = new ArrayList<SvgBackground>();
  private HashMap<WidgetLayout, SvgBackground> backgroundsByLayout = new HashMap<WidgetLayout, SvgBackground>();


//------------------------------------------------------------------------------------------------
  public final HashMap buildPreviewMap(Context context, WidgetLayout layoutType)
  {
    SvgBackground background = getBackground(layoutType);
    if ( background == null )
      return null;

    // Preview bitmaps use the preview width and height dimensions from resources, truncated to
    // whole pixels.
    int previewWidth = (int) context.getResources()
      .getDimension(R.dimen.settingsPreviewDrawFontWidth);
    int previewHeight = (int) context.getResources()
      .getDimension(R.dimen.settingsPreviewDrawFontHeight);
    HashMap retval = new HashMap();
    retval.put("type", "backgrounds");
    retval.put("name", name);
    retval.put("desc", desc);
    retval.put("image", background.renderBitmap(context, previewWidth, previewHeight ));
    retval.put("id", id);
    boolean layout4x2 = hasLayoutType(WidgetLayout.L4x2);
    boolean layoutFS = hasLayoutType(WidgetLayout.FULL_LANDSCAPE);
    // Having both 4x2 and fullscreen gives the combined label, fullscreen alone the fullscreen
    // label, and anything else, including a theme with neither, the widget label.
    if ( layout4x2 && layoutFS )
      retval.put("layouttype", context.getString(R.string.widgetAndFullscreenLabel));
    else if ( layoutFS )
      retval.put("layouttype", context.getString(R.string.fullscreenLabel));
    else
      retval.put("layouttype", context.getString(R.string.widgetLabel));
    return retval;
  }


//------------------------------------------------------------------------------------------------
  @Override
  public final void fromJson(JSONObject jo)
  {
    // Clearing first makes a repeated call replace the backgrounds instead of adding to them.
    backgroundList.clear();
    backgroundsByLayout.clear();
    super.fromJson(jo);

    try
    {
      if ((jo != null))
      {
        org.json.JSONArray backgrounds = jo.optJSONArray("backgrounds");
        if (backgrounds != null)
        {
          int count = backgrounds.length();
          for (int i = 0; i < count; i++)
          {
            SvgBackground background = new SvgBackground();
            background.fromJson(backgrounds.getJSONObject(i));
            // Set after parsing, so the background carries this theme's location and id.
            background.setLoc(loc);
            background.setId(id);
            backgroundList.add(background);
            // Two backgrounds with the same layout type both stay in the list, but the map, and so
            // getBackground, returns the later one.
            backgroundsByLayout.put(background.getLayoutType(), background);
          }
        }
      }
    }
    catch (Exception emap) { }
  }

  public final boolean hasLayoutType(WidgetLayout layoutType)
  {
    SvgBackground background = backgroundsByLayout.get(layoutType);
    return background != null;
  }

  public final SvgBackground getBackground(WidgetLayout layoutType)
  {
    SvgBackground background = backgroundsByLayout.get(layoutType);
    if ( background != null )
    {
      // The location is refreshed on every lookup, so a theme whose location changed after parsing
      // still hands out backgrounds that load from the right place.
      background.setLoc(loc);
    }
    return background;
  }




  public final void deleteFiles(Context context)
  {
    deleteFiles(context, (ArrayList) backgroundList, "backgrounds/", id);
  }

//------------------------------------------------------------------------------------------------
  public final boolean isSvgFor(WidgetLayout layoutType)
  {
    SvgBackground background = backgroundsByLayout.get(layoutType);
    return background != null ? background.isSvgFormat() : false;
  }

//------------------------------------------------------------------------------------------------
  public final boolean hasBackgroundRef(String ref)
  {
    boolean found = false;
    for (int i = 0; i < backgroundList.size(); i++)
    {
      SvgBackground b = backgroundList.get(i);
      // Linear search over all backgrounds, stopping at the first whose ref matches.
      if (b.getRef().equals(ref))
      {
        found = true;
        break;
      }
    }
    return found;
  }

//------------------------------------------------------------------------------------------------
  @Override
  public final JSONObject toJson()
  {
    JSONObject jo = super.toJson();
    try
    {
      org.json.JSONArray ja = new org.json.JSONArray();

      // Writes every background in the list, including any hidden from the map by a duplicate
      // layout.
      for (int i = 0; i < backgroundList.size(); i++)
      {
        SvgBackground theme = backgroundList.get(i);
        ja.put(theme.toJson());
      }
      jo.put("backgrounds", ja);
    }
    catch (Exception res)
    {
    }

    return jo;
  }

  public final HashMap toMap()
  {
    HashMap reftoken = new HashMap();

    reftoken.put("type", "background");
    reftoken.put("name", name);
    reftoken.put("desc", desc);
    reftoken.put("id", id);
    // ref carries the theme id, the same value as id.
    reftoken.put("ref", id);
    reftoken.put("dl", dl);
    reftoken.put("dltype", "backgrounds/");
    reftoken.put("po", poFlag);

    return reftoken;
  }
}
