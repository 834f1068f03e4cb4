package com.calvalor.recast.data;

import a.c.a_2;
import a.c.b;
import a.c.c;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.R;
import com.calvalor.recast.views.WidgetBitmapRenderer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ColorSet {

	private static Widget defaultWidget = null;

	private static Widget loadDefaultWidget(Context paramContext) {
		if (defaultWidget == null) {
			String str = "templates/" + WidgetLayout.FULL_LANDSCAPE.toString()
					+ "/colorset.json";
			try {
				InputStream localInputStream = paramContext.getAssets().open(str);
				String fileStr = a.a.a.b.a_2.a(localInputStream);
				fileStr = fileStr.replaceAll("[\t\r\n]", "");
				localInputStream.close();
				defaultWidget = new Widget();
				defaultWidget.loadFromJson(new c(fileStr));
			} catch (Exception e) {
				Log.e("Default colorset widget error",e.getMessage());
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
	private HashMap itemStyles = new HashMap();
	
	
	public final ItemStyle getItemStyle(String tid) {
		return (ItemStyle) itemStyles.get(tid);
	}

	public final String getColorSetId() {
		return colorSetId;
	}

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

	public final void loadFromJson(c paramc) {
		if (paramc != null) {
			itemStyles.clear();
			try {
				colorSetId = paramc.g("id");
				displayName = paramc.g("name");
				strokeWidth = paramc.a("strokewidth", 0D);
				description = paramc.a("desc", "");
				shadowColor = paramc.a("shadow", "");
				paidOnly = paramc.h("po");
				try {
					c children = paramc.e("global");
					globalStyle = new ItemStyle(children);
				} catch (b e) {
				}
				a_2 arrayStyle = paramc.d("items");
				if (arrayStyle != null) {
					for (int i = 0; i < arrayStyle.a(); i++) {
						c styleItem = arrayStyle.c(i);
						this.itemStyles.put(styleItem.g("tid"), new ItemStyle(styleItem));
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

	public final c toJson() {
		c localc = new c();
		try {
			localc.a("id", (Object) colorSetId);
			localc.a("name", (Object) displayName);
			localc.a("desc", (Object) description);
			localc.a("strokewidth", strokeWidth);
			localc.a("shadow", (Object) shadowColor);
			localc.a("po", paidOnly);
			if (globalStyle != null) {
				localc.a("global", globalStyle.toJson());
			}
			a_2 localJsonArray = new a_2();
			for (Map.Entry entry : (Set<Map.Entry>) itemStyles.entrySet()) {
					ItemStyle itemStyle = (ItemStyle)entry.getValue();
					c ItemStyleJson = itemStyle.toJson();
					ItemStyleJson.a("tid", entry.getKey());
					localJsonArray.a(ItemStyleJson);
			}
			localc.a("items", localJsonArray);
		} catch (Exception localException) {
		}
		return localc;
	}
}
