/*
 * Keeps one process-wide cache of UtilitySet objects, indexed by id in a map and listed in name
 * order, backed by WidgetDatabase. getInstance fills the cache from the database on first use. add
 * and remove change the map, list and database together, and loadDefaults merges sets bundled in
 * the app assets into all three. Lookups can fall back to built-in sets when an id is unknown.
 */
package com.calvalor.recast.data;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.database.WidgetDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class IconSetRegistry
{
	private static IconSetRegistry			instance = null;
	private HashMap							byId;
	private ArrayList						sets;

	public static synchronized IconSetRegistry getInstance(Context context)
	{
		if (instance == null)
		{
			 instance = new IconSetRegistry();		 
			 WidgetDatabase	db = WidgetDatabase.getInstance(context);
			 ArrayList sfs = db.loadUtilIconsets();
			 db.close();
			 for (int ib = 0; ib < sfs.size(); ib++)
				 {
				 UtilitySet si = (UtilitySet)sfs.get(ib);
				 instance.byId.put(si.getId(), si);
				 instance.sets.add(si);
			 }
			 if (instance.sets.size() > 1)
			 {
				 Collections.sort(instance.sets, new IconSetNameComparator());
			 }
		}
		return instance;		
	}
	
	public IconSetRegistry()
	{
		byId = new HashMap();
		sets = new ArrayList();
	}
	
	public final UtilitySet get(String id)
	{
		return find(id, true);
	}
	
	/**
	 * Looks up id first; when it is absent and backup is true, tries a fixed built-in id, then
	 * "plain". The result is still null if backup is false or neither fallback is registered.
	 */
	public final UtilitySet find(String id, boolean backup)
	{
		UtilitySet is = null;
		if (byId != null)
		{
			is = (UtilitySet)byId.get(id);
		}
		if (is == null)
		{
			if (backup)
			{
				if (byId != null)
				{
					is = (UtilitySet)byId.get("fcd62b04-1c84-4b86-bda1-bd825705a54d");
					if (is == null)
					{
						is = (UtilitySet)byId.get("plain");
					}
				}
			}
		}
		return is;
	}
	
	public final UtilitySet findById(String id, boolean backup)
	{
		return find(id, backup);
	}

	/**
	 * Returns the registry's own list, so callers see later changes and their edits change the
	 * registry.
	 */
	public final ArrayList getAll()
	{
		return sets;
	}
	
	/**
	 * An id already present is ignored, so the first set added under an id is kept; a new set is
	 * stored in the database and the list is re-sorted by name.
	 */
	public final void add(Context context, UtilitySet is)
	{
		UtilitySet	existing = (UtilitySet)byId.get(is.getId());
		if (existing == null)
		{
			byId.put(is.getId(), is);
			sets.add(is);
			WidgetDatabase db = WidgetDatabase.getInstance(context);
			db.insertUtilIconset(is);
			Collections.sort(sets, new IconSetNameComparator());
		}		
	}
	
	public final void addUtilitySet(Context context, UtilitySet is)
	{
		add(context, is);
	}

	/**
	 * Unknown ids are ignored; a known set loses its files and database row as well as both cache
	 * entries.
	 */
	public final void remove(Context context, String id)
	{
		 UtilitySet	existing = (UtilitySet)byId.get(id);
		 if (existing != null)
		 {
			 sets.remove(existing);
			 byId.remove(id);
			 existing.removeFiles(context);
			 WidgetDatabase db = WidgetDatabase.getInstance(context);
			 db.deleteUtilIconset(id);
			 db.close();
		 }
	}
	
	/**
	 * Reads utilsets/iconsets.json, an array whose entries name a folder under "iconset", then
	 * parses utilsets/<folder>/iconset.json for each, stripping newlines and tabs first.
	 */
	public final void loadDefaults(Context context)
	{
		WidgetDatabase	db = WidgetDatabase.getInstance(context);
		InputStream	is;
		String jsonString = null;
		try
		{
			is = context.getAssets().open("utilsets/iconsets.json");
			jsonString = org.apache.commons.io.IOUtils.toString(is);
			jsonString = jsonString.replace("\n", "");
			jsonString = jsonString.replace("\t", "");
			is.close();
			if (jsonString != null && jsonString.length() > 0)
			{
				org.json.JSONArray sl = new org.json.JSONArray(jsonString);
				for (int i = 0; i < sl.length(); i++)
				{
					JSONObject json = sl.getJSONObject(i);
					String	packFileName = json.getString("iconset");
					is = context.getAssets().open("utilsets/" + packFileName + "/iconset.json");
					jsonString = org.apache.commons.io.IOUtils.toString(is);
					jsonString = jsonString.replace("\n", "");
					jsonString = jsonString.replace("\t", "");
		        	is.close();
					UtilitySet iconSet = new UtilitySet();
					iconSet.fromJson(new JSONObject(jsonString));
					String id = iconSet.getId();
					UtilitySet existing = null;
					if (byId != null)
					{
				        existing = (UtilitySet)byId.get(id);
					}
			        // A new id is appended and inserted; a known id is replaced at its list
			        // position and updated in the database, so a bundled set overrides one with
			        // the same id.
			        if (existing == null)
			        {
				        sets.add(iconSet);
				        db.insertUtilIconset(iconSet);
			        }
			        else
			        {
				        int	oldPos = sets.indexOf(existing);
				        if (oldPos >= 0)
				        {
				        	sets.set(oldPos, iconSet);
				        }
				        db.updateUtilIconset(iconSet);
			        }   
			        byId.put(iconSet.getId(), iconSet);
				}
			}							
		}
		catch (IOException e)
		{
			// An IO or JSON error ends the loop; sets handled before it stay merged, and the
			// database is still closed and the list re-sorted below.
			Log.e("Load default error", String.valueOf(e.getMessage()));
		}
		catch (JSONException je)
		{
			Log.e("JSONError ", String.valueOf(je.getMessage()));
		}
		db.close();
		Collections.sort(sets, new IconSetNameComparator());
	}
}
