/*
 * Describes one background image of a theme: its file ref, layout type, portrait ratio, format and
 * aspect flag, read from and written to JSON on top of the Asset fields. loadSvg finds the image
 * either in the app's bundled assets or in an external file, depending on getLoc(). renderBitmap
 * draws that SVG into a bitmap of a requested size.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;

import java.io.File;

public final class SvgBackground extends Asset
{
  private String ref2 = null;
  private String tid = null;
  private String format = "svg";
  private WidgetLayout layoutType = WidgetLayout.FULL_LANDSCAPE;
  /**
   * -1 marks an unknown ratio, the same default fromJson uses when the portrait key is absent.
   */
  private double portraitRatio = -1L;
  private boolean preserveAspect = false;


  public final Bitmap renderBitmap(Context context, int width, int height)
  {
    Bitmap b = null;

    // Loaded at full alpha; returns null when the SVG cannot be loaded or the bitmap cannot be
    // created, including when memory runs out.
    SVG svg = loadSvg( context, 1.0F, height );
    if ( svg != null )
    {
      try
      {
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        Canvas c = new Canvas( bitmap );
        // The picture is scaled to fill the whole bitmap, whatever its own proportions.
        c.drawPicture( svg.getPicture(), new RectF(0,0, width, height) );
        b = bitmap;
      }
      catch (Exception ignore ) { }
      catch (OutOfMemoryError ignore) { }
    }

    return b;
  }

//------------------------------------------------------------------------------------------------
  public final SVG loadSvg(Context context, float alpha, int theta)
  {
    SVG imageRef = null;

    if ( context == null )
      return null;
    // Any location other than assets or external leaves the result null; load errors are
    // swallowed, and only the external branch logs their message.
    if ( "assets".equals(getLoc()) )
    {
      try
      {
        AssetManager am = context.getAssets();
        imageRef = SvgLoader.getSVGFromAsset(am, "backgrounds/" + ref2, theta, alpha);
      }
      catch (Exception e)
      {
      }
    }
    else if ( "external".equals(getLoc()))
    {
      // External files are found under backgrounds/ by the owning theme's id and this ref.
      File backgroundFile = super.findFileByName(context, "backgrounds/", id, ref2);
      if ( backgroundFile != null )
      {
        try
        {
          imageRef = SvgLoader.getSVGFromFile(backgroundFile, null, (float) theta, alpha);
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
  public final void fromJson(JSONObject jo)
  {
    super.fromJson(jo);
    if (jo != null)
    {
      try
      {
        // ref and preserve use throwing getters: a missing ref leaves every field below unread,
        // and a missing preserve keeps the old flag after the others are set.
        ref2 = jo.getString("ref");
        tid = jo.optString("tid", "");
        layoutType = WidgetLayout.fromString( jo.optString("type", "") );
        portraitRatio = jo.optDouble("portrait", -1.0d );
        format= jo.optString("fmt", "svg");
        preserveAspect = jo.getBoolean("preserve");
      }
      catch (Exception jso2) { }
    }
  }

//------------------------------------------------------------------------------------------------
  @Override
  public final JSONObject toJson()
  {
    JSONObject jo = super.toJson();

    try
    {
      jo.put("ref", (Object) ref2);
      jo.put("tid", (Object) tid);
      jo.put("type", (Object) layoutType.toString());
      jo.put("portrait", portraitRatio );
      jo.put("fmt", (Object) format);
      jo.put("preserve", preserveAspect);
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
