/*
 * Keeps one process-wide registry of font sets, held in an id-keyed map and a name-sorted list and
 * loaded from the database on first access. createFontSetAssets reads the bundled index
 * fontsets/fontsets.json and loads each listed set's font.json. It records which set is flagged
 * default and merges each set into the collections and the database by id. Lookups by id fall back
 * to the default set when the id is unknown.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.database.RecastDatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontSetManager {

	private static FontSetManager mInstance;
	private HashMap<String, FontSet> mSets = new HashMap<String, FontSet>();
	private ArrayList<FontSet> mSetArray = new ArrayList<FontSet>();
	/**
	 * Id of the last index entry flagged default; while empty, FontSet.DEFAULT_SET is used
	 * instead.
	 */
	private String defaultSet = "";

	public static synchronized FontSetManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FontSetManager();
			mInstance.initialize(context);
		}
		return mInstance;
	}

	private void initialize(Context context) {

		RecastDatabaseHelper rdh = RecastDatabaseHelper.getInstance(context);
		ArrayList<FontSet> items = rdh.loadFontSets();
		rdh.close();

		for (int i = 0; i < items.size(); i++) {
			FontSet is = items.get(i);
			mSets.put(is.getId(), is);
			mSetArray.add(is);
		}

		if (mSetArray.size() > 1) {
			Collections.sort(mSetArray, new FontSetComparator());
		}

	}

	/**
	 * Each index entry names a folder under fontsets/ that holds that set's font.json. A set
	 * matching an existing id replaces it in place and is updated in the database; others are
	 * appended and inserted. An I/O or JSON error stops at that entry and keeps the sets merged
	 * before it.
	 */
	public void createFontSetAssets(Context context) {

		RecastDatabaseHelper rdh = RecastDatabaseHelper.getInstance(context);

		try {

			InputStream is = context.getAssets().open(
					FontSet.FONTSETS + "fontsets.json");
			String fontSet = IOUtils.toString(is);
			fontSet = fontSet.replace("\n", "");
			fontSet = fontSet.replace("\t", "");
			is.close();
			if (fontSet != null && fontSet.length() > 0) {
				JSONArray jarr = new JSONArray(fontSet);
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject def = jarr.getJSONObject(i);
					InputStream isfont = context.getAssets().open(
							FontSet.FONTSETS + def.getString("font")
									+ "/font.json");
					String fontSetIn = IOUtils.toString(isfont);
					fontSetIn = fontSetIn.replace("\n", "");
					fontSetIn = fontSetIn.replace("\t", "");
					isfont.close();
					FontSet set = new FontSet();
					set.setFromJSON(new JSONObject(fontSetIn));
					try {
						// A missing or non-boolean "default" key throws and is ignored, so that
						// entry is simply not the default.
						if (def.getBoolean("default")) {
							defaultSet = set.getId();
						}
					} catch (Exception exd) {

					}
					// The lookup without fallback is needed here; otherwise an unknown id would
					// match the default set and overwrite its list slot.
					FontSet item = this.getFontSetNoDefault(set.getId());
					if (item == null) {
						mSetArray.add(set);
						rdh.addFontSet(set);
					} else {
						int itemloc = mSetArray.indexOf(item);
						if (itemloc >= 0) {
							mSetArray.set(itemloc, set);
						}
						rdh.updateFontSet(set);
					}
					mSets.put(set.getId(), set);
				}
			}

		} catch (IOException e) {
			Log.e("Load default error", String.valueOf(e.getMessage()));

		} catch (JSONException e) {
			Log.e("JSONError ", String.valueOf(e.getMessage()));
		}

		rdh.close();

		Collections.sort(mSetArray, new FontSetComparator());

	}

	public void addIconSet(UtilityIconSet set) {

	}

	/**
	 * Unknown or null names return the default set, which is itself null if no loaded set has that
	 * id.
	 */
	public FontSet getFontSet(String name) {
		FontSet ret = null;
		if (mSets != null) {
			ret = mSets.get(name);
		}

		if (ret == null) {
			ret = this.getDefaultFontSet();
		}

		return ret;
	}

	private FontSet getFontSetNoDefault(String name) {
		FontSet ret = null;
		if (mSets != null) {
			ret = mSets.get(name);
		}
		return ret;
	}

	public FontSet getDefaultFontSet() {
		return (mSets != null) ? mSets.get((defaultSet != null && defaultSet.length() > 0) ? defaultSet
				: FontSet.DEFAULT_SET) : null;

	}

	public ArrayList<FontSet> getFontSets() {
		return mSetArray;
	}

	/**
	 * A comparison that throws, such as on a null name, is logged and counted as equal.
	 */
	private static class FontSetComparator implements Comparator<FontSet> {

		public int compare(FontSet o1, FontSet o2) {
			int ret = 0;

			try {
				ret = o1.getName().compareTo(o2.getName());
			} catch (Exception ex) {
				Log.e("GSMA compare", String.valueOf(ex.getMessage()));
			}

			return ret;

		}
	}

}
