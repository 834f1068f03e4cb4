package com.calvalor.recast.data;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;
import com.calvalor.recast.R;
import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.RegistryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A utility icon set: one icon per utility type, drawn in the utility's current state.
 */
public final class UtilitySet extends Asset
{
	public static final String UTILSETS = "utilsets/";

	private HashMap icons = new HashMap();

	public final SVG renderIconImage(Context context, String type, float height)
	{
		UtilityIcon icon = type == null ? null : (UtilityIcon) icons.get(type);
		if (context == null || icon == null)
			return null;
		SVG svg = null;
		try
		{
			if ("assets".equals(getLoc()))
			{
				String state = "";
				RegistryItem item = ActionStore.getInstance(context).lookup(type);
				if (item != null && item.getActiveState() != null)
					state = item.getActiveState().getId();
				svg = SvgLoader.getSVGUtilityFromAsset(context.getAssets(), UTILSETS + id + "/" + icon.getRef(), state, height);
			}
			else if ("external".equals(getLoc()))
			{
				File iconFile = findAssetFile(context, UTILSETS, id, icon.getRef());
				if (iconFile != null)
					svg = SvgLoader.getSVGFromFile(iconFile, null, height, 1.0F);
			}
		}
		catch (Exception e)
		{
			Log.e("Unable to load utility icon", type);
		}
		return svg;
	}

	public final SVG renderBatteryImage(Context context, float level, boolean charging, float height)
	{
		UtilityIcon icon = (UtilityIcon) icons.get("batterylevel");
		if (context == null || icon == null)
			return null;
		SVG svg = null;
		try
		{
			if ("assets".equals(getLoc()))
			{
				svg = SvgLoader.getSVGBatteryFromAsset(context.getAssets(), UTILSETS + id + "/" + icon.getRef(), level, charging, height);
			}
			else if ("external".equals(getLoc()))
			{
				File iconFile = findAssetFile(context, UTILSETS, id, icon.getRef());
				if (iconFile != null)
					svg = SvgLoader.getSVGFromFile(iconFile, null, height, 1.0F);
			}
		}
		catch (Exception e)
		{
			Log.e("Unable to load battery icon", icon.getRef());
		}
		return svg;
	}

	public final HashMap buildItem(Context context, String type)
	{
		if (icons.get(type) == null)
			return null;
		int width = (int) context.getResources().getDimension(R.dimen.settingsPreviewDrawWidth);
		int height = (int) context.getResources().getDimension(R.dimen.settingsPreviewDrawHeight);
		SVG svg;
		if ("batterylevel".equals(type))
			svg = renderBatteryImage(context, 0.7F, true, height);
		else
			svg = renderIconImage(context, type, height);
		if (svg == null)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawCentered(canvas, svg, 0, width, height);
		RegistryItem item = ActionStore.getInstance(context).lookup(type);
		HashMap map = new HashMap();
		map.put("name", item != null ? item.getName() : type);
		map.put("image", bitmap);
		return map;
	}

	private static void drawCentered(Canvas canvas, SVG svg, float x, float width, float height)
	{
		float ratio = (float) svg.getPicture().getWidth() / Math.max(svg.getPicture().getHeight(), 1);
		float drawWidth = height * ratio;
		float drawHeight = height;
		if (drawWidth > width)
		{
			drawWidth = width;
			drawHeight = ratio > 0 ? width / ratio : height;
		}
		float left = x + (width - drawWidth) / 2.0F;
		float top = (height - drawHeight) / 2.0F;
		canvas.drawPicture(svg.getPicture(), new RectF(left, top, left + drawWidth, top + drawHeight));
	}

	public final void removeFiles(Context context)
	{
		deleteFiles(context, new ArrayList(icons.values()), UTILSETS, id);
	}

	@Override
	public final void fromJson(JSONObject json)
	{
		icons.clear();
		super.fromJson(json);
		if (json == null)
			return;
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
			JSONArray iconList = new JSONArray();
			Iterator it = icons.values().iterator();
			while (it.hasNext())
			{
				iconList.put(((UtilityIcon) it.next()).toJson());
			}
			json.put("icons", iconList);
		}
		catch (Exception e)
		{
		}
		return json;
	}

	public final HashMap toMap()
	{
		HashMap map = new HashMap();
		map.put("type", "utilset");
		map.put("name", name);
		map.put("desc", desc);
		map.put("id", id);
		map.put("ref", id);
		map.put("dl", dl);
		map.put("dltype", UTILSETS);
		map.put("po", poFlag);
		return map;
	}

	public final HashMap toPreviewMap(Context context)
	{
		HashMap map = new HashMap();
		map.put("type", "utilset");
		map.put("name", name);
		map.put("desc", desc);
		int width = (int) context.getResources().getDimension(R.dimen.settingsPreviewDrawWidth);
		int height = (int) context.getResources().getDimension(R.dimen.settingsPreviewDrawHeight);
		Bitmap bitmap = Bitmap.createBitmap(width * 3, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		SVG svg = renderBatteryImage(context, 0.7F, true, height);
		if (svg != null)
			drawCentered(canvas, svg, 0, width, height);
		svg = renderIconImage(context, "wifi", height);
		if (svg != null)
			drawCentered(canvas, svg, width, width, height);
		svg = renderIconImage(context, "bluetooth", height);
		if (svg != null)
			drawCentered(canvas, svg, 2 * width, width, height);
		map.put("image", bitmap);
		map.put("id", id);
		return map;
	}
}
