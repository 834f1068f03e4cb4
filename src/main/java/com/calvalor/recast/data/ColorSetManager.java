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

public class ColorSetManager {

	// Id of the default colorset
	public static final String DEFAULT_COLORSET_ID = "37c8b591-7555-4d91-9079-2ede0c2f5ae5";
	
	private static final String DEFAULT_FILE = "colorsets.json";
	
	// HashMap to store the colorsets
	private HashMap<String, ColorSet> mColorSets = new HashMap<String, ColorSet>();
	private ArrayList<ColorSet> mColorSetArray = new ArrayList<ColorSet>();
	
	// Only one instance of this
	private static ColorSetManager mInstance;
	
	/**
	 * The first call loads from the database; later calls ignore the context argument.
	 */
	synchronized 
	public static ColorSetManager getInstance(Context context) {
		if ( mInstance == null ) {
			mInstance = new ColorSetManager();
			mInstance.initialize(context);
		}
		return mInstance;
	}
	
	// Comparator used to sort the colorsets
	public static class ColorSetComparator implements Comparator<ColorSet> {
		
		public ColorSetComparator() {
		}
		
		public int compare(final ColorSet obj1, final ColorSet obj2) {
			int result;
			try {
				result = obj1.getName().compareTo(obj2.getName());
			} catch (Exception se) {
				Log.e("GSMA compare", String.valueOf(se.getMessage()));
				result = 0;
			}
			return result;
		}
	}	
	
	private void initialize(Context context) {
		// Read the database for any colorsets
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
		ArrayList<ColorSet> colorsetData = db.loadColorSets();
		db.close();
		for (int jj = 0; jj < colorsetData.size(); jj++) {
			final ColorSet colorSet = colorsetData.get(jj);
			
			// Store in the colorset hash map
			mColorSets.put(colorSet.getId(), colorSet);
			
			// Put in the colorset array
			mColorSetArray.add(colorSet);
		}
		
		if ( mColorSetArray.size() > 1 ) {
			// Sort the colorset array by the name of the colorset
			Collections.sort(mColorSetArray, new ColorSetComparator());
		}
		
	}
	
	public void createColorSetAssets(Context context) {
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
	
		String themesval = "";
		InputStream is;
		try {
			// Read in the main config file
			is = context.getAssets().open(ColorSet.COLORSETS + DEFAULT_FILE);
			themesval = IOUtils.toString(is);
			themesval = themesval.replace("\n","");
			themesval = themesval.replace("\t","");				
			is.close();
		} catch (Exception je) {
		}
		
		// Read each of the colorset definitions
		if ( themesval != null && themesval.length() > 0 ) {
			try {
				JSONObject obj = null;
				
				JSONArray array = new JSONArray(themesval);
				for (int jj = 0; jj < array.length(); jj++) {
					obj = array.getJSONObject(jj);
					
					try {
						is = context.getAssets().open(ColorSet.COLORSETS + obj.getString("ref"));
						String colorsetval = IOUtils.toString(is);
						colorsetval = colorsetval.replace("\n","");
						colorsetval = colorsetval.replace("\t","");				
						is.close();
						
						// The index entry is replaced by the referenced file's content. If that
						// file fails to load or parse, the entry is skipped.
						obj = new JSONObject(colorsetval);
					} catch (Exception je) {
						continue;
					}
					
					try {
						final ColorSet colorSet = new ColorSet();
						colorSet.setFromJSON(obj);
						
						// Insert or update colorset
						final ColorSet existingColorSet = getColorSet(colorSet.getId());
						if ( existingColorSet == null ) {
							// New default colorset
							// Insert the database row
							mColorSetArray.add(colorSet);
							db.addColorSet(colorSet);
						} else {
							mColorSets.put(existingColorSet.getId(), colorSet);
							
							// Update the array list
							final int index = mColorSetArray.indexOf(existingColorSet);
							if ( index >= 0 ) {
								mColorSetArray.set(index, colorSet);
							}
							
							// And in the database
							db.updateColorSet(colorSet);
						}
						
						// Update the map
						mColorSets.put(colorSet.getId(), colorSet);
					} catch (Exception je) {
					}
				}
			} catch (Exception je) {
			}
		}
		db.close();

		// Sort the colorset array by the name of the colorset
		Collections.sort(mColorSetArray, new ColorSetComparator());
	}
	
	// Return the default colorset
	public ColorSet getDefaultColorSet() {
		ColorSet colorset = null;
		
		if ( mColorSets != null ) {
			colorset = mColorSets.get(DEFAULT_COLORSET_ID);
		}
		return colorset;
	}
	
	// Return colorset by id
	public ColorSet getColorSet(String colorsetid) {
		ColorSet colorset = null;
		
		if ( mColorSets != null ) {
			colorset = mColorSets.get(colorsetid);
		}
		return colorset;
	}
	
	// Return all colorsets
	public ArrayList<ColorSet> getColorSets() {
		return mColorSetArray;
	}
	
	// Add colorset
	public void addColorSet(Context context, ColorSet colorset) {
		addColorSet(context, colorset, false);
	}
	
	// Add colorset
	public void addColorSet(Context context, ColorSet colorset, boolean temporary) {
		// Only add if not already in memory
		ColorSet existingColorSet = mColorSets.get(colorset.getId());
		// A colorset whose id is already present is ignored; the existing instance is kept.
		if ( existingColorSet == null ) {
			mColorSets.put(colorset.getId(), colorset);
			mColorSetArray.add(colorset);

			// Temporary colorsets live only in memory. initialize reloads from the database, so
			// they do not survive a new instance.
			if ( !temporary ) {
				RecastDatabaseHelper db = RecastDatabaseHelper.getInstance( context );
				db.addColorSet(colorset);
			}
		}
	}
	
	// Remove colorset
	public void removeColorSet(Context context, ColorSet colorset) {
		removeColorSet(context, colorset, false);
	}
	
	public void removeColorSet(Context context, String colorsetid) {
		// An unknown id yields null, which makes the removal a no-op.
		removeColorSet(context, mColorSets.get(colorsetid));
	}
	
	// Remove colorset
	public void removeColorSet(Context context, ColorSet colorset, boolean localOnly) {
		// Only remove if present in memory
		ColorSet existingColorSet = colorset != null ? mColorSets.get(colorset.getId()) : null;
		if ( existingColorSet != null ) {
			mColorSets.remove(existingColorSet.getId());
			mColorSetArray.remove(existingColorSet);
				
			// With localOnly set, the database row remains and the colorset reappears on the next
			// load.
			if ( !localOnly ) {
				RecastDatabaseHelper db = RecastDatabaseHelper.getInstance( context );
				db.removeColorSet(existingColorSet.getId());
			}
		}
	}
}
