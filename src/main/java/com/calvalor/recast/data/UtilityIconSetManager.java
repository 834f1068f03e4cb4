/*
 * Caches icon sets the same way ThemeManager caches themes, adding a default set id. The singleton
 * is filled from the database on first use. createUtilityIconSetAssets then reads an index under
 * ICONSETS in which each entry names a folder holding an iconset.json, and merges each parsed set
 * into the map, the name-sorted list and the database. getIconSet falls back to the default set,
 * while merging uses the lookup without that fallback.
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

public class UtilityIconSetManager {
	private static UtilityIconSetManager mInstance = null;
	
	private HashMap<String,UtilityIconSet> mSets = new HashMap<String,UtilityIconSet>();
	private ArrayList<UtilityIconSet> mSetArray = new ArrayList<UtilityIconSet>();
	
	/**
	 * Starts as DEFAULT_SET and may be changed by an asset index entry; if no set has this id,
	 * getDefaultIconSet returns null.
	 */
	private String defaultSet = UtilityIconSet.DEFAULT_SET;
	
	public static synchronized UtilityIconSetManager getInstance(Context context) {
		if(null == mInstance) {
			mInstance = new UtilityIconSetManager();
			mInstance.initialize(context);
		}
		
		return mInstance;
	}
	
	private void initialize(Context context) {
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
		
		ArrayList<UtilityIconSet> icons = db.loadUtilIconSets();
		db.close();

		for(int i = 0; i < icons.size(); i++) {
			UtilityIconSet icon = icons.get(i);
			mSets.put(icon.getId(), icon);
			mSetArray.add(icon);
		}
		
		if(mSetArray.size() > 1)
			Collections.sort(mSetArray, new UtilityIconComparator());
	}
	
	public void createUtilityIconSetAssets(Context context) {
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
		
		// One try covers the whole loop, so an IO or JSON error stops all remaining entries while
		// earlier ones stay applied; the database is still closed and the list sorted afterwards.
		try {
			InputStream is = context.getAssets().open(UtilityIconSet.ICONSETS+"iconsets.json");
			String iconSets = IOUtils.toString(is).replace("\n",  "").replace("\t", "");
			is.close();
			
			if(iconSets != null && iconSets.length() > 0) {
				
					JSONArray array = new JSONArray(iconSets);
					for(int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						is = context.getAssets().open(UtilityIconSet.ICONSETS+obj.getString("iconset") + "/iconset.json");
						
						String iconSet = IOUtils.toString(is).replace("\n",  "").replace("\t", "");
						is.close();
						
						UtilityIconSet set = new UtilityIconSet();
						set.setFromJSON(new JSONObject(iconSet));

						try {
							// A missing or non-boolean "default" throws and leaves the default
							// unchanged; if several entries are marked default, the last one wins.
							boolean finalDefault = obj.getBoolean("default");
							if(finalDefault)
								defaultSet = set.getId();
						} catch(Exception e) { }

						// Without the default fallback, an unknown id is added as a new set
						// instead of replacing the default set.
						UtilityIconSet existingSet = getIconSetNoDefault(set.getId());
						if(null == existingSet) {
							mSetArray.add(set);
							db.addUtilIconSet(set);
                        }
						else {
							// A replaced set keeps its list position; the map entry is set for
							// both cases just below.
							int index = mSetArray.indexOf(existingSet);
							if(index >= 0) {
								mSetArray.set(index, set);
							}
							db.updateUtilIconSet(set);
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
		
		Collections.sort(mSetArray, new UtilityIconComparator());
	}
	
	public void addIconSet(UtilityIconSet set) {
		
	}
	
	private UtilityIconSet getIconSetNoDefault(String name) {
		UtilityIconSet set = null;
		if(mSets != null)
			set = mSets.get(name);
		
		return set;
	}
	
	/**
	 * A null or unknown name returns the default set, which is itself null if that id is absent.
	 */
	public UtilityIconSet getIconSet(String name) {
		UtilityIconSet set = null;
		if(mSets != null)
			set = mSets.get(name);
		
		if(set == null)
			set = getDefaultIconSet();
		
		return set;
	}
	
	public UtilityIconSet getDefaultIconSet() {
		UtilityIconSet set = null;
		if(mSets != null)
			set = mSets.get(defaultSet);
				
		return set;
	}
	
	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<UtilityIconSet> getIconSets() {
		return mSetArray;
	}
	
	private static class UtilityIconComparator implements Comparator<UtilityIconSet>
	{
	    /**
	     * Null names are logged and compare as equal.
	     */
	    public int compare(UtilityIconSet obj1, UtilityIconSet obj2)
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
