package com.calvalor.recast.data;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.database.RecastDatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherIconSetManager {
	private static WeatherIconSetManager mInstance = null;

	private HashMap<String,WeatherIconSet> mSets = new HashMap<String,WeatherIconSet>();
	private ArrayList<WeatherIconSet> mSetArray = new ArrayList<WeatherIconSet>();

	public static synchronized WeatherIconSetManager getInstance(Context context) {
		if(null == mInstance) {
			mInstance = new WeatherIconSetManager();
			mInstance.initialize(context);
		}

		return mInstance;
	}

	private void initialize(Context context) {
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);

		ArrayList<WeatherIconSet> icons = db.loadIconSets();
		db.close();

		for(int i = 0; i < icons.size(); i++) {
			WeatherIconSet icon = icons.get(i);
			mSets.put(icon.getId(), icon);
			mSetArray.add(icon);
		}
	}

	public WeatherIconSet getIconSet(String id) {
		return mSets.get(id);
	}

	public void createWeatherIconSetAsset(Context context) {
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);

		try {
			InputStream is = context.getAssets().open(IconSet.ICONSETS + "iconsets.json");
			String iconSets = IOUtils.toString(is).replace("\n",  "").replace("\t", "");
			is.close();

			if(iconSets != null && iconSets.length() > 0) {
				JSONArray array = new JSONArray(iconSets);
				for(int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					is = context.getAssets().open(IconSet.ICONSETS + obj.getString("iconset") + "/iconset.json");

					String iconSet = IOUtils.toString(is).replace("\n",  "").replace("\t", "");
					is.close();

					WeatherIconSet set = new WeatherIconSet();
					set.setFromJSON(new JSONObject(iconSet));

					WeatherIconSet existingSet = mSets.get(set.getId());
					if(null == existingSet) {
						mSetArray.add(set);
						db.addIconSet(set);
					}
					else {
						int index = mSetArray.indexOf(existingSet);
						if(index >= 0) {
							mSetArray.set(index, set);
						}
						db.updateIconSet(set);
					}

					mSets.put(set.getId(), set);
				}
			}
		} catch (IOException e) {
			Log.e("Load default error",String.valueOf(e.getMessage()));
		} catch (JSONException e) {
			Log.e("JSONError ",String.valueOf(e.getMessage()));
		}

		db.close();
	}
}
