/*
 * Describes one link with its time of day, bounds and alignment, written under the keys link, tod,
 * align, size and position that WeatherAsset.fromJson reads back.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public final class WeatherLink
{
   String					link;
   String					timeOfDay;
   /**
    * Defaults mean an entry read without placement data still has bounds and an alignment to
    * write.
    */
   WidgetBounds				placement =			new WidgetBounds();
   Alignment				align =				Alignment.NONE;
	
	public final JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("link", (Object) link);
			json.put("tod", (Object) timeOfDay);
			// toString gives the lowercase word that Alignment.fromValue parses back into the same
			// constant.
			json.put("align", (Object) align.toString());
			if (placement != null)
			{
				json.put("size", placement.toSizeJson());
				json.put("position", placement.toPositionJson());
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
