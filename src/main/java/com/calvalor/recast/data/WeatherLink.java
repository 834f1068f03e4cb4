package com.calvalor.recast.data;

import a.c.c;

public final class WeatherLink
{
   String					link;
   String					timeOfDay;
   WidgetBounds				placement =			new WidgetBounds();
   Alignment				align =				Alignment.NONE;
	
	public final c toJson()
	{
		c json = new c();
		try
		{
			json.a("link", (Object) link);
			json.a("tod", (Object) timeOfDay);
			json.a("align", (Object) align.toString());
			if (placement != null)
			{
				json.a("size", placement.toSizeJson());
				json.a("position", placement.toPositionJson());
			}
		}
		catch (Exception e)
		{
			
		}
		return json;
	}
	
	public final String getLink()
	{
		return link;
	}
	
	public final String getTimeOfDay()
	{
		return timeOfDay;
	}
	
	public final WidgetBounds getPlacement()
	{
		return placement;
	}
	
	public final Alignment getAlign()
	{
		return align;
	}
}
