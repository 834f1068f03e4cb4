/*
 * Keeps one shared cache of FontSet objects for the app, held both in a map keyed by id and in a
 * list sorted by name, and kept in step with a WidgetDatabase table and with JSON files bundled as
 * assets. On the first getInstance call the cache is filled from the database; if that yields
 * nothing it is seeded from the assets through reload, otherwise the default set is added.
 * findFontSet checks the shared WidgetDatabase.fontsTableDropped flag and rebuilds from the assets
 * before each lookup. Adding, removing and reloading update the map, the list and the database
 * together, and resort the list with NameComparator.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.util.Log;

import com.calvalor.recast.database.WidgetDatabase;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class FontSetRegistry {

    /**
     * Maps each FontSet id to its object; holds the same sets as fontSets.
     */
    private HashMap byName;
    /**
     * Resorted by name after the first load, after each reload and after each addFontSet.
     */
    private ArrayList fontSets;
    private static FontSetRegistry instance;

    /**
     * singleton accessor 
     * @param context
     * @return the registry instance
     */
    public static synchronized FontSetRegistry getInstance(final Context context) {
        // Only the first call loads anything; later calls return the cached instance and ignore
        // their context.
        if (instance == null) {
            instance = new FontSetRegistry();
            WidgetDatabase widgetDB = WidgetDatabase.getInstance(context);
            ArrayList fontsets = widgetDB.loadFontsets();
            for (int index = 0; index < fontsets.size(); index++) {
                FontSet fontSet = (FontSet)fontsets.get(index);
                instance.byName.put(fontSet.getId(), fontSet);
                instance.fontSets.add(fontSet);
            }
            // Nothing stored yet, so the sets come from the assets. The handle is closed first
            // because reload opens and closes its own. With createOnly false and the flag unset,
            // reload goes on to read the assets.
            if (instance.fontSets.size() == 0) {
                widgetDB.close();
                instance.reload(context, false);
            } else {
                instance.addDefault(context, widgetDB);
                widgetDB.close();    
            }
            if (instance.fontSets.size() > 1) {
                Collections.sort(instance.fontSets, new NameComparator());
            }
        }
        return instance;
    }

    private void addDefault(final Context context,
    final WidgetDatabase widgetDB) {
        FontSet dflt = FontSet.createDefault(context);
        // Only adds the set when its id is not yet registered, so repeated calls write no
        // duplicate row.
        if (getByName(dflt.getId()) == null) {
            fontSets.add(dflt);
            byName.put(dflt.getId(), dflt);
            widgetDB.insertFontset(dflt);
        }
    }

    /**
     * find the FontSet by its key 
     * @param context
     * @param name
     * @return the requested fontset or the default when not found
     */
    public final FontSet findFontSet(final Context context, final String name) {
        // When the fonts table has been dropped, the cache is cleared and rebuilt before the
        // lookup.
        if (WidgetDatabase.fontsTableDropped) {
            reload(context, true);
        }
        FontSet fontSet = byName != null ? (FontSet)byName.get(name) : null;
        if (fontSet == null) {
            // An unknown name falls back to the set stored under this fixed key. The result is
            // still null if that key is not registered.
            fontSet = byName != null ? (FontSet)byName.get("c3c41ef1-4dfd-47db-8764-b9c993461319") : null;
        }
        return fontSet;
    }

    /**
     * accessor method 
     * @param name
     * @return the fontset, possibly null
     */
    public final FontSet getByName(String name) {
        return byName != null ? (FontSet)byName.get(name) : null;
    }

    public final FontSet findById(String id) {
        return getByName(id);
    }

    /**
     * accessor method 
     * @return the font set list
     */
    public final ArrayList getFontSets() {
        // Returns the registry's own list, so any change a caller makes to it alters the registry.
        return fontSets;
    }

    /**
     * add a new fontset 
     * @param context
     * @param set
     */
    public final void addFontSet(final Context context, final FontSet set) {
        // A set whose id is already registered is ignored: nothing is replaced and nothing is
        // written to the database.
        FontSet existing = (FontSet)byName.get(set.getId());
        if (existing == null) {
            byName.put(set.getId(), set);
            fontSets.add(set);
            WidgetDatabase.getInstance(context).insertFontset(set);
            Collections.sort(fontSets, new NameComparator());
        }
    }

    public final synchronized void reload(final Context context, final boolean createOnly) {
        WidgetDatabase widgetDB = WidgetDatabase.getInstance(context);
        // Release every cached set, then empty the map, the list and the stored rows, so the asset
        // reload below starts from nothing whatever createOnly says.
        if (WidgetDatabase.fontsTableDropped) {
            WidgetDatabase.fontsTableDropped = false;
            for (int index = 0; index < fontSets.size(); index++) {
                FontSet fontSet = (FontSet)fontSets.get(index);
                fontSet.release(context);
            }
            byName.clear();
            fontSets.clear();
            widgetDB.clearFontsets();
        } else if (createOnly) {
            // The table is intact and only creation was asked for, so there is nothing to do.
            return;
        }
        try {
            InputStream is = context.getAssets().open("fontsets/fontsets.json");
            String data = IOUtils.toString(is).replace("\n", "").replace("\t", "");
            is.close();
            if (data != null  && data.length() > 0) {
                JSONArray jsonArray = new JSONArray(data);
                for (int fs = 0; fs < jsonArray.length(); fs++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(fs);
                    // The "font" value names a subfolder of fontsets that holds that set's
                    // font.json.
                    String id = jsonObject.getString("font");
                    InputStream ims = context.getAssets().open("fontsets/" + id + "/font.json");
                    String iData = IOUtils.toString(ims).replace("\n", "").replace("\t", "");
                    ims.close();
                    FontSet fontSet = new FontSet();
                    fontSet.fromJson(new JSONObject(iData));
                    FontSet existing = getByName(fontSet.getId());
                    // A new id is appended to the list and inserted into the database.
                    if (existing == null) {
                        fontSets.add(fontSet);
                        widgetDB.insertFontset(fontSet);
                    }
                    else {
                        // A known id is replaced at its old list position and its stored row is
                        // updated.
                        int idx = fontSets.indexOf(existing);
                        if (idx >= 0) {
                            fontSets.set(idx, fontSet);
                        }
                        widgetDB.updateFontset(fontSet);
                    }
                    // The map always ends up pointing at the newly parsed object.
                    byName.put(fontSet.getId(), fontSet);
                }
                addDefault(context, widgetDB);
            }
        }
        catch (IOException ioe) {
            Log.e("Load default error", String.valueOf(ioe.getMessage()));
        }
        catch (Exception e) {
            Log.e("Error ", String.valueOf(e.getMessage()));
        }
        widgetDB.close();
        Collections.sort(fontSets, new NameComparator());
    }

    /**
     * Keeps the list's name order.
     */
    public final ArrayList getEnabled() {
        ArrayList retval = new ArrayList();
        for (int index = 0; index < fontSets.size(); index++) {
            FontSet fontSet = (FontSet)fontSets.get(index);
            if (fontSet.isEnabled()) {
                retval.add(fontSet);
            }
        }
        return retval;
    }

    public final void removeFontSet(final Context context, final String key) {
        FontSet fontSet = (FontSet)byName.get(key);
        if (fontSet != null) {
            // Removes the set from the list, the map and the database, and releases its resources.
            fontSets.remove(fontSet);
            byName.remove(key);
            fontSet.release(context);
            WidgetDatabase wdb = WidgetDatabase.getInstance(context);
            wdb.deleteFontset(key);
            wdb.close();
        }
    }

    public final ArrayList getActive() {
        ArrayList retval = new ArrayList();
        for (int index = 0; index < fontSets.size(); index++) {
            FontSet fontSet = (FontSet)fontSets.get(index);
            if (fontSet.isActive()) {
                retval.add(fontSet);
            }
        }
        return retval;
    }

    public FontSetRegistry() {
        byName   = new HashMap();
        fontSets = new ArrayList();
    }

}
