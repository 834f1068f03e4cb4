/*
 * Keeps metric settings in an in-memory map keyed by id, backed by the database. The first
 * getInstance call builds the one shared instance and fills the map from the database.
 * createMetricAssets then reads a JSON array from the bundled assets and adds or updates each
 * entry in both the database and the map. Lookups read only the map.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.database.RecastDatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricSettingManager {
	private static MetricSettingManager mInstance;
	/**
	 * Keyed by getId(), so a later put with the same id replaces the earlier setting.
	 */
	private HashMap<String,MetricSetting> mMetricSettings = new HashMap<String,MetricSetting>();

	/**
	 * Synchronized so concurrent first calls create and load only one instance; later calls ignore
	 * the context.
	 */
	public static synchronized MetricSettingManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MetricSettingManager();
			mInstance.initialize(context);
		}
		return mInstance;
	}
	
	private void initialize(Context context) {
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
		ArrayList<MetricSetting> metrics = db.loadMetricSettings();
		db.close();
		for (int m = 0; m < metrics.size(); m++) {
			MetricSetting metric = metrics.get(m);
			mMetricSettings.put(metric.getId(), metric);
		}
	}
	
	private static final String DEFAULT_FILE = "metrics.json";
	/**
	 * Load the metrics data from the default metric data file
	 */
	public void createMetricAssets(Context context) {
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
		
		try {
			InputStream is = context.getAssets().open(MetricSetting.METRICS + DEFAULT_FILE);
			String metricval = IOUtils.toString(is);
		    is.close();
			// Newlines and tabs are stripped from the whole asset text before it is parsed as one
			// JSON array.
			metricval = metricval.replace("\n", "").replace("\t", "");
			
			if (metricval != null && metricval.length() > 0) {
				JSONArray array = new JSONArray(metricval); 
				for (int i = 0; i < array.length(); i++){
					JSONObject obj = array.getJSONObject(i);
					// An entry that throws while being parsed or stored is skipped, and the loop
					// goes on to the next one.
					try {
						MetricSetting metric = new MetricSetting();
						metric.setFromJSON(obj);
						// An empty or null id returns the default setting here, so such an entry
						// takes the update path.
						MetricSetting existingMetric = getMetricSetting(metric.getId());
						if (existingMetric == null) {
							db.addMetricSetting(metric); // new metric settings
						} else {
							db.updateMetricSetting(metric);
						}
						mMetricSettings.put(metric.getId(), metric);
					} catch (Exception e1) {
					}
				}				
			}
		} catch (IOException e) {
			Log.e("Load default error", String.valueOf(e.getMessage()));
		} catch (JSONException e) {
			Log.e("JSONError ", String.valueOf(e.getMessage()));
		}
		
		db.close();
	}
	
	/**
	 * Gets a specific metric setting
	 * @param name The name (id) of the metric setting to look up
	 * @return The metric setting, or null if not found
	 */
	public MetricSetting getMetricSetting(String name) {
		MetricSetting set = null;
		// A null or empty name falls back to the default metric setting.
		if (name == null || name.length() <= 0) {
			set = getDefaultMetricSetting();
		} else { 
			if (mMetricSettings != null) {
				set = mMetricSettings.get(name);
			}
		}
		return set;
	}
	
	/**
	 * Gets the list of metrics
	 * @return the metrics as an ArrayList
	 */
	public ArrayList<MetricSetting> getMetricSettings() {
		ArrayList<MetricSetting> list = new ArrayList<MetricSetting>();
		// The list follows HashMap iteration order, not load order.
		Iterator<Map.Entry<String, MetricSetting>> iter = mMetricSettings.entrySet().iterator();
		while (iter.hasNext()) {
	        Map.Entry<String,MetricSetting> pairs = iter.next();
	        list.add(pairs.getValue());
	    }
		return list;
	}

	/**
	 * Gets the DEFAULT_METRIC metric setting.
	 * @return The default metric setting value
	 */
	public MetricSetting getDefaultMetricSetting() {
		return getMetricSetting(MetricSetting.DEFAULT_METRIC);
	}
}
