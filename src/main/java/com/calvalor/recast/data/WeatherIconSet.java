package com.calvalor.recast.data;

import android.content.Context;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A weather icon set: a utility icon set whose icons are laid out per kind of weather.
 */
public class WeatherIconSet extends UtilityIconSet {

	private ArrayList<WeatherIcon> mStates = new ArrayList<WeatherIcon>();

	private SVG loadIcon(Context context, UtilityIcon icon, float scale) {
		SVG svg = null;
		if (context != null && icon != null && "assets".equals(getLoc())) {
			try {
				svg = SvgLoader.getSVGFromAsset(context.getAssets(), IconSet.ICONSETS + mId + "/" + icon.getRef(), null, scale);
			} catch (Exception e) {
				Log.e("Unable to load asset", icon.getRef());
			}
		}
		return svg;
	}

	public SVG getIconSVG(Context context, IconType type, float scale) {
		return type == null ? null : loadIcon(context, getIcon(type.toString()), scale);
	}

	public SVG getIconLinkSVG(Context context, WeatherIcon.IconLink link, float scale) {
		return link == null ? null : loadIcon(context, getIcon(link.getType()), scale);
	}

	public JSONObject getIconSize(Context context, IconType type) {
		JSONObject size = null;
		UtilityIcon icon = type == null ? null : getIcon(type.toString());
		if (context != null && icon != null && "assets".equals(getLoc())) {
			try {
				size = SvgLoader.getSVGSizeFromAsset(context.getAssets(), IconSet.ICONSETS + mId + "/" + icon.getRef());
			} catch (Exception e) {
			}
		}
		return size;
	}

	public WeatherIcon getIconState(IconKind state) {
		if (state != null) {
			for (int i = 0; i < mStates.size(); i++) {
				if (state.toString().equals(mStates.get(i).getType())) {
					return mStates.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject obj = super.toJSON();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < mStates.size(); i++) {
				array.put(mStates.get(i).toJSON());
			}
			obj.put("assets", array);
		} catch (Exception e) {
		}
		return obj;
	}

	@Override
	public void setFromJSON(JSONObject obj) {
		mStates.clear();
		super.setFromJSON(obj);
		JSONArray array = obj.optJSONArray("assets");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject stateObj = array.optJSONObject(i);
				if (stateObj != null) {
					WeatherIcon icon = new WeatherIcon();
					icon.setFromJSON(stateObj);
					mStates.add(icon);
				}
			}
		}
	}
}
