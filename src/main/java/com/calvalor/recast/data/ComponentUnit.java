/*
 * Describes one widget component: its type, opacity, font colour, size, offset, alignment and a
 * free-form map of item settings, read from and written to JSON with matching keys. Several
 * getters are aliases over the same fields.
 */
package com.calvalor.recast.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ComponentUnit {
	private String type = "";
	private WidgetSize size;
	private Number opacity = 0;
	private String fontColor = "";
	private Number offset = 0;
	private Alignment2 align = Alignment2.RIGHT;
	/**
	 * Item key to string value, filled from the "itemspec" object; a missing key reads as null.
	 */
	protected HashMap itemSpec = new HashMap();

	public final WidgetSize getSize() {
		return this.size;
	}

	public final String getItemValue(String paramString) {
		String str = (String) this.itemSpec.get(paramString);
		return str;
	}

	/**
	 * type, opacity, fontcolor and size are required; a missing one stops the load, leaving
	 * earlier fields set and itemSpec already cleared. offset defaults to 0 and align to RIGHT
	 * when absent, but an unrecognised align such as "middle" becomes LEFT through
	 * Alignment2.parse.
	 */
	public final void loadFromJson(JSONObject paramc) {
		JSONObject localc;
		if (paramc != null) {
			this.itemSpec.clear();
			try {
				this.type = paramc.getString("type");
				this.opacity = paramc.getDouble("opacity");
				this.fontColor = paramc.getString("fontcolor");
				this.size = new WidgetSize(paramc.getJSONObject("size"));
				this.offset = paramc.optDouble("offset", 0D);
				this.align = Alignment2.parse(paramc.optString("align",Alignment2.RIGHT.toString()));
				localc = paramc.optJSONObject("itemspec");
				if (localc != null) {
					JSONArray localJSONArray = localc
							.names();
					for (int i = 0;; i++) {
						if (i >= localJSONArray
								.length())
							break;
						this.itemSpec.put(
								localJSONArray.getString(i),
								localc.getString(localJSONArray
										.getString(i)));
					}
				}
			} catch (Exception localException) {
			}
		}
		return;
	}

	public final Float getOffset() {
		return offset.floatValue();
	}

	public final Alignment2 getAlign() {
		return align;
	}

	public final JSONObject toJson() {
		JSONObject localc = new JSONObject();
		try {
			localc.put("type", (Object) type);
			localc.put("opacity", opacity);
			localc.put("fontcolor", (Object) fontColor);
			localc.put("size", size.toJson());
			localc.put("offset", offset);
			localc.put("align", (Object) align.toString());
			Iterator localIterator = itemSpec.entrySet().iterator();
			JSONObject localc2 = new JSONObject();
			while (localIterator.hasNext()) {
				Map.Entry localEntry = (Map.Entry) localIterator.next();
				localc2.put((String) localEntry.getKey(), localEntry.getValue());
			}
			// itemspec is always written, as an empty object when there are no items, so
			// loadFromJson restores an empty map.
			localc.put("itemspec", localc2);
		} catch (Exception localException) {
		}
		return localc;
	}

	public final String getType() {
		return type;
	}

	public final WidgetSize getStyle() {
		return size;
	}

	public final Alignment2 getAlignment() {
		return align;
	}

	public final String getAttribute(String paramString) {
		return getItemValue(paramString);
	}

	public final String getItemStringValue(String paramString) {
		return getItemValue(paramString);
	}
}
