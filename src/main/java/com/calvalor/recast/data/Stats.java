/*
 * Gathers a usage summary as JSON: one entry per widget from WidgetManager, the location count
 * from LocationManager, and the weather request count from WeatherService. Both managers are
 * reached through getInstance with the given context. Each widget is described in its own try
 * block, so a failure on one does not stop the rest.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.weather.WeatherService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stats {
	final static String TAG = "StatsData";
	
	public static JSONObject currentStats(Context context) {
		JSONObject jsStats = new JSONObject();
		
		//get the widget stats
		ArrayList<Widget>widgets = WidgetManager.getInstance(context).getWidgets();
		ArrayList<Location>locations = LocationManager.getInstance(context).getLocations();
		JSONArray wStats = new JSONArray();
		// Font, fontset, iconset and utility keys are added only when the widget reports using
		// that feature, so entries can have different key sets. A JSONException drops this
		// widget's entry and logs its name.
		for (Widget w : widgets) {
			try {
				JSONObject wStat = new JSONObject();
				wStat.put("layout", w.getLayout().toString());
				wStat.put("template", w.getTemplateName());
				// A widget that uses fonts but has no font resolved is reported as System Font.
				if (w.usesFont()) {
					Font font = w.getFont(context);
					if (font == null) {
						wStat.put("font", "System Font");
					} else {
						wStat.put("font", font.getName());
					}
				}
				if (w.usesTypeface()) {
					FontSet fontset = w.getFontSet(context);
					if (fontset != null) {
						wStat.put("fontset", fontset.getName());
					}
				}
				if (w.hasWeather() && w.getWeatherIconSet(context) != null) {
					wStat.put("iconset", w.getWeatherIconSet(context).getName());
				}
				if (w.hasUtility() &&  w.getUtilityIconSet(context) != null) {
					wStat.put("utiliconset", w.getUtilityIconSet(context).getName());
					ArrayList<ComponentItem> comps = w.getComponentItems();
					JSONArray utilStats = new JSONArray();
					// Only components flagged as utilities contribute their type to the utilities
					// array.
					for (ComponentItem comp : comps) {
						if (comp.isUtility()) {
							utilStats.put(comp.getType());
						}
					}
					wStat.put("utilities", utilStats);
				}
				// A missing color set is recorded as default, the same value written for theme.
				ColorSet colorset = w.getColorSet(context);
				if (colorset != null) {
					wStat.put("colorset", colorset.getName());
				} else {
					wStat.put("colorset", "default");
				}
				wStat.put("theme", "default");
				wStat.put("background", w.getBackground().getId());
				wStats.put(wStat);
			} catch (JSONException e) {
				Log.e(TAG, "Failed adding widget " + w.getName() + ": " + e.getLocalizedMessage());
			}
		}
		// Locations are reported only as a count; a JSONException here is logged and the partly
		// filled object is still returned.
		try {
			jsStats.put("widgets", wStats);
			jsStats.put("locations", locations.size());
			jsStats.put("numWeatherRequests", WeatherService.getNumWeatherRequests(context));
			jsStats.put("assetver", 3);
		} catch (JSONException e) {
			Log.e(TAG, "Failed adding widgets to stats: " + e.getLocalizedMessage());
		}
		return jsStats;
	}
	
}
