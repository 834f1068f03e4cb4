/*
 * Holds fill, stroke and shadow colours for an item, with JSON conversion.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public final class ItemStyle {
	public String shadowColor = "";
	public String fillColor;
	public String strokeColor;

	/**
	 * Each key is read separately, so a missing fill or stroke leaves only that field null; shadow
	 * defaults to "".
	 */
	public ItemStyle(JSONObject paramc) {
		if (paramc != null) {
			try {
				fillColor = paramc.getString("fill");
			} catch (Exception localException1) {
			}

			try {
				strokeColor = paramc.getString("stroke");
			} catch (Exception localException2) {
			}

			this.shadowColor = paramc.optString("shadow", "");
		}
	}

	public final String getFillColor() {
		return fillColor;
	}

	/**
	 * A null fill or stroke is left out, since JSONObject.put with null removes the key.
	 */
	public final JSONObject toJson() {
		JSONObject localc = new JSONObject();
		try {
			localc.put("fill", (Object) this.fillColor);
			localc.put("stroke", (Object) this.strokeColor);
			localc.put("shadow", (Object) this.shadowColor);
		} catch (Exception localException) {
		}
		return localc;
	}
}
