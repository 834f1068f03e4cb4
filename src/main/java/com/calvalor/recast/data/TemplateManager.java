/*
 * Keeps one shared in-memory cache of Widget templates keyed by integer id, mirrored in
 * WidgetDatabase, with the next free id kept in default SharedPreferences. getInstance fills the
 * cache from the database the first time and raises the stored id counter above every id already
 * in use. saveTemplate and deleteTemplate change the cache and the database together. The two
 * default loaders read a defaults.json array, either from assets or from the external-storage
 * folder. Each entry is matched to a cached template by name, so it keeps its id and is updated,
 * or else it gets a new id and is inserted.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvalor.recast.database.WidgetDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class TemplateManager
{

  /**
   * Created on first use by getInstance; every later call returns this same object.
   */
  private static TemplateManager instance = null;
  /**
   * Next id to give a new template. It is persisted under "lastTemplateId" and kept above the
   * highest id loaded from the database.
   */
  private static int lastTemplateId = 1;
  /**
   * Gate for loadExternalDefaults; while it is false that method does nothing.
   */
  public static boolean externalDefaultsEnabled = false;

  /**
   * Integer id to Widget. The LinkedHashMap keeps insertion order, so findByName and getTemplates
   * walk templates in the order their ids were first added.
   */
  private LinkedHashMap templatesById = null;

  public TemplateManager()
  {
    templatesById = new LinkedHashMap();
  }


//------------------------------------------------------------------------------------------------
  public static Widget loadDefaultTemplate(Context context, WidgetLayout layoutType)
  {
    // Uses "layout.json" as the file name inside the layout's asset folder.
    return TemplateManager.loadDefaultTemplate(context, layoutType, "layout.json");
  }

  public static Widget loadDefaultTemplate(Context context,
                                           WidgetLayout layoutType,
                                           String path)
  {
    // The layout's toString value names the asset subfolder, giving templates/<layout>/<path>.
    String templateId = layoutType.toString();
    InputStream defaultTemplateStream;
    String defaultTemplateString;
    Widget t = null;

    try
    {
      defaultTemplateStream = context.getAssets().open("templates/" + templateId + "/" + path);
      defaultTemplateString = org.apache.commons.io.IOUtils.toString(defaultTemplateStream);
      // Tabs, carriage returns and newlines are removed before parsing, including any inside JSON
      // string values.
      defaultTemplateString = defaultTemplateString.replaceAll("[\t\r\n]", "");
      defaultTemplateStream.close();

      t = new Widget();
      JSONObject templateJson = new JSONObject(defaultTemplateString);
      t.loadFromJson(templateJson);
    }
    catch (Exception exception)
    {
      // A failure while opening or reading returns null. A failure after the Widget is created at
      // the line above the parse returns that unfilled Widget, not null.
      Log.e("Default widget error", String.valueOf(exception.getMessage()));
    }

    return t;
  }
  public static Widget loadTemplateFromAssets(Context context,
                                              WidgetLayout layoutType,
                                              String path)
  {
    // Same as loadDefaultTemplate, under a name that states the source.
    return TemplateManager.loadDefaultTemplate(context, layoutType, path);
  }

  private static Widget loadTemplateFromFile(WidgetLayout layoutType, File baseDir, String path)
  {
    Widget t = null;
    try
    {
      // Resolves baseDir/<layout>/<path>. For example, baseDir .../templates, with a layout and
      // "a.json", reads .../templates/<layout>/a.json.
      File templateDir = new File(baseDir, layoutType.toString() + "/" + path);
      InputStream defaultTemplateStream = new BufferedInputStream(new FileInputStream(templateDir));
      String defaultTemplateString = org.apache.commons.io.IOUtils.toString(defaultTemplateStream);
      defaultTemplateString = defaultTemplateString.replaceAll("[\t\r\n]", "");
      defaultTemplateStream.close();

      JSONObject templateJson = new JSONObject(defaultTemplateString);
      t = new Widget();
      t.loadFromJson(templateJson);
    }
    catch (Exception exception)
    {
      Log.e("Default widget error", String.valueOf(exception.getMessage()));
      // Unlike the asset loader, any failure here yields null.
      t = null;
    }

    return t;
  }

//------------------------------------------------------------------------------------------------
  public static synchronized TemplateManager getInstance(Context context)
  {
    // Synchronized, so the first load from the database and the id setup happen only once, even
    // with concurrent callers.
    if (TemplateManager.instance == null)
    {
      TemplateManager.instance = new TemplateManager();

      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      ArrayList templates = wd.loadWidgetTemplates();
      wd.close();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Worked example: a stored value of 3 with database ids 1 and 5 gives maxId 5. Since 3 <= 5,
      // the counter becomes 6 and is saved. A stored value of 8 stays 8.
      TemplateManager.lastTemplateId = prefs.getInt("lastTemplateId", 1);
      int maxId = 0;
      for (int i = 0; i < templates.size(); i++)
        maxId = Math.max(maxId, ((Widget) templates.get(i)).getId());
      if (TemplateManager.lastTemplateId <= maxId )
      {
        TemplateManager.lastTemplateId = maxId + 1;
        TemplateManager.saveLastTemplateId(context);
      }
      for (int i = 0; i < templates.size(); i++)
      {
        Widget template = (Widget) templates.get(i);
        TemplateManager.instance.templatesById.put(new Integer(template.getId()), template);
      }
    }
    return TemplateManager.instance;
  }

//------------------------------------------------------------------------------------------------
  private static void saveLastTemplateId(Context context)
  {
    // commit writes the value to storage synchronously before returning.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putInt("lastTemplateId", TemplateManager.lastTemplateId);
    ed.commit();
  }

//------------------------------------------------------------------------------------------------
  public final Widget findByName(String widgetName)
  {
    // A null name, or a name that no template has, yields null. Otherwise the first match in map
    // order is returned.
    if ( widgetName != null )
    {
      Set<Map.Entry<Integer, Widget>> entrySet = templatesById.entrySet();
      Iterator<Map.Entry<Integer, Widget>> iter = entrySet.iterator();
      while (iter.hasNext())
      {
        Widget widget = iter.next().getValue();
        if (widgetName.equals(widget.getTemplateName()))
          return widget;
      }
    }

    return null;
  }

//------------------------------------------------------------------------------------------------
  public final ArrayList getTemplates()
  {
    // Builds a new list on each call, so adding to it or removing from it leaves the cache
    // unchanged. The Widget objects themselves are shared.
    ArrayList ts = new ArrayList();
    Set<Map.Entry<Integer, Widget>> set = templatesById.entrySet();
    Iterator<Map.Entry<Integer, Widget>> iter = set.iterator();
    while (iter.hasNext())
    {
      Widget e = iter.next().getValue();
      ts.add(e);
    }
    return ts;
  }
  public final ArrayList getTemplatesByType(WidgetLayout group)
  {
    ArrayList ts = new ArrayList();
    Set<Map.Entry<Integer, Widget>> set = templatesById.entrySet();
    Iterator<Map.Entry<Integer, Widget>> iter = set.iterator();
    while (iter.hasNext())
    {
      Widget e = iter.next().getValue();
      // Null entries are skipped, and layouts are compared by identity (==).
      if (e != null && e.getLayout() == group)
        ts.add(e);
    }
    return ts;
  }
//------------------------------------------------------------------------------------------------
  public final void deleteTemplate(Context context, int id)
  {
    // When the cache is empty, neither the cache nor the database is touched.
    if (templatesById.size() > 0)
    {
      Integer key = new Integer(id);
      templatesById.remove(key);
      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      wd.deleteWidgetTemplate(id);
      wd.close();
    }
  }

//------------------------------------------------------------------------------------------------
  public final void saveTemplate(Context context, Widget t)
  {
    if (t != null)
    {
      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      // An id of -1 marks a template never saved. It takes the current counter and the counter is
      // advanced and persisted. For example, a counter of 6 gives the template id 6 and leaves the
      // counter at 7.
      if (t.getId() == -1)
      {
        t.setId(TemplateManager.lastTemplateId++);
        TemplateManager.saveLastTemplateId(context);
      }
      Integer key = new Integer(t.getId());
      // Presence in the cache, not in the database, decides between insert and update.
      if (templatesById.get(key) == null)
        wd.insertWidgetTemplate(t);
      else
        wd.updateWidgetTemplate(t);
      // Put after the id is settled, so a new template is cached under its assigned id.
      templatesById.put(key, t);
      wd.close();
    }
  }

//------------------------------------------------------------------------------------------------
  public final void loadExternalDefaults(Context context)
  {
    if ( TemplateManager.externalDefaultsEnabled )
    {
      Widget defaultTemplate = null;
      InputStream defaultTemplateStream;
      String defaultTemplateString;

      File root = Environment.getExternalStorageDirectory();
      File extDir = new File(root, "Recast/internal/templates");
      // With no external templates folder, the asset defaults are loaded instead.
      if (!extDir.exists() )
      {
        loadAssetDefaults(context);
        return;
      }

      try
      {
        // defaults.json must be a JSON array of objects, each with "type", "ref" and "active".
        defaultTemplateStream = new BufferedInputStream(new FileInputStream(new File(extDir, "defaults.json")));
        defaultTemplateString = org.apache.commons.io.IOUtils.toString(defaultTemplateStream);
        defaultTemplateString = defaultTemplateString.replaceAll("[\t\r\n]", "");
        defaultTemplateStream.close();

        org.json.JSONArray templateArray = new org.json.JSONArray(defaultTemplateString);
        WidgetDatabase wd = WidgetDatabase.getInstance(context);
        for (int i = 0; i < templateArray.length(); i++)
        {
          JSONObject currentTemplate = templateArray.getJSONObject(i);
          defaultTemplate = null;
          try
          {
            String templateTypeString = currentTemplate.getString("type");
            WidgetLayout templateType = WidgetLayout.fromString(templateTypeString);
            String refString = currentTemplate.getString("ref");
            // Reads extDir/<layout>/<ref> through loadTemplateFromFile, which returns null on
            // failure.
            defaultTemplate = loadTemplateFromFile(templateType, extDir, refString);
          }
          catch (Exception exception) { }

          if (defaultTemplate != null)
          {
            // This read is outside the inner try, so an entry without "active" throws to the outer
            // catch, which stops the remaining entries.
            defaultTemplate.setActive(currentTemplate.getBoolean("active"));

            // Matching by template name means a reload reuses the existing id and updates that row
            // instead of adding a duplicate.
            Widget existingWidget = findByName(defaultTemplate.getTemplateName());
            if ( existingWidget != null )
            {
              defaultTemplate.setId(existingWidget.getId());
              wd.updateWidgetTemplate(defaultTemplate);
            }
            else
            {
              // must be a new template, so insert it into database
              defaultTemplate.setId(TemplateManager.lastTemplateId++);
              TemplateManager.saveLastTemplateId(context);
              wd.insertWidgetTemplate(defaultTemplate);
            }
            Integer key = new Integer(defaultTemplate.getId());
            // For an existing template this replaces the cached object under the same key.
            templatesById.put(key, defaultTemplate);
          }

        }
        wd.close();
      }
      catch (Exception exception)
      {
        Log.e("Default widget error", String.valueOf(exception.getMessage()));
      }
    }
  }
//------------------------------------------------------------------------------------------------
  public final void loadAssetDefaults(Context context)
  {
    Widget defaultTemplate = null;
    InputStream defaultTemplateStream;
    String defaultTemplateString;

    try
    {
      // Same merge as loadExternalDefaults, but reads templates/defaults.json and each entry's
      // file from assets.
      defaultTemplateStream = context.getAssets().open("templates/defaults.json");
      defaultTemplateString = org.apache.commons.io.IOUtils.toString(defaultTemplateStream);
      defaultTemplateString = defaultTemplateString.replaceAll("[\t\r\n]", "");
      defaultTemplateStream.close();

      org.json.JSONArray templateArray = new org.json.JSONArray(defaultTemplateString);
      WidgetDatabase wd = WidgetDatabase.getInstance(context);
      for (int i = 0; i < templateArray.length(); i++)
      {
        JSONObject currentTemplate = templateArray.getJSONObject(i);
        defaultTemplate = null;
        try
        {
          String templateTypeString = currentTemplate.getString("type");
          WidgetLayout templateType = WidgetLayout.fromString(templateTypeString);
          String refString = currentTemplate.getString("ref");
          // A null result makes the next line throw NullPointerException, which the empty catch
          // absorbs, so the entry is skipped.
          defaultTemplate = loadDefaultTemplate(context, templateType, refString);
          // defaultTemplate is assigned before "active" is read, so an entry without "active" is
          // still stored, with whatever active state loadFromJson left.
          defaultTemplate.setActive(currentTemplate.getBoolean("active"));
        }
        catch (Exception exception) { }

        if (defaultTemplate != null)
        {
          // Found by name, as in loadExternalDefaults, so the id and database row are reused.
          Widget existingWidget = findByName(defaultTemplate.getTemplateName());
          if ( existingWidget != null )
          {
            defaultTemplate.setId(existingWidget.getId());
            wd.updateWidgetTemplate(defaultTemplate);
          }
          else
          {
            // must be a new template, so insert it into database
            defaultTemplate.setId(TemplateManager.lastTemplateId++);
            TemplateManager.saveLastTemplateId(context);
            wd.insertWidgetTemplate(defaultTemplate);
          }
          Integer key = new Integer(defaultTemplate.getId());
          templatesById.put(key, defaultTemplate);
        }

      }
      wd.close();
    }
    catch (Exception exception)
    {
      Log.e("Default widget error", String.valueOf(exception.getMessage()));
    }
  }

}
