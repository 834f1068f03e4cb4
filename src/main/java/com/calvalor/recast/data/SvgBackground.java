package com.calvalor.recast.data;

import a.c.c;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.a.a.b;
import com.a.a.d;

import java.io.File;

public final class SvgBackground extends Asset
{
  private String ref2 = null;
  private String tid = null;
  private String format = "svg";
  private WidgetLayout layoutType = WidgetLayout.FULL_LANDSCAPE;
  private double portraitRatio = -1L;
  private boolean preserveAspect = false;


  public final Bitmap renderBitmap(Context context, int width, int height)
  {
    Bitmap b = null;

    b svg = loadSvg( context, 1.0F, height );
    if ( svg != null )
    {
      try
      {
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        Canvas c = new Canvas( bitmap );
        c.drawPicture( svg.a(), new RectF(0,0, width, height) );
        b = bitmap;
      }
      catch (Exception ignore ) { }
      catch (OutOfMemoryError ignore) { }
    }

    return b;
  }

//------------------------------------------------------------------------------------------------
  public final b loadSvg(Context context, float alpha, int theta)
  {
    b imageRef = null;

    if ( context == null )
      return null;
    if ( "assets".equals(getLoc()) )
    {
      try
      {
        AssetManager am = context.getAssets();
        imageRef = d.a(am, "backgrounds/" + ref2, theta, alpha);
      }
      catch (Exception e)
      {
      }
    }
    else if ( "external".equals(getLoc()))
    {
      File backgroundFile = super.findFileByName(context, "backgrounds/", id, ref2);
      if ( backgroundFile != null )
      {
        try
        {
          imageRef = d.a(backgroundFile, null, (float) theta, alpha);
        }
        catch (Exception e)
        {
          String exString = e.getMessage();
          if ( exString != null )
            Log.e("SVG Background error", exString);
        }
      }
    }
    return imageRef;

  }

//------------------------------------------------------------------------------------------------
  @Override
  public final void fromJson(c jo)
  {
    super.fromJson(jo);
    if (jo != null)
    {
      try
      {
        ref2 = jo.g("ref");
        tid = jo.a("tid", "");
        layoutType = WidgetLayout.fromString( jo.a("type", "") );
        portraitRatio = jo.a("portrait", -1.0d );
        format= jo.a("fmt", "svg");
        preserveAspect = jo.h("preserve");
      }
      catch (Exception jso2) { }
    }
  }

//------------------------------------------------------------------------------------------------
  @Override
  public final c toJson()
  {
    c jo = super.toJson();

    try
    {
      jo.a("ref", (Object) ref2);
      jo.a("tid", (Object) tid);
      jo.a("type", (Object) layoutType.toString());
      jo.b("portrait", portraitRatio );
      jo.a("fmt", (Object) format);
      jo.a("preserve", preserveAspect);
    }
    catch (Exception e) {}

    return jo;
  }

  @Override
  public final String getRef()
  {
    return ref2;
  }

  public final boolean isSvgFormat()
  {
    return "svg".equals(format);
  }

  public final boolean isPreserveAspect()
  {
    return preserveAspect;
  }

  public final double getPortraitRatio()
  {
    return portraitRatio;
  }

  public final WidgetLayout getLayoutType()
  {
    return layoutType;
  }
}
