/*
 * Describes a color set that is read from JSON, written back to JSON, and turned into a map for
 * listing with a rendered preview image. The JSON holds an id, a name, an optional description, a
 * stroke width, a shadow color, a paid-only flag, an optional global style and per-item styles
 * keyed by their "tid". Shadow lookups try the item's own style first and then fall back to the
 * set-level shadow. Preview images come from one template widget that is loaded once from the
 * assets and shared by all instances. Each preview call gives that widget this set's id before
 * rendering it.
 */
package com.calvalor.recast.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.R;
import com.calvalor.recast.views.WidgetBitmapRenderer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ColorSet {

	public static final String COLORSETS = "colorsets/";

	/**
	 * Shared by every ColorSet and loaded lazily. If opening or reading the asset fails before the
	 * widget is created, this stays null and the next call tries again.
	 */
	private static Widget defaultWidget = null;

	private static Widget loadDefaultWidget(Context paramContext) {
		if (defaultWidget == null) {
			String str = "templates/" + WidgetLayout.FULL_LANDSCAPE.toString()
					+ "/colorset.json";
			try {
				InputStream localInputStream = paramContext.getAssets().open(str);
				String fileStr = org.apache.commons.io.IOUtils.toString(localInputStream);
				// Removes every tab, carriage return and line feed from the text, including any
				// inside JSON string values, before parsing.
				fileStr = fileStr.replaceAll("[\t\r\n]", "");
				localInputStream.close();
				defaultWidget = new Widget();
				defaultWidget.loadFromJson(new JSONObject(fileStr));
			} catch (Exception e) {
				Log.e("Default colorset widget error",String.valueOf(e.getMessage()));
			}
		}
		return defaultWidget;
	}


	private String colorSetId = "";
	private String displayName = "";
	private String description = "";
	private Number strokeWidth = 0;
	private String shadowColor = "";
	private ItemStyle globalStyle = null;
	private boolean paidOnly = false;
	/**
	 * Maps an item's "tid" to its ItemStyle. A later item with the same tid replaces the earlier
	 * one.
	 */
	private HashMap itemStyles = new HashMap();
	
	
	public final ItemStyle getItemStyle(String tid) {
		return (ItemStyle) itemStyles.get(tid);
	}

	public final String getColorSetId() {
		return colorSetId;
	}

	/**
	 * The preview size comes from the dimension resources in pixels, converted to dp. The shared
	 * template widget is recolored with this set's id on each call, so it keeps the colors of
	 * whichever set rendered it last. The paid-only flag is stored under "po" as a Boolean.
	 */
	public final HashMap toMap(Context context) {
		HashMap localHashMap = new HashMap();
		int width = WidgetBitmapRenderer.pxToDp(context, (int) context.getResources().getDimension(R.dimen.settingsPreviewImageWidth));
		int height = WidgetBitmapRenderer.pxToDp(context, (int) context.getResources().getDimension(R.dimen.settingsPreviewImageHeight));
		Widget localWidget = loadDefaultWidget(context);
		localWidget.setColorSetId(context, colorSetId);
		localHashMap.put("type", "colorset");
		localHashMap.put("name", displayName);
		localHashMap.put("desc", description);
		localHashMap.put("image", localWidget.renderScaledPreview(context,width, height,false));
		localHashMap.put("id", colorSetId);
		localHashMap.put("po", new Boolean(paidOnly));
		return localHashMap;
	}

	/**
	 * A null argument changes nothing. Item styles are cleared first. A missing "id", "name" or
	 * "po" throws inside the try and returns early, which leaves the fields read up to that point
	 * set and the item map empty.
	 */
	public final void loadFromJson(JSONObject paramc) {
		if (paramc != null) {
			itemStyles.clear();
			try {
				colorSetId = paramc.getString("id");
				displayName = paramc.getString("name");
				// The value is stored as a Double, with 0.0 when the key is absent.
				strokeWidth = paramc.optDouble("strokewidth", 0D);
				description = paramc.optString("desc", "");
				shadowColor = paramc.optString("shadow", "");
				paidOnly = paramc.getBoolean("po");
				// This nested try lets a missing "global" object pass without stopping the load.
				// In that case globalStyle keeps whatever value it held before.
				try {
					JSONObject children = paramc.getJSONObject("global");
					globalStyle = new ItemStyle(children);
				} catch (JSONException e) {
				}
				JSONArray arrayStyle = paramc.optJSONArray("items");
				if (arrayStyle != null) {
					// A malformed entry or one without a "tid" throws to the outer catch. Entries
					// read before it stay, and the rest are dropped.
					for (int i = 0; i < arrayStyle.length(); i++) {
						JSONObject styleItem = arrayStyle.getJSONObject(i);
						this.itemStyles.put(styleItem.getString("tid"), new ItemStyle(styleItem));
					}
				} else {
					return;
				}
			} catch (Exception localException) {
				return;
			}
		}
	}

	public final String getDisplayName() {
		return displayName;
	}

	/**
	 * The item's shadow is used when it is non-empty, otherwise the set's shadow. For example, an
	 * item whose shadow is "" in a set with shadow "X" gives "X", and an unknown tid also gives
	 * "X".
	 */
	public final String getShadowFor(String paramString) {
		String str1 = "";
		ItemStyle localItemStyle = getItemStyle(paramString);
		if (localItemStyle != null) {
			str1 = localItemStyle.shadowColor;
		}
		String str2 = str1;
		if (str2 == null)
			str2 = "";
		if (str2.length() == 0) {
			str2 = this.shadowColor;
		}
		return str2;
	}

	/**
	 * Mirrors loadFromJson. Items are written in HashMap iteration order, not load order, and each
	 * tid is added back onto its item object. Any exception is swallowed, and the object built so
	 * far is returned.
	 */
	public final JSONObject toJson() {
		JSONObject localc = new JSONObject();
		try {
			localc.put("id", (Object) colorSetId);
			localc.put("name", (Object) displayName);
			localc.put("desc", (Object) description);
			localc.put("strokewidth", strokeWidth);
			localc.put("shadow", (Object) shadowColor);
			localc.put("po", paidOnly);
			if (globalStyle != null) {
				localc.put("global", globalStyle.toJson());
			}
			JSONArray localJsonArray = new JSONArray();
			for (Map.Entry entry : (Set<Map.Entry>) itemStyles.entrySet()) {
					ItemStyle itemStyle = (ItemStyle)entry.getValue();
					JSONObject ItemStyleJson = itemStyle.toJson();
					ItemStyleJson.put("tid", entry.getKey());
					localJsonArray.put(ItemStyleJson);
			}
			localc.put("items", localJsonArray);
		} catch (Exception localException) {
		}
		return localc;
	}

	/**
	 * This and the getName, getItem, getShadowForItem, setFromJSON and toJSON methods below only
	 * forward to the matching methods above.
	 */
	public final String getId() {
		return colorSetId;
	}

	public final String getName() {
		return displayName;
	}

	public final ItemStyle getItem(String tid) {
		return getItemStyle(tid);
	}

	public final String getShadowForItem(String tid) {
		return getShadowFor(tid);
	}

	public final void setFromJSON(JSONObject json) {
		loadFromJson(json);
	}

	public final JSONObject toJSON() {
		return toJson();
	}
}
