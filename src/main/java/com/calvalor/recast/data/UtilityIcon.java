/*
 * Adds one type string to the base asset's JSON reading and writing, alongside the inherited
 * fields.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public class UtilityIcon extends Asset {

	private String type = "";

	public String getType() {
		return type;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		// A missing "type" key leaves type empty rather than null.
		type = json.optString("type", "");
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("type", type);
		} catch (Exception e) {
		}
		return json;
	}
}
