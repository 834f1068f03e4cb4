/*
 * Keeps one process-wide registry of Font records, held both in an id-keyed map for lookup and in
 * a list sorted by name for display. The instance is filled from the database on first access.
 * createFontAssets then merges the bundled fonts/fonts.json entries into both collections and the
 * database, replacing entries with matching ids. addFont and removeFont keep the map, the list and
 * the database in step.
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

public class FontManager {

	/**
	 * Created and loaded on the first getInstance call; the synchronized accessor keeps two
	 * threads from building it twice.
	 */
	private static FontManager mInstance;
	private HashMap<String, Font> mFonts = new HashMap<String, Font>();
	private ArrayList<Font> mFontArray = new ArrayList<Font>();

	public static synchronized FontManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FontManager();
			mInstance.initialize(context);
		}
		return mInstance;
	}

	/**
	 * Copies the stored fonts into both collections; the sort is skipped for zero or one item.
	 */
	private void initialize(Context context) {

		RecastDatabaseHelper rdh = RecastDatabaseHelper.getInstance(context);
		ArrayList<Font> items = rdh.loadFonts();
		rdh.close();

		for (int i = 0; i < items.size(); i++) {
			Font is = items.get(i);
			mFonts.put(is.getId(), is);
			mFontArray.add(is);
		}

		if (mFontArray.size() > 1) {
			Collections.sort(mFontArray, new FontComparator());
		}

	}

	/**
	 * Newlines and tabs are stripped before parsing. An entry whose id is already known takes the
	 * old entry's place in the list and is updated in the database; otherwise it is appended and
	 * inserted. An I/O or JSON error stops the loop but keeps the entries merged so far.
	 */
	public void createFontAssets(Context context) {

		RecastDatabaseHelper rdh = RecastDatabaseHelper.getInstance(context);

		try {

			InputStream is = context.getAssets().open("fonts/fonts.json");
			String fonts = IOUtils.toString(is);
			fonts = fonts.replace("\n", "");
			fonts = fonts.replace("\t", "");
			is.close();
			if (fonts != null && fonts.length() > 0) {
				JSONArray jarr = new JSONArray(fonts);
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject tt = jarr.getJSONObject(i);
					Font set = new Font();
					set.setFromJSON(tt);
					Font item = this.getFont(set.getId());
					if (item == null) {
						mFontArray.add(set);
						rdh.addFont(set);
					} else {
						int itemloc = mFontArray.indexOf(item);
						if (itemloc >= 0) {
							mFontArray.set(itemloc, set);
						}
						rdh.updateFont(set);
					}
					mFonts.put(set.getId(), set);
				}
			}

		} catch (IOException e) {
			Log.e("Load default error", String.valueOf(e.getMessage()));
		} catch (JSONException e) {
			Log.e("JSONError ", String.valueOf(e.getMessage()));
		}

		rdh.close();

		Collections.sort(mFontArray, new FontComparator());

	}

	/**
	 * A font whose id is already registered is ignored rather than replaced.
	 */
	public void addFont(Context context, Font set) {

		Font item = mFonts.get(set.getId());

		if (item == null) {

			mFonts.put(set.getId(), set);
			mFontArray.add(set);

			RecastDatabaseHelper rdh = RecastDatabaseHelper
					.getInstance(context);
			rdh.addFont(set);

			Collections.sort(mFontArray, new FontComparator());

		}
	}

	public void removeFont(Context context, String id) {
		removeFont(context, mFonts.get(id));
	}

	/**
	 * Nothing happens for null or for a font whose id is not in the map.
	 */
	public void removeFont(Context context, Font set) {

		if (set == null) {
			return;
		}

		Font item = mFonts.get(set.getId());
		if (item != null) {
			mFonts.remove(item.getId());
			mFontArray.remove(item);

			set.deleteContents(context);

			RecastDatabaseHelper rdh = RecastDatabaseHelper
					.getInstance(context);
			rdh.removeFont(item.getId());

		}
	}

	public Font getFont(String name) {
		Font ret = null;
		if (mFonts != null) {
			ret = mFonts.get(name);
		}
		return ret;
	}

	public ArrayList<Font> getFonts() {
		return mFontArray;
	}

	/**
	 * A name comparison that throws, for example on a null name, is logged and treated as equal.
	 */
	public static class FontComparator implements Comparator<Font> {

		@Override
		public int compare(Font o1, Font o2) {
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
