package com.calvalor.recast.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One kind of weather of a weather icon set: the icons it is drawn from and where they go.
 */
public class WeatherIcon {

	private String mType = "";
	private ArrayList<IconLink> mLinks = new ArrayList<IconLink>();

	public String getType() {
		return mType;
	}

	public ArrayList<IconLink> getLinks() {
		return mLinks;
	}

	public void setFromJSON(JSONObject json) {
		mLinks.clear();
		if (json == null) {
			return;
		}
		mType = json.optString("type", "");
		JSONArray links = json.optJSONArray("links");
		if (links != null) {
			for (int i = 0; i < links.length(); i++) {
				JSONObject link = links.optJSONObject(i);
				if (link != null) {
					IconLink iconLink = new IconLink();
					iconLink.setFromJSON(link);
					mLinks.add(iconLink);
				}
			}
		}
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", mType);
			JSONArray links = new JSONArray();
			for (int i = 0; i < mLinks.size(); i++) {
				links.put(mLinks.get(i).toJSON());
			}
			json.put("links", links);
		} catch (Exception e) {
		}
		return json;
	}

	public static class IconLink {

		private String mType = "";
		private String mTimeOfDay = "";
		private Position mPosition = new Position();
		private Alignment mAlignment = Alignment.NONE;

		public String getType() {
			return mType;
		}

		public Alignment getAlignment() {
			return mAlignment;
		}

		public Position getPosition() {
			return mPosition;
		}

		public void setFromJSON(JSONObject json) {
			mType = json.optString("link", "");
			mTimeOfDay = json.optString("tod", "");
			mPosition = new Position(json.optJSONObject("position"), json.optJSONObject("size"));
			mAlignment = Alignment.fromValue(json.optString("align", ""));
		}

		public JSONObject toJSON() {
			JSONObject json = new JSONObject();
			try {
				json.put("link", mType);
				json.put("tod", mTimeOfDay);
				json.put("position", mPosition.getXYJSON());
				json.put("size", mPosition.getSizeJSON());
				json.put("align", mAlignment.toString());
			} catch (Exception e) {
			}
			return json;
		}
	}
}
