/*
 * Keeps one process-wide cache of ColorSet objects, filled from WidgetDatabase on the first
 * getInstance call and re-sorted with ColorSetComparator after each change. The map and the list
 * hold the same objects keyed by getColorSetId; add, remove and loadFromAssets update both and
 * also write the change to the database unless their flag says otherwise.
 */
package com.calvalor.recast.data;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;

import com.calvalor.recast.database.WidgetDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class ColorSetStore {
	private static ColorSetStore instance = null;
	/**
	 * Id to set lookup; each entry also appears in colorSets.
	 */
	private HashMap byId = new HashMap();
	private ArrayList colorSets = new ArrayList();

	public static synchronized ColorSetStore getInstance(Context paramContext) {
		if (ColorSetStore.instance == null) {
			ColorSetStore.instance = new ColorSetStore();
			WidgetDatabase db = WidgetDatabase.getInstance(paramContext);
			ArrayList localArrayList = db.loadColorsets();
			db.close();
			for (int i = 0; i < localArrayList.size(); i++) {
				ColorSet style = (ColorSet) localArrayList.get(i);
				ColorSetStore.instance.byId.put(style.getColorSetId(), style);
				ColorSetStore.instance.colorSets.add(style);
			}
			if (ColorSetStore.instance.colorSets.size() > 1)
				java.util.Collections.sort(ColorSetStore.instance.colorSets,
						new ColorSetComparator());
		}
		return ColorSetStore.instance;
	}

	public final ColorSet findById(String paramString) {
		ColorSet style = null;
		if (this.byId != null) {
			style = (ColorSet) this.byId.get(paramString);
		}
		return style;
	}

	/**
	 * The live list is returned, so callers see later additions, removals and reorderings.
	 */
	public final ArrayList getColorSets() {
		return this.colorSets;
	}

	/**
	 * An id already cached is ignored, so the first object wins; true for paramBoolean changes
	 * memory only and skips the database insert.
	 */
	public final void addColorSet(Context paramContext, ColorSet style, boolean paramBoolean) {
		if ((ColorSet) this.byId.get(style.getColorSetId()) == null) {
			this.byId.put(style.getColorSetId(), style);
			this.colorSets.add(style);
			if (!paramBoolean) {
				WidgetDatabase.getInstance(paramContext).insertColorset(style);
			}
		}
		Collections.sort(this.colorSets, new ColorSetComparator());
	}

	public final void removeById(Context paramContext, String paramString) {
		ColorSet style = (ColorSet) byId.get(paramString);
		removeColorSet(paramContext, style, false);
	}

	/**
	 * Reads colorsets/colorsets.json as an array whose entries name a file under colorsets/ by
	 * "ref"; each file becomes a ColorSet that is inserted if its id is new, or otherwise replaces
	 * the cached object in the map, in the list at the same position and in the database.
	 */
	public final void loadFromAssets(Context paramContext) {
		WidgetDatabase wDatabase = WidgetDatabase.getInstance(paramContext);
		String str = "";
		try {
			InputStream localInputStream1 = paramContext.getAssets().open(
					"colorsets/colorsets.json");
			str = org.apache.commons.io.IOUtils.toString(localInputStream1);
			// Newlines and tabs are stripped before parsing; if the index cannot be read, str
			// stays empty and nothing is loaded.
			str = str.replace("\n", "").replace("\t", "");
			localInputStream1.close();
		} catch (Exception localException1) {
		}
		if ((str != null) && (str.length() > 0))
			try {
				JSONArray localJsonArray = new JSONArray(str);
				for (int i = 0; i < localJsonArray.length(); i++) {
					JSONObject localJSONObject = localJsonArray.getJSONObject(i);
					// A bad or missing entry file is skipped on its own, so the remaining entries
					// still load.
					try {
						InputStream localInputStream2 = paramContext.getAssets().open(
								"colorsets/" + localJSONObject.getString("ref"));
						String str2 = org.apache.commons.io.IOUtils.toString(localInputStream2);
						str2 = str2.replace("\n", "").replace("\t", "");
						localInputStream2.close();
						JSONObject json = new JSONObject(str2);
						ColorSet colorSet = new ColorSet();
						colorSet.loadFromJson(json);
						ColorSet style2 = findById(colorSet.getColorSetId());
						if (style2 == null) {
							this.colorSets.add(colorSet);
							wDatabase.insertColorset(colorSet);
						} else {
							this.byId.put(style2.getColorSetId(), colorSet);
							int k = this.colorSets.indexOf(style2);
							if (k >= 0)
								this.colorSets.set(k, colorSet);
							wDatabase.updateColorset(colorSet);
						}
						this.byId.put(colorSet.getColorSetId(), colorSet);
					} catch (Exception localException2) {
					}
				}
			} catch (Exception localException3) {
			}
		wDatabase.close();
		Collections.sort(colorSets, new ColorSetComparator());
	}

	/**
	 * Looks up the cached object by id, so a different instance with the same id still removes the
	 * stored one; true for paramBoolean skips the database delete.
	 */
	public final void removeColorSet(Context paramContext, ColorSet style, boolean paramBoolean) {
		ColorSet style2 = (ColorSet) this.byId.get(style.getColorSetId());
		if (style2 != null) {
			this.byId.remove(style2.getColorSetId());
			this.colorSets.remove(style2);
			if (!paramBoolean) {
				WidgetDatabase.getInstance(paramContext).deleteColorset(
						style2.getColorSetId());
			}
		}
		Collections.sort(this.colorSets, new ColorSetComparator());
	}
}
