package com.calvalor.recast.data;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;
import com.calvalor.recast.R;
import com.calvalor.recast.views.WeatherIconRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A weather icon set: the icons it ships and, for each kind of weather, how they are laid out.
 */
public final class IconSet extends Asset
{
	public static final String ICONSETS = "iconsets/";

	private HashMap icons = new HashMap();
	private ArrayList assets = new ArrayList();
	private String textValue = "";

	public final UtilityIcon getIcon(IconType type)
	{
		return type == null ? null : (UtilityIcon) icons.get(type.toString());
	}

	public final SVG getIconImage(Context context, IconType type, float height)
	{
		UtilityIcon icon = getIcon(type);
		return icon == null ? null : loadImage(context, icon.getRef(), height);
	}

	public final SVG getLinkImage(Context context, WeatherLink link, float height)
	{
		UtilityIcon icon = link == null ? null : (UtilityIcon) icons.get(link.getLink());
		return icon == null ? null : loadImage(context, icon.getRef(), height);
	}

	private SVG loadImage(Context context, String iconRef, float height)
	{
		SVG svg = null;
		if (context == null)
			return null;
		try
		{
			if ("assets".equals(getLoc()))
			{
				svg = SvgLoader.getSVGFromAsset(context.getAssets(), ICONSETS + id + "/" + iconRef, null, height);
			}
			else if ("external".equals(getLoc()))
			{
				File iconFile = findAssetFile(context, ICONSETS, id, iconRef);
				if (iconFile != null)
					svg = SvgLoader.getSVGFromFile(iconFile, null, height, 1.0F);
			}
		}
		catch (Exception e)
		{
			Log.e("Unable to load icon", iconRef);
		}
		return svg;
	}

	public final WeatherAsset getAsset(IconKind kind)
	{
		if (kind == null)
			return null;
		for (int i = 0; i < assets.size(); i++)
		{
			WeatherAsset asset = (WeatherAsset) assets.get(i);
			if (kind.toString().equals(asset.getType()))
				return asset;
		}
		return null;
	}

	public final WeatherAsset getWeatherAsset(IconKind kind)
	{
		return getAsset(kind);
	}

	public final String getTextValue()
	{
		return textValue;
	}

	public final void removeFiles(Context context)
	{
		deleteFiles(context, new ArrayList(icons.values()), ICONSETS, id);
	}

	@Override
	public final void fromJson(JSONObject json)
	{
		icons.clear();
		assets.clear();
		super.fromJson(json);
		if (json == null)
			return;
		textValue = json.optString("shadow", "");
		try
		{
			JSONArray iconList = json.optJSONArray("icons");
			if (iconList != null)
			{
				for (int i = 0; i < iconList.length(); i++)
				{
					UtilityIcon icon = new UtilityIcon();
					icon.fromJson(iconList.getJSONObject(i));
					icons.put(icon.getType(), icon);
				}
			}
			JSONArray assetList = json.optJSONArray("assets");
			if (assetList != null)
			{
				for (int i = 0; i < assetList.length(); i++)
				{
					WeatherAsset asset = new WeatherAsset();
					asset.fromJson(assetList.getJSONObject(i));
					assets.add(asset);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final JSONObject toJson()
	{
		JSONObject json = super.toJson();
		try
		{
			json.put("shadow", textValue);
			JSONArray iconList = new JSONArray();
			Iterator it = icons.values().iterator();
			while (it.hasNext())
			{
				iconList.put(((UtilityIcon) it.next()).toJson());
			}
			json.put("icons", iconList);
			JSONArray assetList = new JSONArray();
			for (int i = 0; i < assets.size(); i++)
			{
				assetList.put(((WeatherAsset) assets.get(i)).toJson());
			}
			json.put("assets", assetList);
		}
		catch (Exception e)
		{
		}
		return json;
	}

	public final HashMap toMap()
	{
		HashMap map = new HashMap();
		map.put("type", "iconset");
		map.put("name", name);
		map.put("desc", desc);
		map.put("id", id);
		map.put("ref", id);
		map.put("dl", dl);
		map.put("dltype", ICONSETS);
		map.put("po", poFlag);
		return map;
	}

	public final HashMap toPreviewMap(Context context)
	{
		HashMap map = new HashMap();
		map.put("type", "iconset");
		map.put("name", name);
		map.put("desc", desc);
		int width = (int) context.getResources().getDimension(R.dimen.settingsPreviewDrawWidth);
		int height = (int) context.getResources().getDimension(R.dimen.settingsPreviewDrawHeight);
		Bitmap bitmap = Bitmap.createBitmap(width * 3, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		IconKind[] kinds = { IconKind.SUNNY, IconKind.MOSTLYCLOUDY, IconKind.RAIN };
		for (int i = 0; i < kinds.length; i++)
		{
			WeatherAsset asset = getAsset(kinds[i]);
			if (asset != null)
			{
				canvas.save();
				canvas.translate(i * width, 0);
				WeatherIconRenderer.drawLayout(context, canvas, this, asset, null, width, height, false);
				canvas.restore();
			}
		}
		map.put("image", bitmap);
		map.put("id", id);
		return map;
	}
}
