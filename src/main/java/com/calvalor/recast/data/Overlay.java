package com.calvalor.recast.data;

import a.c.c;

import android.content.Context;

import com.a.a.b;

public final class Overlay
{
  private String themeId = "";        // themeId of a predefined theme asset

  private String color = "";

  private Number opacity = 1;
  private Shape shape = Shape.ROUND;
  private FillMode fillMode = FillMode.IMAGE;
  private float borderWidth = 0.05F;

  private WidgetBounds placement = new WidgetBounds();
  private WidgetLayout layoutType = WidgetLayout.FULL_LANDSCAPE;

//------------------------------------------------------------------------------------------------
  public final double getThemeRatio(Context context)
  {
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
  public final b renderBackground(Context context, int theta)
  {
    b bitmap = null;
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

  public final void setOpacity(int value)
  {
    opacity = value / 255.0F;
  }
//------------------------------------------------------------------------------------------------
  public final void setThemeId(String themeId)
  {
    this.themeId = themeId;
  }


//------------------------------------------------------------------------------------------------
  public final void fromJson(c jo)
  {
    if (jo != null)
    {
      try
      {
        themeId = jo.g("id");
        color = jo.g("color");
        opacity = jo.b("opacity");
        placement = new WidgetBounds(jo.e("position"), jo.e("size"));
        shape = Shape.fromOrdinal(jo.a("shape", Shape.ROUND.ordinal()));
        fillMode = FillMode.fromOrdinal( jo.a("fmt", FillMode.IMAGE.ordinal() ));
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

  public final Number getOpacity()
  {
    return opacity;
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


  public final c toJson()
  {
    c jo = new c();
    try
    {
      jo.a("id", (Object) themeId);
      jo.a("color", (Object) color);
      jo.a("opacity", opacity);
      jo.a("position", placement.toPositionJson());
      jo.a("size", placement.toSizeJson());
      jo.b("shape", shape.ordinal());
      jo.b("fmt", fillMode.ordinal());
    }
    catch (Exception e) {}


    return jo;
  }
}
