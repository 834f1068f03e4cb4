/*
 * Holds a location query made of a tid, a type, a ref and a list of TemplateSummary parts.
 * fromJson loads these fields from JSON and toJson writes them back in the same shape.
 */
package com.calvalor.recast.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class LocationQuery {
	protected String tid = "";
	
	protected String type = "";
	
	protected String ref = "";
	
	/**
	 * Raw list that holds only TemplateSummary items, because toJson casts each element to that
	 * type.
	 */
	protected ArrayList parts = new ArrayList();
	
	public final String getType() {
		
		return type;
	}
	
	public void fromJson(final JSONObject json) {
		
		if (json != null) {
			// trash the existing:
			parts.clear();
			// A missing type or ref jumps to the empty catch, leaving parts cleared and the
			// earlier fields updated. A malformed part ends the loop, but the parts read before it
			// are kept.
			try {
				tid = json.optString("tid", "");
				type = json.getString("type");
				ref = json.getString("ref");
				JSONArray jsonArray = json.optJSONArray("parts");
				if (jsonArray != null) {
					for (int index = 0; index < jsonArray.length(); index++) {
						JSONObject jsonObject = jsonArray.getJSONObject(index);
						TemplateSummary item = new TemplateSummary(jsonObject.getString("tid"),
								jsonObject.getString("name"));
						parts.add(item);
					}
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	public final String getRef() {
		return ref;
	}

	public JSONObject toJson() {
		
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tid);
			json.put("type", type);
			json.put("ref", ref);
			JSONArray array = new JSONArray();
			for (int index = 0; index < parts.size(); index++) {
				array.put(((TemplateSummary) parts.get(index)).toJson());
			}
			json.put("parts", array);
		}
		catch (Exception e) {
		}
		return json;
	}
}
