package com.calvalor.recast.data.utilities;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.support.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for UtilityItem's, loaded from the bundled utilities config
 *
 */
public class UtilityItemManager
{
	// 
	// DATA
	//
    // Shared instance
    private static UtilityItemManager mInstance;
	
	// The base config file
	private static final String DEFAULT_FILE = "utilities.json";
	
	// Utility items looked up by id, and in sorted order
    private HashMap<String, UtilityItem> mUtilityItems = new HashMap<String, UtilityItem>();
    private ArrayList<UtilityItem> mUtilityItemArray = new ArrayList<UtilityItem>();
	
	//
	// Methods
	//
    /**
     * Get a shared instance of the UtilityItemManager
     *
     * @return the UtilityItemManager instance
     */
    public static synchronized UtilityItemManager getInstance(Context context)
    {
        // Built lazily under the class lock, so initialize runs once; if loading fails, the
        // instance stays with whatever was loaded.
        if(mInstance == null)
        {
            mInstance = new UtilityItemManager();
            mInstance.initialize(context);
        }

        return mInstance;
    }

	private void initialize(Context context)
	{
        boolean isGoogleTVDevice = AppUtils.isGoogleTv(context);

		try
        {
            InputStream is = context.getAssets().open(UtilityItem.UTILITIES + DEFAULT_FILE);

			// Read in the JSON file as one big string
			String utilval = IOUtils.toString(is);
			
			// Let's clean some things up
			utilval = utilval.replace("\n", "");
			// Newlines and tabs are removed everywhere before parsing, including inside string
			// values.
			utilval = utilval.replace("\t", "");
			
			// Close it - we already have the data...
			is.close();

            // An empty file leaves both collections empty, and the sort below still runs.
            if(utilval.length() > 0)
			{
				// Now we init from that JSON!
				JSONArray array = new JSONArray(utilval);
		    	for(int i = 0; i < array.length(); ++i)
		    	{
		    		// Get the utility object for this entry
		    		JSONObject temp = array.getJSONObject(i);
		
                    boolean createItem = true;

		    		// Errors for one entry are logged and skipped so the remaining entries still
		    		// load. A non-object entry throws outside this block and ends the whole loop.
		    		try
		    		{
                        // A missing id becomes "", which createUtilityItem turns into a plain
                        // UtilityItem.
                        String itemId = temp.optString("id", "");
                        // Skip utilities that don't apply on Google TV
                        if(isGoogleTVDevice && (itemId.equals("airplane")
                                              || itemId.equals("brightness")
                                              || itemId.equals("lockscreen")
                                              || itemId.equals("autorotate")
                                              || itemId.equals("bluetooth")
                                              || itemId.equals("gps")))
                        {
                            createItem = false;
                        }

                        if(createItem)
                        {
                            // Create the item, init it, and store it
                            UtilityItem item = this.createUtilityItem(itemId);
                            item.initialize(context, temp);
                            // Keyed by the id the item reports after initialize, not the raw
                            // itemId; a repeated id replaces the map entry but is added to the
                            // list again.
                            mUtilityItems.put(item.getId(), item);
                            mUtilityItemArray.add(item);
                        }
		    		}
		    		catch(Exception e)
		    		{
		    			// String.valueOf turns a null exception message into "null" before it is
		    			// logged.
		    			Log.i("Utility error", String.valueOf(e.getMessage()));
		    		}
		    	}
			}
        }
        catch(IOException ioe)
        {
            Log.e("Load default error", String.valueOf(ioe.getMessage()));
        }
		catch(JSONException je)
		{
			Log.e("JSONError ", String.valueOf(je.getMessage()));
		}
		
		// Now sort them by name, with "none" first
		Collections.sort(mUtilityItemArray, new UtilityItemComparator());
	}
	
	public UtilityItem getUtilityItem(String name)
	{
		UtilityItem item = null;
	
		// The battery level id is an alias for the battery item.
		if(UtilityItem.BATTERY_LEVEL_UTILITY.equals(name))
		{
			name = UtilityItem.BATTERY_UTILITY;
		}
			
		// A null or empty name returns null.
		if(name != null && name.length() > 0)
		{
			if(mUtilityItems != null)
			{
				item = mUtilityItems.get(name);
			}
		}
		
		return item;
	}
	
	/**
	 * Returns a new list in HashMap order, not the sorted order.
	 */
	public ArrayList<UtilityItem> getUtilityItems()
	{
		ArrayList<UtilityItem> list = new ArrayList<UtilityItem>();
		
	    Iterator<Map.Entry<String, UtilityItem>> iter = mUtilityItems.entrySet().iterator();
	    while(iter.hasNext())
	    {
	        Map.Entry<String, UtilityItem> pairs = iter.next();
	        list.add(pairs.getValue());
	    }
	    
	    return list;
	}
	
	/**
	 * Returns the items in sorted order, with "none" first.
	 */
	public UtilityItem[] getUtilityItemsArray(Context context)
	{
        UtilityItem[] array = new UtilityItem[mUtilityItems.size()];

        for(int i = 0; i < mUtilityItemArray.size(); ++i)
        {
        	array[i] = mUtilityItemArray.get(i);
        }
        
        return array;
	}
	
	/**
	 * Create an UtilityItem instance
	 *
	 * @param id type identifier for the utility
	 */
	private UtilityItem createUtilityItem(String id)
	{
    	// Any id not matched here gets a plain UtilityItem instead of failing.
    	return id.equals(UtilityItem.WIFI_UTILITY) ? new WifiUtilityItem() :
    		   id.equals(UtilityItem.BATTERY_UTILITY) ? new BatteryUtilityItem() :
               id.equals(UtilityItem.BLUETOOTH_UTILITY) ? new BluetoothUtilityItem() :
               id.equals(UtilityItem.GPS_UTILITY) ? new GPSUtilityItem() :
               id.equals(UtilityItem.AIRPLANEMODE_UTILITY) ? new AirplaneUtilityItem() :
               id.equals(UtilityItem.WEATHER_UTILITY) ? new WeatherUtilityItem() :
               id.equals(UtilityItem.BRIGHTNESS_UTILITY) ? new BrightnessUtilityItem() :
               id.equals(UtilityItem.ROTATE_UTILITY) ? new RotateUtilityItem() :
               id.equals(UtilityItem.SOUND_UTILITY) ? new SoundUtilityItem() :
               id.equals(UtilityItem.AUTOSYNC_UTILITY) ? new AutoSyncUtilityItem() :
               id.equals(UtilityItem.SCREEN_LOCK_UTILITY) ? new ScreenLockUtilityItem() :
               id.equals(UtilityItem.SETTINGS_UTILITY) ? new SettingsUtilityItem() :
               id.equals(UtilityItem.REFRESH_UTILITY) ? new RefreshUtilityItem() :
                   new UtilityItem();
	}

	/**
	 * Inner class to compare
	 *
	 * This class is used to compare one UtilityItem to another. 
	 * Use with sort.
	 *
	 */
	private static class UtilityItemComparator implements Comparator<UtilityItem>
	{
		public UtilityItemComparator()
		{
		}
		
		/**
		 * Override of the compare function. With this, use the sort for an ArrayList of UtilityItems
		 * and compare will be used to sort the items alphabetically by name
		 *
		 * @param obj1 the first UtilityItem to compare
		 * @param obj2 the second UtilityItem to compare
		 */
		public int compare(UtilityItem obj1, UtilityItem obj2)
		{
			int compare;
			
			// None goes first
			if(obj1.getId().equals(UtilityItem.NO_UTILITY))
			{
				compare = -1;
			}
			else if(obj2.getId().equals(UtilityItem.NO_UTILITY))
			{
				compare = 1;
			}
			else
			{
				try
				{
					// An exception here, such as a null name, makes the pair compare as equal.
					compare = obj1.getName().compareTo(obj2.getName());
				}
				catch(Exception e)
				{
					compare = 0;
					Log.e("GSMA compare", String.valueOf(e.getMessage()));
				}
			}
			
			return compare;
		}
	}
}
