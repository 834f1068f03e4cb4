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

public final class IconSetStore
{
	private static IconSetStore				instance = null;
	private HashMap							byId;
	private ArrayList						sets;

	public static synchronized IconSetStore getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new IconSetStore();
			WidgetDatabase	db = WidgetDatabase.getInstance(context);
			ArrayList sfs = db.loadIconsets();
			db.close();
			for (int ib = 0; ib < sfs.size(); ib++)
			{
				IconSet si = (IconSet)sfs.get(ib);
				instance.byId.put(si.getId(), si);
				instance.sets.add(si);
			}
			if (instance.sets.size() > 1)
			{
				Collections.sort(instance.sets, new IconSetComparator());
			}
		}
		return instance;
	}

	public IconSetStore()
	{
		byId = new HashMap();
		sets = new ArrayList();
	}

	public final IconSet get(String id)
	{
		return find(id, true);
	}

	public final IconSet find(String id, boolean backup)
	{
		IconSet is = null;
		if (byId != null)
		{
			is = (IconSet)byId.get(id);
		}
		if (is == null && backup && byId != null)
		{
			is = (IconSet)byId.get("f1e77185-5f05-4276-ba41-923fcd9eb20e");
			if (is == null)
			{
				is = (IconSet)byId.get("pretty");
			}
		}
		return is;
	}

	public final IconSet findById(String id, boolean backup)
	{
		return find(id, backup);
	}

	public final ArrayList getAll()
	{
		return sets;
	}

	public final ArrayList getIconSets()
	{
		return sets;
	}

	public final void addIconSet(Context context, IconSet is)
	{
		IconSet existing = (IconSet)byId.get(is.getId());
		if (existing == null)
		{
			byId.put(is.getId(), is);
			sets.add(is);
			WidgetDatabase db = WidgetDatabase.getInstance(context);
			db.insertIconset(is);
			db.close();
			Collections.sort(sets, new IconSetComparator());
		}
	}

	public final void remove(Context context, String id)
	{
		IconSet existing = (IconSet)byId.get(id);
		if (existing != null)
		{
			sets.remove(existing);
			byId.remove(id);
			existing.removeFiles(context);
			WidgetDatabase db = WidgetDatabase.getInstance(context);
			db.deleteIconset(id);
			db.close();
		}
	}

	public final void loadDefaults(Context context)
	{
		WidgetDatabase	db = WidgetDatabase.getInstance(context);
		InputStream	is;
		String jsonString = null;
		try
		{
			is = context.getAssets().open(IconSet.ICONSETS + "iconsets.json");
			jsonString = org.apache.commons.io.IOUtils.toString(is);
			jsonString = jsonString.replace("\n", "").replace("\t", "");
			is.close();
			if (jsonString != null && jsonString.length() > 0)
			{
				org.json.JSONArray sl = new org.json.JSONArray(jsonString);
				for (int i = 0; i < sl.length(); i++)
				{
					JSONObject json = sl.getJSONObject(i);
					String packFileName = json.getString("iconset");
					is = context.getAssets().open(IconSet.ICONSETS + packFileName + "/iconset.json");
					jsonString = org.apache.commons.io.IOUtils.toString(is);
					jsonString = jsonString.replace("\n", "").replace("\t", "");
					is.close();
					IconSet iconSet = new IconSet();
					iconSet.fromJson(new JSONObject(jsonString));
					IconSet existing = (IconSet)byId.get(iconSet.getId());
					if (existing == null)
					{
						sets.add(iconSet);
						db.insertIconset(iconSet);
					}
					else
					{
						int oldPos = sets.indexOf(existing);
						if (oldPos >= 0)
						{
							sets.set(oldPos, iconSet);
						}
						db.updateIconset(iconSet);
					}
					byId.put(iconSet.getId(), iconSet);
				}
			}
		}
		catch (IOException e)
		{
			Log.e("Load default error", String.valueOf(e.getMessage()));
		}
		catch (JSONException je)
		{
			Log.e("JSONError ", String.valueOf(je.getMessage()));
		}
		db.close();
		Collections.sort(sets, new IconSetComparator());
	}
}
