package com.calvalor.recast.data;

import org.json.JSONArray;

import android.content.Context;

import com.calvalor.recast.database.WidgetDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class WeatherDataUnits {
	private static WeatherDataUnits instance = null;
	private HashMap byId = new HashMap();
	private ArrayList<UnitSettings> units = new ArrayList<UnitSettings>();

	public static synchronized WeatherDataUnits getInstance(Context context) {
		if (WeatherDataUnits.instance == null) {
			WeatherDataUnits.instance = new WeatherDataUnits();
			WidgetDatabase db = WidgetDatabase.getInstance(context);
			ArrayList settings = db.loadMetrics();
			db.close();
			for (int i = 0; i < settings.size(); i++) {
				UnitSettings unit = (UnitSettings) settings.get(i);
				WeatherDataUnits.instance.byId.put(unit.getId(), unit);
				WeatherDataUnits.instance.units.add(unit);
			}
		}
		return WeatherDataUnits.instance;
	}

	public final UnitSettings findById(String id) {
		return (UnitSettings) this.byId.get(id);
	}

	public final UnitSettings getUnitSettings(String id) {
		if (id == null || id.length() == 0) {
			id = "us";
		}
		return findById(id);
	}

	public final ArrayList<UnitSettings> getUnits() {
		return this.units;
	}

	public final ArrayList<UnitSettings> getAvailableSettings() {
		return this.units;
	}

	public final void loadDefaults(Context context) {
		WidgetDatabase db = WidgetDatabase.getInstance(context);
		String str = "";
		try {
			InputStream is = context.getAssets().open("metrics/metrics.json");
			str = org.apache.commons.io.IOUtils.toString(is);
			str = str.replace("\n", "").replace("\t", "");
			is.close();
		} catch (Exception e) {
		}
		if (str != null && str.length() > 0) {
			try {
				JSONArray array = new JSONArray(str);
				for (int i = 0; i < array.length(); i++) {
					UnitSettings unit = new UnitSettings();
					unit.loadFromJson(array.getJSONObject(i));
					UnitSettings existing = findById(unit.getId());
					if (existing == null) {
						this.units.add(unit);
						db.insertMetric(unit);
					} else {
						this.units.set(this.units.indexOf(existing), unit);
						if (db.updateMetric(unit) == 0) {
							db.insertMetric(unit);
						}
					}
					this.byId.put(unit.getId(), unit);
				}
			} catch (Exception e) {
			}
		}
		db.close();
	}
}
