/*
 * Keeps one process-wide cache of Theme objects, first filled from the database by getInstance and
 * later merged with themes bundled as JSON assets by createThemeAssets. Two collections hold the
 * same themes: a map keyed by theme id for lookup and a list sorted by name for display. Asset
 * loading reads an index file whose entries each carry a "ref" naming a theme file, parses each
 * file into a Theme, and then either inserts it or replaces the stored theme with the same id, in
 * memory and in the database.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.database.RecastDatabaseHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeManager {
	private static final String DEFAULT_FILE = "themes.json";
	
	private static ThemeManager mInstance = null;
	
	private HashMap<String,Theme> mThemes = new HashMap<String,Theme>();
	private ArrayList<Theme> mThemeArray = new ArrayList<Theme>();
	
	/**
	 * Builds and fills the instance only on the first call, and the context is used only then;
	 * being synchronized, concurrent first calls still produce a single instance.
	 */
	public static synchronized ThemeManager getInstance(Context context) {
		if(null == mInstance) {
			mInstance = new ThemeManager();
			mInstance.initialize(context);
		}
		
		return mInstance;
	}
	
	/**
	 * Every loaded theme is added to the list, but a repeated id keeps only the last one in the
	 * map.
	 */
	private void initialize(Context context) {
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
		
		ArrayList<Theme> themes = db.loadThemes();
		db.close();

		for(int i = 0; i < themes.size(); i++) {
			Theme theme = themes.get(i);
			mThemes.put(theme.getId(), theme);
			mThemeArray.add(theme);
		}
		
		if(mThemeArray.size() > 1)
			Collections.sort(mThemeArray, new ThemeComparator());
	}
	
	public void createThemeAssets(Context context) {
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
		
		String themesval = "";
		
		try {
			InputStream is = context.getAssets().open(Theme.THEMES + DEFAULT_FILE);
			// Newlines and tabs are stripped before parsing; if the index asset cannot be read the
			// exception is swallowed, the string stays empty, and only the database close and
			// re-sort below still run.
			themesval = IOUtils.toString(is).replace("\n",  "").replace("\t", "");
			is.close();
		} catch(Exception e) {

		}
		
		if(themesval != null && themesval.length() > 0) {
			try {
				JSONArray array = new JSONArray(themesval);
				for(int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					
					JSONObject obj1;
					
					try {
						// Each "ref" is resolved in the same asset folder as the index; an
						// unreadable or malformed theme file skips just that entry.
						InputStream is = context.getAssets().open(Theme.THEMES + obj.getString("ref"));
						String themeval = IOUtils.toString(is).replace("\n",  "").replace("\t", "");
						is.close();
						
						obj1 = new JSONObject(themeval);
					} catch(Exception e) {
						continue;
					}
					
					try {
						Theme theme = new Theme();
						theme.setFromJSON(obj1);

						// A known id swaps the new Theme into the old one's list position and
						// updates its database row. An unknown id is appended and inserted.
						Theme existingTheme = getTheme(theme.getId());
						if(null == existingTheme) {
							mThemeArray.add(theme);
							db.addTheme(theme);
                        }
						else {
							mThemes.put(existingTheme.getId(), theme);
							int index = mThemeArray.indexOf(existingTheme);
							if(index >= 0) {
								mThemeArray.set(index, theme);
							}
							db.updateTheme(theme);
						}
						
						// Registers newly added themes in the map; for replaced themes it repeats
						// the earlier put.
						mThemes.put(theme.getId(), theme);
					} catch(Exception e) { }
				}
			} catch(Exception e) { }
		}
		
		db.close();
		
		// Appended themes sit at the end of the list, so the whole list is re-sorted by name.
		Collections.sort(mThemeArray, new ThemeComparator());
	}
	
	public Theme getTheme(String name) {
		Theme set = null;
		if(mThemes != null)
			set = mThemes.get(name);
		
		return set;
	}
	
	/**
	 * Returns the live list, so callers see later asset merges and any change they make alters the
	 * manager's list.
	 */
	public ArrayList<Theme> getThemes() {
		return mThemeArray;
	}
	
	private static class ThemeComparator implements Comparator<Theme>
	{
	    /**
	     * A null name throws inside the try, which is logged and yields 0, so such themes compare
	     * as equal.
	     */
	    public int compare(Theme obj1, Theme obj2)
	    {
	        int result = 0;
	        
	        try {
	        	String name1 = obj1.getName();
	        	String name2 = obj2.getName();        
	            result = name1.compareTo(name2);
	        } catch(Exception e) {
	        	Log.e("GSMA compare", String.valueOf(e.getMessage()));
	        }

	        return result;
	    }
	}

}
