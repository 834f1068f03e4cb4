package com.calvalor.recast.data;

import a.c.c;

import android.content.Context;

import com.calvalor.recast.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public final class Theme extends Asset
{
  private ArrayList<SvgBackground> backgroundList = new ArrayList<SvgBackground>();
  private HashMap<WidgetLayout, SvgBackground> backgroundsByLayout = new HashMap<WidgetLayout, SvgBackground>();


//------------------------------------------------------------------------------------------------
  public final HashMap buildPreviewMap(Context context, WidgetLayout layoutType)
  {
    SvgBackground background = getBackground(layoutType);
    if ( background == null )
      return null;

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
  public final void fromJson(c jo)
  {
    backgroundList.clear();
    backgroundsByLayout.clear();
    super.fromJson(jo);

    try
    {
      if ((jo != null))
      {
        a.c.a_2 backgrounds = jo.j("backgrounds");
        if (backgrounds != null)
        {
          int count = backgrounds.a();
          for (int i = 0; i < count; i++)
          {
            SvgBackground background = new SvgBackground();
            background.fromJson(backgrounds.c(i));
            background.setLoc(loc);
            background.setId(id);
            backgroundList.add(background);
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
  public final c toJson()
  {
    c jo = super.toJson();
    try
    {
      a.c.a_2 ja = new a.c.a_2();

      for (int i = 0; i < backgroundList.size(); i++)
      {
        SvgBackground theme = backgroundList.get(i);
        ja.a(theme.toJson());
      }
      jo.a("backgrounds", ja);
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
    reftoken.put("ref", id);
    reftoken.put("dl", dl);
    reftoken.put("dltype", "backgrounds/");
    reftoken.put("po", poFlag);

    return reftoken;
  }
}
