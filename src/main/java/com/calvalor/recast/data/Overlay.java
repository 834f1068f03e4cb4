/*
 * Describes one overlay: a theme id, color, opacity, shape, fill mode and placement. It resolves
 * its background through ThemeRegistry. Each background-based method follows the same path: look
 * up the Theme by themeId, pick its SvgBackground for the current layoutType, then read a property
 * or load the SVG, returning a fallback when a step finds nothing. fromJson and toJson carry
 * neither borderWidth nor layoutType, so the layout must be set separately if the FULL_LANDSCAPE
 * default is not wanted.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

import android.content.Context;

import com.larvalabs.svgandroid.SVG;

public final class Overlay
{
  private String themeId = "";        // themeId of a predefined theme asset

  private String color = "";

  /**
   * Stored as a Number so it can hold either the float from setOpacity or the double read by
   * fromJson; getOpacity converts it to float.
   */
  private Number opacity = 1;
  private Shape shape = Shape.ROUND;
  private FillMode fillMode = FillMode.IMAGE;
  private float borderWidth = 0.05F;

  private WidgetBounds placement = new WidgetBounds();
  private WidgetLayout layoutType = WidgetLayout.FULL_LANDSCAPE;

//------------------------------------------------------------------------------------------------
  public final double getThemeRatio(Context context)
  {
    // Stays -1 when the theme id is empty, the theme is unknown or it has no background for
    // layoutType.
    double ratio = -1.0F;
    if ( themeId != null && themeId.length() > 0 )
    {
      ThemeRegistry themeReg = ThemeRegistry.getInstance(context);
      Theme aTheme = themeReg.findThemeById(themeId);
      if ( aTheme != null )
      {
        SvgBackground backObj = aTheme.getBackground(layoutType);
        if ( backObj != null )
          ratio = backObj.getPortraitRatio();
      }
    }
    return ratio;
  }
//------------------------------------------------------------------------------------------------
  public final SVG renderBackground(Context context, int theta)
  {
    SVG bitmap = null;
    // Returns null unless a context and a non-empty theme id are present and the theme has a
    // background for the current layout; opacity becomes the load alpha.
    if ( context != null && themeId != null && themeId.length() > 0 )
    {
      ThemeRegistry themeReg = ThemeRegistry.getInstance(context);
      Theme aTheme = themeReg.findThemeById(themeId);
      if ( aTheme != null )
      {
        SvgBackground backObj = aTheme.getBackground(layoutType);
        if ( backObj != null )
        {
          // load svg
          bitmap = backObj.loadSvg(context, opacity.floatValue(), theta);
        }
      }
    }
    return bitmap;
  }

//------------------------------------------------------------------------------------------------
  public final String getThemeId()
  {
    return themeId;
  }

  public final String getId()
  {
    return themeId;
  }

  public final void setId(String themeId)
  {
    this.themeId = themeId;
  }

  public final void setOpacity(int value)
  {
    // Scales a 0-255 alpha to 0..1, e.g. 128 becomes about 0.502 and 255 becomes 1.0.
    opacity = value / 255.0F;
  }
//------------------------------------------------------------------------------------------------
  public final void setThemeId(String themeId)
  {
    this.themeId = themeId;
  }


//------------------------------------------------------------------------------------------------
  public final void fromJson(JSONObject jo)
  {
    if (jo != null)
    {
      try
      {
        // Keys are read in order, with throwing getters for id, color, opacity, position and size;
        // the first missing one ends reading, and the remaining fields keep their earlier values.
        // shape and fmt are optional and default to ROUND and IMAGE.
        themeId = jo.getString("id");
        color = jo.getString("color");
        opacity = jo.getDouble("opacity");
        placement = new WidgetBounds(jo.getJSONObject("position"), jo.getJSONObject("size"));
        shape = Shape.fromOrdinal(jo.optInt("shape", Shape.ROUND.ordinal()));
        fillMode = FillMode.fromOrdinal( jo.optInt("fmt", FillMode.IMAGE.ordinal() ));
      }
      catch (Exception jso2) { }
    }
  }

//------------------------------------------------------------------------------------------------
  public final void setLayoutType(WidgetLayout layoutType)
  {
    this.layoutType = layoutType;
  }

//------------------------------------------------------------------------------------------------
  public final void copyFrom(Overlay theme)
  {
    if ( theme != null )
    {
      // layoutType is not copied, so this overlay keeps its own layout; placement keeps its own
      // object, filled through copyFrom.
      themeId = theme.themeId;
      color = theme.color;
      opacity = theme.opacity;
      placement.copyFrom(theme.placement);
      shape = theme.shape;
      borderWidth = theme.borderWidth;
      fillMode = theme.fillMode;
    }
  }

//------------------------------------------------------------------------------------------------
  public final void setFillMode(FillMode fillMode)
  {
    this.fillMode = fillMode;
  }

  public final void setShape(Shape shape)
  {
    this.shape = shape;
  }

  public final void setTheme(Theme theme)
  {
    // A null theme clears the id, which makes every theme lookup in this class return its
    // fallback.
    if ( theme == null)
      this.themeId = "";
    else
      this.themeId = theme.getId();
  }

  public final WidgetLayout getLayoutType()
  {
    return layoutType;
  }

  public final boolean isPreserveAspect(Context context)
  {
    boolean preserve = false;
    if ( context != null && themeId != null && themeId.length() > 0 )
    {
      ThemeRegistry themeReg = ThemeRegistry.getInstance(context);
      Theme aTheme = themeReg.findThemeById(themeId);
      if ( aTheme != null )
      {
        SvgBackground backObj = aTheme.getBackground(layoutType);
        if ( backObj != null )
          preserve = backObj.isPreserveAspect();
      }
    }
    return preserve;
  }

  public final void setColor(String color)
  {
    this.color = color;
  }

  public final Theme getTheme(Context context)
  {
    if (context == null || themeId == null || themeId.length() <= 0)
      return null;
    ThemeRegistry themeReg = ThemeRegistry.getInstance(context);
    return themeReg.findThemeById(themeId);
  }

  public final String getColor()
  {
    return color;
  }

  public final float getBorderWidth()
  {
    return borderWidth;
  }

  public final float getOpacity()
  {
    return opacity.floatValue();
  }

  public final WidgetBounds getPlacement()
  {
    return placement;
  }

  public final Shape getShape()
  {
    return shape;
  }
  public final FillMode getFillMode()
  {
    return fillMode;
  }


  public final JSONObject toJson()
  {
    JSONObject jo = new JSONObject();
    try
    {
      jo.put("id", (Object) themeId);
      jo.put("color", (Object) color);
      jo.put("opacity", opacity);
      jo.put("position", placement.toPositionJson());
      jo.put("size", placement.toSizeJson());
      // Shape and fill mode are stored as ordinals, which Shape.fromOrdinal and
      // FillMode.fromOrdinal read back in fromJson.
      jo.put("shape", shape.ordinal());
      jo.put("fmt", fillMode.ordinal());
    }
    catch (Exception e) {}


    return jo;
  }
}
