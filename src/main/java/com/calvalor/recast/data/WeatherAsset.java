/*
 * Extends LocationQuery with a list of WeatherLink entries kept in a JSON "links" array, and
 * builds a settings preview for one asset. buildPreview turns the asset's type into a localized
 * label through IconKind and has WeatherIconRenderer draw the asset into a bitmap sized from
 * preview dimensions. fromJson lets the parent read its fields first, then rebuilds the link list;
 * toJson starts from the parent's object and adds the array only when links exist.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.calvalor.recast.R;
import com.calvalor.recast.views.WeatherIconRenderer;

import java.util.ArrayList;
import java.util.HashMap;

public final class WeatherAsset extends LocationQuery
{
	/**
	 * Stays null until fromJson sees a links array; getLinks returns this same list, not a copy.
	 */
	private ArrayList		links;
	
	/**
	 * Returns a map with "name" (a String) and "image" (a Bitmap); any IconKind without its own
	 * case below gets the unknown label.
	 */
	public static HashMap buildPreview(Context context, IconSet set, WeatherAsset asset, LocationInfo info)
	{
		HashMap	m = new HashMap();
		
		String name = "";
		
		IconKind ik = IconKind.fromValue(asset.type);
		
		switch (ik)
		{
		   case SUNNY:
			   name = context.getString(R.string.sunnyLabel);
			   
			   break;
			   
		   case MOSTLYSUNNY:
			   name = context.getString(R.string.mostlySunnyLabel);
			   
			   break;
			   
		   case MOSTLYCLOUDY:
			   name = context.getString(R.string.mostlyCloudyLabel);
			   
			   break;
			   
		   case CLOUDY:
			   name = context.getString(R.string.cloudyLabel);
			   
			   break;
			   
		   case STORM:
			   name = context.getString(R.string.stormLabel);
			   
			   break;
			   
		   case CHANCEOFSTORM:
			   name = context.getString(R.string.chanceOfStormLabel);
			   
			   break;
			   
		   case RAIN:
			   name = context.getString(R.string.rainLabel);
			   
			   break;
			   
		   case SNOW:
			   name = context.getString(R.string.snowLabel);
			   
			   break;
			   
		   case SNOWSTORM:
			   name = context.getString(R.string.snowStormLabel);
			   
			   break;
			   
		   case ICY:
			   name = context.getString(R.string.icyLabel);
			   
			   break;
			   
		   case DUST:
			   name = context.getString(R.string.dustLabel);
			   
			   break;
			   
		   case FOG:
			   name = context.getString(R.string.fogLabel);
			   
			   break;
			   
		   case HAZE:
			   name = context.getString(R.string.hazeLabel);
			   
			   break;
			   
		   case WINDY:
			   name = context.getString(R.string.windyLabel);
			   
			   break;
			   
		   case FLURRIES:
			   name = context.getString(R.string.flurriesLabel);
			   
			   break;
			   
		   case CHANCEOFRAIN:
			   name = context.getString(R.string.chanceOfRainLabel);
			   
			   break;
			   
		   case CHANCEOFSNOW:
			   name = context.getString(R.string.chanceOfSnowLabel);
			   
			   break;
			   
		   case THUNDERSTORM:
			   name = context.getString(R.string.thunderstormLabel);
			   
			   break;
			   
		   case SLEET:
			   name = context.getString(R.string.sleetLabel);
			   
			   break;
			   
		   case CHANCEOFTHUNDERSTORM:
			   name = context.getString(R.string.chanceOfThunderstormLabel);
			   
			   break;
			   
		   case LIGHTRAIN:
			   name = context.getString(R.string.lightRainLabel);
			   
			   break;
			   
		   default:
			   name = context.getString(R.string.unknownLabel);
			   
			   break;
		}
		
		m.put("name", name);
		
		// getDimension gives pixels as a float and the cast truncates, so 120.7 becomes 120.
		int w = (int)context.getResources().getDimension(R.dimen.settingsPreviewDrawWidth);
		int h = (int)context.getResources().getDimension(R.dimen.settingsPreviewDrawHeight);
		Bitmap previewBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(previewBmp);
		WeatherIconRenderer.drawLayout(context, canvas, set, asset, info, w, h, true);
		m.put("image", previewBmp);
		
		return m;
	}
	
	@Override
	public final void fromJson(JSONObject json)
	{
		super.fromJson(json);
		// Without a links array the current list is left as it was; with one, an existing list is
		// cleared and refilled rather than appended to.
		org.json.JSONArray	ja = json.optJSONArray("links");
		if (ja != null)
		{
			if (links == null)
			{
				links = new ArrayList();
			}
			else
			{
				links.clear();
			}
			for (int il = 0; il < ja.length(); il++)
			{
				WeatherLink	wl;
				try
				{
				    wl = new WeatherLink();
				    JSONObject linJson = ja.optJSONObject(il);
				    // An element that is not an object still adds a WeatherLink with default
				    // bounds and NONE, so list positions match array positions.
				    if (linJson != null)
				    {
				    	wl.link = linJson.optString("link");
				    	wl.timeOfDay = linJson.optString("tod");
				    	try
				    	{
				    	   // A missing position or size throws before placement or align is set,
				    	   // while a missing align keeps the new bounds but leaves the alignment
				    	   // at NONE.
				    	   WidgetBounds wb = new WidgetBounds(linJson.getJSONObject("position"), linJson.getJSONObject("size"));
				    	   wl.placement = wb;
				    	   wl.align = Alignment.fromValue(linJson.getString("align"));
				    	}
				    	catch (Exception ignore)
				    	{
				    		
				    	}
				    }
			        links.add(wl);
				}
				catch (Exception e)
				{		
				}
			}
		}
	}

	@Override
	public final JSONObject toJson()
	{
		JSONObject json = super.toJson();
		try
		{
			// A null or empty list writes no links key, so reading this object back into a fresh
			// asset leaves links null.
			if (links != null && links.size() > 0)
			{
				org.json.JSONArray lsa = new org.json.JSONArray();
				for (int i = 0; i < links.size(); i++)
				{
					WeatherLink	wl = (WeatherLink)links.get(i);
					JSONObject wja = wl.toJson();
					lsa.put(wja);
				}
				json.put("links", lsa);
			}
		}
		catch (Exception ignore)
		{
			
		}
		return json;
	}

	public final ArrayList getLinks()
	{
		return links;
	}
}
