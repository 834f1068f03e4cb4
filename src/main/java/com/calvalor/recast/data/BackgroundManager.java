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
import org.json.JSONObject;

public class BackgroundManager {

	public static final String BKDEF = "backgrounds.json";
	
	// The default background
	public static final String DEFAULT_BK = "gray";
	
	// HashMap to store the backgrounds
	private HashMap<String, Background> mBackgrounds = new HashMap<String, Background>();
	private ArrayList<Background> mBackgroundArray = new ArrayList<Background>();
	
	// Only one instance of this
	private static BackgroundManager mInstance;
	
	/**
	 * The first call loads from the database; later calls ignore the context argument.
	 */
	synchronized 
	public static BackgroundManager getInstance(Context context) {
		if ( mInstance == null ) {
			mInstance = new BackgroundManager();
			mInstance.initialize(context);
		}
		return mInstance;
	}
	
	private void initialize(Context context) {
		// Read the database for any backgrounds
		RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
		ArrayList<Background> bkdata = db.loadBackgrounds();
		db.close();
		// A duplicate id keeps the last row in the map, but every row stays in the array.
		for (int jj = 0; jj < bkdata.size(); jj++) {
			final Background back = bkdata.get(jj);
			
			// Store in the background hash map
			mBackgrounds.put(back.getId(), back);
			
			// Put in the background array
			mBackgroundArray.add(back);
		}
		
		if ( mBackgroundArray.size() > 1 ) {
			// Sort the background array by the name of the background
			Collections.sort(mBackgroundArray, new BackgroundComparator());
		}
	}
	
	public void createBackgroundAssets(Context context) {
		try {
			String mPath = "backgrounds/" + BKDEF;
			InputStream is = context.getAssets().open(mPath);
			String bkset = IOUtils.toString(is);
			// Tabs and line breaks are stripped before JSON parsing.
			bkset = bkset.replaceAll("[\t\r\n]", "");
			is.close();
			
			RecastDatabaseHelper db = RecastDatabaseHelper.getInstance( context );
			
			JSONArray array = new JSONArray(bkset);
			for (int jj = 0; jj < array.length(); jj++) {
				final Background back = new Background();
				JSONObject mbkval = array.getJSONObject(jj);

				back.setFromJSON(mbkval);
			
				final String bkgrndId = back.getId();
				
				// Insert or update background
				final Background existingBkgrnd = getBackground(bkgrndId);
				if ( existingBkgrnd == null ) {
					// New default background
					// Insert the database row
					mBackgroundArray.add(back);
					db.addBackground(back);
				} else {
					// Update the array list
					final int bkgrndIndex = mBackgroundArray.indexOf(existingBkgrnd);
					// The array slot is replaced only when the old instance is found there; the
					// map is updated in either case.
					if ( bkgrndIndex >= 0 ) {
						mBackgroundArray.set(bkgrndIndex, back);
					}
					
					// And in the database
					db.updateBackground(back);
				}
				
				// Update the map
				mBackgrounds.put(bkgrndId, back);
			}
			db.close();
			
			// Sort the background array by the name of the background
			Collections.sort(mBackgroundArray, new BackgroundComparator());
		} catch (IOException ie) {
			Log.e("Load default error", String.valueOf(ie.getMessage()));
		} catch (Exception je) {
			Log.e("JSONError ", String.valueOf(je.getMessage()));
		}
	}
	
	// Does nothing
	public void addBackground(Background background) {
	}
	
	// Return background from a list
	public Background getBackground(String backid) {
		Background back = mBackgrounds.get(backid);
		return back;
	}
	
	// Return default background from list
	public Background getDefaultBackground() {
		return getBackground(DEFAULT_BK);
	}
	
	// Return all backgrounds
	public ArrayList<Background> getBackgrounds() {
		// This is the live list, so callers see later changes made by the manager.
		return mBackgroundArray;
	}
	
	// Returns all backgrounds for a type; widget backgrounds match every type except FULL
	public ArrayList<Background> getBackgroundsForType(Context context, Background.BackgroundType type) {
		ArrayList<Background> backs = new ArrayList<Background>();

		for (int jj = 0; jj < mBackgroundArray.size(); jj++) {
			Background back = mBackgroundArray.get(jj);
			
			final Background.BackgroundType atype = back.getType();
			// WIDGET backgrounds are included for every requested type except FULL.
			if ( atype == type || ( atype == Background.BackgroundType.WIDGET && type != Background.BackgroundType.FULL ) ) {
				backs.add(back);			
			}
		}
		return backs;
	}
	
	// Comparator used to sort the backgrounds
	static private class BackgroundComparator implements Comparator<Background> {
		
		public BackgroundComparator() {
		}
		
		/**
		 * A failed comparison, such as a null name, counts as equal, so the sort still completes.
		 */
		public int compare(final Background obj1, final Background obj2) {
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
}
