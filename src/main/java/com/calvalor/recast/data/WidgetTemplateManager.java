/*
 * Keeps an in-memory cache of widget templates keyed by id and backed by the database, and builds
 * widgets from JSON layout files read from app assets or, when internalLayoutTest is set, from a
 * folder on external storage. getInstance creates the single manager and fills the cache from the
 * database once. Adding and removing templates write both the map and the database. New ids come
 * from a counter saved in default shared preferences under "lastTemplateId" and rewritten after
 * each increment. Default sets are JSON arrays of type/ref/active entries, matched to existing
 * templates by template name to choose between update and insert.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvalor.recast.database.RecastDatabaseHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetTemplateManager
{
  public final static String DEFAULT_LAYOUT_PATH = "templates/";
  private final static String DEFAULT_TEMPLATE_LAYOUT = "layout.json";
  private final static String DEFAULT_WIDGET_SET = "defaults.json";
  
  // Singleton instance
  private static WidgetTemplateManager mInstance;
  
  /**
   * reloadTemplates does nothing unless this is true; being public and static, callers switch it
   * directly.
   */
  public static boolean internalLayoutTest = false;
  
  /**
   * Next id to hand out. initialize seeds it from preferences, and each use post-increments it and
   * then persists it.
   */
  private static int mLastId = 1;
  /**
   * Insertion order is kept, so getWidgetTemplates lists database load order followed by later
   * additions. Re-putting an existing id keeps that id's original position.
   */
  private LinkedHashMap<Integer, Widget> mWidgets = new LinkedHashMap<Integer, Widget>();
  
  /**
   * Synchronized so two threads cannot both build and load a manager. The context matters only on
   * the first call.
   */
  public static synchronized WidgetTemplateManager getInstance(Context context)
  {
      if (mInstance == null)
      {
          mInstance = new WidgetTemplateManager();
          mInstance.initialize(context);
      }
      return mInstance;
  }
  
  private void initialize(Context context)
  {
    RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
    ArrayList<Widget> widgets = db.loadWidgetTemplates();
    db.close();
    
    mLastId = PreferenceManager.getDefaultSharedPreferences(context).getInt("lastTemplateId", 1);
    // The stored counter is raised when it does not exceed the number of loaded templates.
    // Example: 5 templates and a stored 3 give mLastId 6, which is saved again.
    if (mLastId <= widgets.size())
    {
      mLastId = widgets.size() + 1;
      updateLastId(context);
    }

    for (int i = 0; i < widgets.size(); i++)
    {
      Widget widget = widgets.get(i);
      // Keyed by each widget's own id, so if two loaded widgets share an id, the later one stays
      // in the map.
      mWidgets.put(new Integer(widget.getId()), widget);
    }
  }

  public Widget createWidgetFromLayoutType(Context context, WidgetLayout type)
  {
    return createWidgetFromLayoutType(context, type, DEFAULT_TEMPLATE_LAYOUT);
  }
  
  /**
   * Reads assets at "templates/<type>/<ref>". It returns null after logging when the asset is
   * missing or the JSON does not parse.
   */
  public Widget createWidgetFromLayoutType(Context context, WidgetLayout type, String ref)
  {
    String assetPath = DEFAULT_LAYOUT_PATH + type.toString() + "/" + ref;
    Widget widget = null;
    try
    {
      InputStream is = context.getAssets().open(assetPath);

      // Tabs, carriage returns and newlines are removed everywhere before parsing, including
      // inside JSON string values.
      String widgetData = IOUtils.toString(is).replaceAll("[\t\r\n]", "");
      is.close();
      
      widget = new Widget();
      widget.setFromJSON(new JSONObject(widgetData));
    }
    catch (Exception e)
    {
      Log.e("Default widget error", String.valueOf(e.getMessage()));
    }
    return widget;
  }

  /**
   * Same as the asset version but reads <path>/<type>/<ref> from the file system.
   */
  private Widget createWidgetFromLayoutType(Context context, WidgetLayout type, File path, String ref)
  {
    Widget widget = null;
    try
    {
      InputStream is = new BufferedInputStream(new FileInputStream(new File(path, type.toString() + "/" + ref)));

      String widgetData = IOUtils.toString(is).replaceAll("[\t\r\n]", "");
      is.close();
      
      widget = new Widget();
      widget.setFromJSON(new JSONObject(widgetData));
    }
    catch (Exception e)
    {
      Log.e("Default widget error", String.valueOf(e.getMessage()));
      widget = null;
    }
    return widget;
  }

  
  /**
   * With the test flag set, loads defaults.json from Recast/internal/templates on external storage
   * if that folder exists. Otherwise it falls back to the asset defaults.
   */
  public void reloadTemplates(Context context)
  {
    if (internalLayoutTest)
    {
      File dir = Environment.getExternalStorageDirectory();
      File assets = new File(dir, "Recast/internal/templates");
      if (assets.exists())
      {
        try
        {  
          // Load default widgets
          InputStream is = new BufferedInputStream(new FileInputStream(new File(assets, DEFAULT_WIDGET_SET)));
    
          String widgetData = IOUtils.toString(is).replaceAll("[\t\r\n]", "");
          is.close();
          
          JSONArray items = new JSONArray(widgetData);
          RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
          for (int i = 0; i < items.length(); i++)
          {
            Widget widget = null;
            JSONObject obj = items.getJSONObject(i);
  
            try
            {  
              // A failure on one entry, such as an unknown type or a missing key, is swallowed so
              // the remaining entries still load.
              widget = createWidgetFromLayoutType(context, WidgetLayout.fromString(obj.getString("type")), assets, obj.getString("ref"));
            }
            catch (Exception e)
            {
            }
            
            if (widget != null)
            {
              // An entry without "active" is stored as inactive.
              widget.setActive(obj.optBoolean("active", false));
              // A template with the same name keeps its existing id and has its row updated, so
              // repeated reloads overwrite rather than duplicate.
              Widget template = this.getTemplateWithName(widget.getTemplateName());
              if (template != null)
              {
                widget.setId(context, template.getId());
                db.updateWidgetTemplate(widget);
              }
              else
              {
                // The widget takes the current counter, which then advances and is saved before
                // the row is inserted.
                widget.setId(context, mLastId++);
                updateLastId(context);
                db.addWidgetTemplate(widget);
              }
              mWidgets.put(new Integer(widget.getId()), widget);
            }
          }
          db.close();
        }
        catch (Exception e)
        {
          Log.e("Default widget error", String.valueOf(e.getMessage()));
        }
      }
      else
      {
        createDefaultWidgetTemplates(context);
      }
    }
  }
  
  /**
   * Asset-based default set. It uses the same name-matching insert-or-update as the
   * external-storage path.
   */
  public void createDefaultWidgetTemplates(Context context)
  {
    try
    {
      // Load default widgets
      String assetPath = DEFAULT_LAYOUT_PATH + DEFAULT_WIDGET_SET;
      InputStream is = context.getAssets().open(assetPath);

      String widgetData = IOUtils.toString(is).replaceAll("[\t\r\n]", "");
      is.close();
      
      JSONArray items = new JSONArray(widgetData);
      RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
      for (int i = 0; i < items.length(); i++)
      {
        Widget widget = null;
        JSONObject obj = items.getJSONObject(i);

        try
        {  
          widget = createWidgetFromLayoutType(context, WidgetLayout.fromString(obj.getString("type")), obj.getString("ref"));
          // If no widget was built, this call throws; the empty catch leaves widget null, so the
          // entry is skipped.
          widget.setActive(obj.optBoolean("active", false));
        }
        catch (Exception e)
        {
        }
        
        if (widget != null)
        {
          Widget template = this.getTemplateWithName(widget.getTemplateName());
          if (template != null)
          {
            widget.setId(context, template.getId());
            db.updateWidgetTemplate(widget);
          }
          else
          {
            widget.setId(context, mLastId++);
            updateLastId(context);
            db.addWidgetTemplate(widget);
          }
          mWidgets.put(new Integer(widget.getId()), widget);
        }
      }
      db.close();
    }
    catch (Exception e)
    {
      Log.e("Default widget error", String.valueOf(e.getMessage()));
    }
  }

  /**
   * Builds widgets for display only: the database, the cache and the id counter are not touched.
   */
  public ArrayList<Widget> createDefaultWidgetsForDisplay(Context context)
  {
    ArrayList<Widget> widgets = new ArrayList<Widget>();
    try
    {
      // Load default widgets
      String assetPath = DEFAULT_LAYOUT_PATH + DEFAULT_WIDGET_SET;
      InputStream is = context.getAssets().open(assetPath);

      String widgetData = IOUtils.toString(is).replaceAll("[\t\r\n]", "");
      is.close();
      
      JSONArray items = new JSONArray(widgetData);
      for (int i = 0; i < items.length(); i++)
      {
        Widget widget = null;
        JSONObject obj = items.getJSONObject(i);

        try
        {  
          // Entries whose raw type string is "full" are left out of the display list.
          if (obj.getString("type").equals("full") == false)
            widget = createWidgetFromLayoutType(context, WidgetLayout.fromString(obj.getString("type")), obj.getString("ref"));
        }
        catch (Exception e)
        {
        }
          
        if (widget != null)
          widgets.add(widget);
      }
    }
    catch (Exception e)
    {
      Log.e("Default widget error", String.valueOf(e.getMessage()));
    }
    return widgets;
  }
  
  /**
   * An id of -1 marks a widget with no id yet, which gets a fresh one. Insert versus update is
   * decided by presence in the cache, not in the database.
   */
  public void addWidgetTemplate(Context context, Widget widget)
  {
    if (widget != null)
    {
      RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
      
      if (widget.getId() == -1)
      {
        widget.setId(context, mLastId++);
        updateLastId(context);
      }
      
      Integer id = new Integer(widget.getId());
      if (mWidgets.get(id) == null)
        db.addWidgetTemplate(widget);
      else
        db.updateWidgetTemplate(widget);
      mWidgets.put(id, widget);
      db.close();
    }
  }
  
  public Widget getWidgetTemplate(Integer id)
  {
    // An empty map and an unknown id both give null.
    return (mWidgets.size() > 0) ? mWidgets.get(id) : null;
  }

  /**
   * Linear scan in insertion order where the first name match wins; a null name returns null.
   */
  public Widget getTemplateWithName(String name)
  {
    if (name != null)
    {
      Iterator<Map.Entry<Integer, Widget>> iter = mWidgets.entrySet().iterator();
      while (iter.hasNext())
      {
        Map.Entry<Integer, Widget> pairs = iter.next();
        Widget widget = pairs.getValue();
        if (name.equals(widget.getTemplateName()))
          return widget;
      }
    }
    return null;
  }
  
  public void removeWidgetTemplate(Context context, int id)
  {
    // When the cache is empty, the database row is not removed either.
    if (mWidgets.size() > 0)
    {
      Integer wId = new Integer(id);
      mWidgets.remove(wId);
      
      RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
      db.removeWidgetTemplate(id);
      db.close();
    }
  }
  
  /**
   * Writes only to the database; the cached entry for that id is left as it is.
   */
  public void updateWidgetTemplate(Context context, Widget widget)
  {
    if (widget != null)
    {
      RecastDatabaseHelper db = RecastDatabaseHelper.getInstance(context);
      db.updateWidgetTemplate(widget);
      db.close();
    }
  }
  
  /**
   * Returns a new list, so adding to or removing from it does not change the cache, though the
   * widgets themselves are shared.
   */
  public ArrayList<Widget> getWidgetTemplates()
  {
    ArrayList<Widget> list = new ArrayList<Widget>();
    Iterator<Map.Entry<Integer, Widget>> iter = mWidgets.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry<Integer, Widget> pairs = iter.next();
      list.add(pairs.getValue());
    }
    return list;
  }
  
  public ArrayList<Widget> getWidgetTemplatesForLayout(WidgetLayout layout)
  {
    ArrayList<Widget> list = new ArrayList<Widget>();
    Iterator<Map.Entry<Integer, Widget>> iter = mWidgets.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry<Integer, Widget> pairs = iter.next();
      Widget widget = pairs.getValue();
      // The layout is compared with ==, by reference.
      if ((widget != null) && (widget.getLayout() == layout))
        list.add(widget);
    }
    return list;
  }
  
  private void updateLastId(Context context)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putInt("lastTemplateId", mLastId);
    // commit writes synchronously, so the new counter is stored before the caller goes on.
    edit.commit();
  }
}
