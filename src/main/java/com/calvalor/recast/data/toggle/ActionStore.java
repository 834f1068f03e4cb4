package com.calvalor.recast.data.toggle;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.support.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Loads the available utilities from the assets and keeps them in a shared instance.
 */
public final class ActionStore {

    private HashMap utilitiesById = new HashMap();
	private ArrayList utilities = new ArrayList();
	private static ActionStore instance;
	
	/**
	 * Returns the shared instance, loading the utilities on first use.
	 */
	public static synchronized ActionStore getInstance(final Context context) {
        if (instance == null) {
			final ActionStore us = new ActionStore();
			// Published before loading, so a reentrant call on this thread during loading gets
			// this partly filled store instead of building a second one. If loading fails, the
			// partial store stays as the shared instance.
			instance = us;

			final boolean googleTV = AppUtils.isGoogleTv(context);
			final InputStream is;
            try {
                is = context.getAssets().open("utilities/utilities.json");
            
                // Newlines and tabs are also stripped inside string values, not just between
                // tokens.
                final String data = org.apache.commons.io.IOUtils.toString(is).replace("\n", "").replace("\t", "");
                is.close();
                // An empty file leaves the store empty without parsing.
                if (data.length() > 0) {
                    final org.json.JSONArray list = new org.json.JSONArray(data);
                    for (int i = 0; i < list.length(); i++) {
                        // Runs outside the per-item try, so a non-object entry ends the loop.
                        // Items already loaded are kept and still sorted.
                        final org.json.JSONObject aCind = list.getJSONObject(i);
                        // A failing entry is skipped alone; the remaining entries still load.
                        try {
                            boolean valid = true;
                            final String id = aCind.optString("id", "");
                            // Unsupported Google TV utilities
                            if (googleTV) {
                                // These ids are never registered on Google TV, so lookups for them
                                // return null there.
                                if (id.equals("airplane") || id.equals("brightness") || id.equals("lockscreen")||id.equals("autorotate")||id.equals("bluetooth")||id.equals("gps")) {
                                    valid = false;
                                }
                            }
                            if (valid)
                            {
                                RegistryItem complicated;
                                if (id.equals("wifi")) {
                                    complicated = new WifiSetting();
                                } else if (id.equals("batterylevel")) {
                                    complicated = new MotorolaBatterySetting();
                                } else if (id.equals("bluetooth")) {
                                    complicated = new BluetoothSetting();
                                } else if (id.equals("gps")) {
                                    complicated = new GpsSetting();
                                } else if (id.equals("airplane")) {
                                    complicated = new AirplaneModeSetting();
                                } else if (id.equals("weather")) {
                                	
                                    complicated = new WeatherUtility();
                                } else if (id.equals("brightness")) {
                                    complicated = new BrightnessSetting();
                                } else if (id.equals("autorotate")) {
                                    complicated = new AutoRotateSetting();
                                } 
                                else if (id.equals("sound")) {
                                    complicated = new RingerModeSetting();
                                } else if (id.equals("autosync")) {
                                    complicated = new SyncSetting();
                                } else if (id.equals("lockscreen")) {
                                	complicated = new ScreenLockSetting();
                                } else if (id.equals("settings")) {
                                	
                                    complicated = new WidgetEditSetting();
                                } else if (id.equals("refresh")) {
                                	
                                    complicated = new WidgetRefreshSetting();
                                } else {
                                    // Any id without a dedicated class gets a plain RegistryItem.
                                    complicated = new RegistryItem();
                                }
                                // JSON is loaded before init, which runs with a null second
                                // argument.
                                complicated.loadFromJson(context, aCind);
                                complicated.init(context, null);
                            
                                // Keyed by getId() after loading. A repeated id replaces the map
                                // entry but adds a second list entry.
                                us.utilitiesById.put(complicated.getId(), complicated);
                                us.utilities.add(complicated);
                            }
                        } catch (Exception e) {
                        	// String.valueOf keeps a null message from reaching Log.
                        	Log.i("Utility error", String.valueOf(e.getMessage()));
                            // no-op (don't include this utility)
                        }
                    }
                }
            } catch (IOException e) {
                Log.e("Load default error", String.valueOf(e.getMessage()));
            } catch (org.json.JSONException e) {
                Log.e("JSONError ", String.valueOf(e.getMessage()));
            }
            
			// Runs even after a load error, over whatever was loaded.
			Collections.sort(us.utilities, new UtilityComparator());
		}
		return instance;
		
	}


	/**
	 * A null, empty or unknown key returns null.
	 */
	public final RegistryItem getUtility(String aKey) {
        // batterylevelvalue is served by the batterylevel utility
        if ("batterylevelvalue".equals(aKey)) {
            aKey = "batterylevel";
        }
		if (aKey != null && aKey.length() > 0) {
			if ( this.utilitiesById != null) {
				return (RegistryItem)this.utilitiesById.get(aKey);
			}
		}
        
		return null;
	}
	
	/**
	 * These aliases all go through getUtility, so the batterylevelvalue mapping and null handling
	 * apply to each.
	 */
	public final RegistryItem getItem(final String aKey) {
		return getUtility(aKey);
	}

	public final RegistryItem getAction(final String aKey) {
		return getUtility(aKey);
	}

	public final RegistryItem getSetting(final String aKey) {
		return getUtility(aKey);
	}

	public final RegistryItem get(final String aKey) {
		return getUtility(aKey);
	}

	public final RegistryItem lookup(final String aKey) {
		return getUtility(aKey);
	}

	public final RegistryItem findByType(final String aKey) {
		return getUtility(aKey);
	}

	/**
	 * @return a list of all utilities available, in ALPHABETICAL order
	 */
	public final RegistryItem[] getAllUtilities() {
		// The array is sized from the map but filled from the list, so both must hold the same
		// count. That requires every loaded id to be unique.
		RegistryItem[] items = new RegistryItem[this.utilitiesById.size()];
		for (int i = 0; i < utilities.size(); i++) {
			items[i] = (RegistryItem)utilities.get(i);
		}
		return items;
	}

	public final RegistryItem[] getAll() {
		return getAllUtilities();
	}
}
