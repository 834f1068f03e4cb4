/*
 * Stores the app's widgets, widget templates, locations, unit settings, themes, icon sets, font
 * sets, colour sets and backgrounds in one SQLite file, each row holding an object serialised to
 * JSON text under a numeric or text key. One shared helper is handed out by getInstance, which
 * counts handles; close decrements that count and closes the connection only when it reaches zero,
 * so each getInstance call should be matched by exactly one close. Every load method reads a whole
 * table and rebuilds objects through loadFromJson. The insert, update and delete methods open the
 * writable database, log any exception and return -1 (insert) or 0 (update, delete) when they
 * fail. onCreate builds the full schema for a new file, and onUpgrade applies version steps to an
 * older one.
 */
package com.calvalor.recast.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.SvgBackground;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.UnitSettings;
import com.calvalor.recast.data.UtilitySet;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetStyle;
import com.calvalor.recast.support.Prefs;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Final, with a private constructor, so getInstance is the only way to obtain the helper.
 */
public final class WidgetDatabase extends SQLiteOpenHelper {
  /**
   * Created lazily on the first getInstance call and never cleared; close does not null it. A
   * later getWritableDatabase call on the same helper reopens the file.
   */
  private static WidgetDatabase instance = null;

  /**
   * Set to true only by onUpgrade when a file older than version 3 gains the backgroundthemes
   * table. It stays true for the rest of the process, so other code can tell that this step ran.
   */
  public static boolean backgroundThemesAdded = false;
  /**
   * Set to true only when onUpgrade drops the legacy fonts table, which happens for files at
   * version 3 or lower. Like backgroundThemesAdded, it is static and never reset.
   */
  public static boolean fontsTableDropped = false;

  /**
   * Holds the context from the first getInstance call weakly, so the long-lived singleton does not
   * keep that context alive; get() may return null once it has been collected.
   */
  protected final WeakReference contextRef;

  // Number of open getInstance() handles; the database is only closed when it drops to zero.
  protected Integer refCount = 0;

  /**
   * Every table stores serialised JSON in DATA. widgets and locations are keyed by the numeric ID
   * column, while the asset and theme tables use the text IDTEXT key. IF NOT EXISTS lets onUpgrade
   * run the same statement on a file where the table may already exist.
   */
  private static final String widgetsTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "widgets"
          + " ("
          + DatabaseColumn.ID.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ");";

  /**
   * Same layout as widgets plus a VISIBILITY column, which insertWidgetTemplate and
   * updateWidgetTemplate fill with 1 for visible and 0 for hidden.
   */
  private static final String widgetTemplatesTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "widgettemplates"
          + " ("
          + DatabaseColumn.ID.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ","
          + DatabaseColumn.VISIBILITY.getSqlDefinition()
          + ");";

  /**
   * Icon sets are keyed by the text id taken from IconSet.getId(). The same three-column shape is
   * used for utiliconsets, fontsets, backgrounds, backgroundthemes, themes and colorsets.
   */
  private static final String iconsetsTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "iconsets"
          + " ("
          + DatabaseColumn.IDTEXT.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ","
          + DatabaseColumn.VISIBILITY.getSqlDefinition()
          + ");";

  private static final String utilIconsetsTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "utiliconsets"
          + " ("
          + DatabaseColumn.IDTEXT.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ","
          + DatabaseColumn.VISIBILITY.getSqlDefinition()
          + ");";

  private static final String fontsetsTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "fontsets"
          + " ("
          + DatabaseColumn.IDTEXT.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ","
          + DatabaseColumn.VISIBILITY.getSqlDefinition()
          + ");";

  /**
   * In this class the backgrounds table is only read, by loadBackgrounds, and it can be emptied
   * through clearTable("backgrounds").
   */
  private static final String backgroundsTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "backgrounds"
          + " ("
          + DatabaseColumn.IDTEXT.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ","
          + DatabaseColumn.VISIBILITY.getSqlDefinition()
          + ");";

  /**
   * This table was added in schema version 3. onUpgrade creates it for older files, and onCreate
   * creates it for new ones.
   */
  private static final String backgroundThemesTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "backgroundthemes"
          + " ("
          + DatabaseColumn.IDTEXT.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ","
          + DatabaseColumn.VISIBILITY.getSqlDefinition()
          + ");";

  private static final String themesTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "themes"
          + " ("
          + DatabaseColumn.IDTEXT.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ","
          + DatabaseColumn.VISIBILITY.getSqlDefinition()
          + ");";

  private static final String colorsetsTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "colorsets"
          + " ("
          + DatabaseColumn.IDTEXT.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ","
          + DatabaseColumn.VISIBILITY.getSqlDefinition()
          + ");";

  /**
   * Locations are keyed numerically so that insertLocation can hand the generated key back to the
   * LocationInfo object.
   */
  private static final String locationsTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "locations"
          + " ("
          + DatabaseColumn.ID.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ");";

  /**
   * Unit settings are keyed by text and have no VISIBILITY column.
   */
  private static final String metricsTableSql =
      "CREATE TABLE IF NOT EXISTS "
          + "metrics"
          + " ("
          + DatabaseColumn.IDTEXT.getSqlDefinition()
          + ", "
          + DatabaseColumn.DATA.getSqlDefinition()
          + ");";

  /**
   * Opens data.db at schema version 5 with the default cursor factory. The library calls onCreate
   * when the file is new and onUpgrade(old, 5) when it holds an older version.
   */
  private WidgetDatabase(Context context) {
    super(context, "data.db", null, 5);
    contextRef = new WeakReference(context);
  }

  /**
   * Increments refCount on every call, including the first, so callers must call close once each.
   * For example, two callers each take a handle and refCount becomes 2; the first close drops it
   * to 1 and the connection stays open; the second close drops it to 0 and the connection is
   * closed.
   */
  public static WidgetDatabase getInstance(Context context) {
    if (instance == null) {
      Prefs.getPackageHash(context);

      instance = new WidgetDatabase(context);
      Log.i("Recast DB Helper", "Dbase Version=5 Asset Version=9");
    }

    // Locks on the instance itself, which is the same monitor that the synchronized close uses, so
    // increments and decrements do not interleave.
    synchronized (instance) {
      instance.refCount++;
      Log.i("Ref Count Instance: ", String.valueOf(instance.refCount));
      return instance;
    }
  }

  /**
   * Runs only when data.db does not exist yet, and creates all eleven tables at once. A fresh
   * install therefore goes straight to version 5 without running onUpgrade, which leaves both
   * static flags false.
   */
  @Override
  public final synchronized void onCreate(SQLiteDatabase db) {
    db.execSQL(WidgetDatabase.widgetsTableSql);
    db.execSQL(WidgetDatabase.widgetTemplatesTableSql);
    db.execSQL(WidgetDatabase.iconsetsTableSql);
    db.execSQL(WidgetDatabase.fontsetsTableSql);
    db.execSQL(WidgetDatabase.backgroundsTableSql);
    db.execSQL(WidgetDatabase.locationsTableSql);
    db.execSQL(WidgetDatabase.themesTableSql);
    db.execSQL(WidgetDatabase.metricsTableSql);
    db.execSQL(WidgetDatabase.utilIconsetsTableSql);
    db.execSQL(WidgetDatabase.colorsetsTableSql);
    db.execSQL(WidgetDatabase.backgroundThemesTableSql);
  }

  /**
   * The steps are cumulative: each one checks whether the upgrade range crosses its version. For
   * example, going from 2 to 5 skips the first step (oldVersion is not 1), creates
   * backgroundthemes (2 <= 2) and drops fonts (2 <= 3). Going from 4 to 5 changes nothing.
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // colorsets first appeared in version 2, so only a version-1 file needs it created here.
    if (oldVersion == 1 && newVersion >= 2) {
      db.execSQL(WidgetDatabase.colorsetsTableSql);
    }
    if (oldVersion <= 2 && newVersion >= 3) {
      WidgetDatabase.backgroundThemesAdded = true;
      db.execSQL(WidgetDatabase.backgroundThemesTableSql);
    }
    // The fonts table is never created by onCreate. IF EXISTS keeps the drop from failing on files
    // that do not have it.
    if (oldVersion <= 3 && newVersion >= 4) {
      db.execSQL("DROP TABLE IF EXISTS " + "fonts");
      WidgetDatabase.fontsTableDropped = true;
    }
  }

  /**
   * Clamping at zero means an extra close cannot push the count negative. When the count is
   * already 0, an extra close still reaches super.close. The inner block takes the same monitor as
   * the synchronized method, which is re-entrant, so it adds no further locking.
   */
  @Override
  public final synchronized void close() {
    synchronized (this) {
      refCount--;
      if (refCount < 0) refCount = 0;
      Log.i("Ref Count Dec: ", String.valueOf(refCount));
    }

    if (refCount == 0) {
      Log.i("Recast DB Helper", "Closing DB");
      super.close();
    }
  }

  /**
   * A location id of -1 leaves the ID column out of the insert so that SQLite supplies the key;
   * any other id is written as the explicit key. The returned row id, cast to int, is then stored
   * back on the object. If toJson throws, the id is left unchanged and -1 is returned.
   */
  public final long insertLocation(LocationInfo info) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();
      if (info.getLocId() != -1) values.put(DatabaseColumn.ID.toString(), info.getLocId());

      values.put(DatabaseColumn.DATA.toString(), info.toJson().toString());
      rowId = db.insert("locations", null, values);
      info.setLocId((int) rowId);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding location - " + e.getLocalizedMessage());
    }
    return rowId;
  }

  /**
   * Matches the row by concatenating the integer location id into the WHERE clause. Returns the
   * number of rows changed, which is 0 when no row has that id or when an exception is caught.
   */
  public final int updateLocation(LocationInfo info) {
    int result = 0;
    SQLiteDatabase db = getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), info.toJson().toString());
      String whereClause = DatabaseColumn.ID.toString() + " = " + info.getLocId();
      result = db.update("locations", values, whereClause, null);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed updating location - " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * whereClause starts as an empty string so the log message can include it even if the failure
   * happens before it is built.
   */
  public final int deleteLocation(int locationId) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      whereClause = DatabaseColumn.ID.toString() + " = " + locationId;
      result = db.delete("locations", whereClause, null);
    } catch (Exception e) {
      Log.e(
          "WidgetDB",
          "Failed deleting location from locations WHERE "
              + whereClause
              + ": "
              + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Passing a null WHERE clause to delete removes every row of the named table. The name is used
   * as given, so an unknown table makes the delete throw, and that error is logged here.
   */
  public final void clearTable(String tableName) {
    SQLiteDatabase db = getWritableDatabase();
    try {
      db.delete(tableName, null, null);
    } catch (Exception e) {
      Log.e(
          "WidgetDB", tableName + " Failed removing all entries - " + e.getLocalizedMessage());
    }
  }

  /**
   * The value in the ID column is applied with setLocId after loadFromJson, so the row key
   * replaces any id stored in the JSON. No ORDER BY is given, so row order is whatever SQLite
   * returns. If a row fails to parse, the locations read before it are still returned.
   */
  public final ArrayList loadLocations() {
    ArrayList locationList = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("locations", null, null, null, null, null, null);
      // On an empty result, moveToFirst returns false and isAfterLast is already true, so the loop
      // body never runs and an empty list is returned.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        LocationInfo info = new LocationInfo();
        JSONObject json =
            new JSONObject(cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString())));
        contextRef.get();
        info.loadFromJson(json);
        info.setLocId(cursor.getInt(cursor.getColumnIndex(DatabaseColumn.ID.toString())));
        locationList.add(info);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading locations - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return locationList;
  }

  /**
   * The row key comes from settings.getId(). Returns -1 if serialisation or the insert fails.
   */
  public final long insertMetric(UnitSettings settings) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.IDTEXT.toString(), settings.getId());
      values.put(DatabaseColumn.DATA.toString(), settings.toJson().toString());
      rowId = db.insert("metrics", null, values);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding metric setting - " + e.getLocalizedMessage());
    }
    return rowId;
  }

  /**
   * The key is passed as a bound ? argument rather than concatenated into the SQL. Returns 0 when
   * no metric row has that key.
   */
  public final int updateMetric(UnitSettings settings) {
    int result = 0;
    SQLiteDatabase db = getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), settings.toJson().toString());
      String whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result =
          db.update(
              "metrics", values, whereClause, new String[] {String.valueOf(settings.getId())});
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed updating metric setting - " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Sorted by the literal column name "id". Only loadFromJson fills each UnitSettings, so its id
   * comes from the stored JSON and not from the key column.
   */
  public final ArrayList loadMetrics() {
    ArrayList settings = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("metrics", null, null, null, null, null, "id");
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        UnitSettings setting = new UnitSettings();
        JSONObject json =
            new JSONObject(cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString())));
        setting.loadFromJson(json);
        settings.add(setting);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading metric setting - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return settings;
  }

  /**
   * WidgetStyle objects are stored in the themes table under their text id.
   */
  public final long insertTheme(WidgetStyle info) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.IDTEXT.toString(), info.getId());
      values.put(DatabaseColumn.DATA.toString(), info.toJson().toString());
      rowId = db.insert("themes", null, values);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding theme - " + e.getLocalizedMessage());
    }
    return rowId;
  }

  /**
   * Replaces only the JSON; the text key stays the same. Returns 0 when no theme has that id.
   */
  public final int updateTheme(WidgetStyle info) {
    int result = 0;
    SQLiteDatabase db = getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), info.toJson().toString());
      String whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result =
          db.update("themes", values, whereClause, new String[] {String.valueOf(info.getId())});
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed updating theme - " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Rebuilds each WidgetStyle from its JSON in "id" order; the key column is not read back.
   */
  public final ArrayList loadThemes() {
    ArrayList resources = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("themes", null, null, null, null, null, "id");
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        WidgetStyle resource = new WidgetStyle();
        JSONObject json =
            new JSONObject(cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString())));
        resource.loadFromJson(json);
        resources.add(resource);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading themes - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return resources;
  }

  /**
   * Returns the new row id, or -1 if serialising the icon set or inserting it fails.
   */
  public final long insertIconset(IconSet iconset) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.IDTEXT.toString(), iconset.getId());
      values.put(DatabaseColumn.DATA.toString(), iconset.toJson().toString());
      rowId = db.insert("iconsets", null, values);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding iconset - " + e.getLocalizedMessage());
    }
    return rowId;
  }

  /**
   * In this for loop the add sits in the update clause, so it runs after each body, once
   * moveToNext has been called, and it adds the set parsed in that pass. A row whose JSON fails to
   * parse ends the loop before its set is added.
   */
  public final ArrayList loadIconsets() {
    ArrayList iconsets = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("iconsets", null, null, null, null, null, null);
      cursor.moveToFirst();

      IconSet iconset;
      String jsonString;
      JSONObject json;
      for (iconset = null;
          !cursor.isAfterLast();
          iconsets.add(iconset) )
      {
        iconset = new IconSet();
        jsonString = cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString()));
        json = new JSONObject(jsonString);
        iconset.loadFromJson(json);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading iconsets - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return iconsets;
  }

  /**
   * whereClause is declared outside the try so the failure log can show it.
   */
  public final int updateIconset(IconSet set) {
    int result = 0;
    SQLiteDatabase db = getWritableDatabase();
    String whereClause = "";
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), set.toJson().toString());
      whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result =
          db.update("iconsets", values, whereClause, new String[] {String.valueOf(set.getId())});
    } catch (Exception e) {
      Log.e(
          "WidgetDB", "Failed updating iconsets WHERE " + whereClause + ": " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Deletes by text key and returns the number of rows removed, which is 0 when nothing matches.
   */
  public final int deleteIconset(String id) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result = db.delete("iconsets", whereClause, new String[] {String.valueOf(id)});
    } catch (Exception e) {
      Log.e(
          "WidgetDB", "Failed deleting from iconsets WHERE " + whereClause + ": " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Same pattern as loadIconsets, but it builds UtilitySet objects from the utiliconsets table
   * using a while loop.
   */
  public final ArrayList loadUtilIconsets() {
    ArrayList iconsets = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("utiliconsets", null, null, null, null, null, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        UtilitySet iconset = new UtilitySet();
        String jsonString =
            cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString()));
        JSONObject json = new JSONObject(jsonString);
        iconset.loadFromJson(json);
        iconsets.add(iconset);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading utilIconSet - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return iconsets;
  }

  /**
   * Stores a UtilitySet under its text id in utiliconsets.
   */
  public final long insertUtilIconset(UtilitySet set) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.IDTEXT.toString(), set.getId());
      values.put(DatabaseColumn.DATA.toString(), set.toJson().toString());
      rowId = db.insert("utiliconsets", null, values);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding utilIconSet - " + e.getLocalizedMessage());
    }
    return rowId;
  }

  /**
   * Rewrites the JSON of the utility set whose key equals set.getId().
   */
  public final int updateUtilIconset(UtilitySet set) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), set.toJson().toString());
      whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result =
          db.update(
              "utiliconsets", values, whereClause, new String[] {String.valueOf(set.getId())});
    } catch (Exception e) {
      Log.e(
          "WidgetDB", "Failed updating utilIconSet utiliconsets WHERE " + whereClause + ": " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Removes the utility set with the given key and returns how many rows were deleted.
   */
  public final int deleteUtilIconset(String id) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result = db.delete("utiliconsets", whereClause, new String[] {String.valueOf(id)});
    } catch (Exception e) {
      Log.e(
          "WidgetDB", "Failed deleting from utiliconsets WHERE " + whereClause + ": " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Widgets come back in "id" order. Each widget's id is whatever loadFromJson restores, because
   * the ID column is not read.
   */
  public final ArrayList loadWidgets() {
    ArrayList widgets = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("widgets", null, null, null, null, null, "id");
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String jsonString =
            cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString()));
        Widget widget = new Widget();
        widget.loadFromJson(new JSONObject(jsonString));
        widgets.add(widget);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading widgets - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return widgets;
  }

  /**
   * A negative widget id lets SQLite assign the key, which is then written back with setId. A zero
   * or positive id is stored as the explicit key and left as it is. For example, an id of -1 with
   * an insert returning 7 gives setId(7). toJson runs before setId, so the stored JSON holds the
   * id the widget had on entry; only a later updateWidget writes the assigned id into the JSON.
   */
  public final long insertWidget(Widget widget) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();
      if (widget.getId() >= 0) {
        values.put(DatabaseColumn.ID.toString(), widget.getId());
      }

      values.put(DatabaseColumn.DATA.toString(), widget.toJson().toString());
      rowId = db.insert("widgets", null, values);
      if (widget.getId() < 0) {
        contextRef.get();
        widget.setId((int) rowId);
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding widget - " + e.getLocalizedMessage());
    }
    return rowId;
  }

  /**
   * Matches on the widget's current integer id and rewrites only its JSON. Returns 0 when no row
   * carries that id.
   */
  public final int updateWidget(Widget widget) {
    int result = 0;
    SQLiteDatabase db = getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), widget.toJson().toString());
      String whereClause = DatabaseColumn.ID.toString() + " = " + widget.getId();
      result = db.update("widgets", values, whereClause, null);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed updating widget - " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Deletes the single widget row keyed by widgetId and returns the count removed.
   */
  public final int deleteWidget(int widgetId) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      whereClause = DatabaseColumn.ID.toString() + " = " + widgetId;
      result = db.delete("widgets", whereClause, null);
    } catch (Exception e) {
      Log.e(
          "WidgetDB",
          "Failed deleting from widgets WHERE " + whereClause + ": " + e.getLocalizedMessage());
    }

    return result;
  }

  /**
   * Templates are rebuilt as Widget objects in "id" order. The VISIBILITY column is not read, so
   * visibility comes only from the JSON.
   */
  public final ArrayList loadWidgetTemplates() {
    ArrayList templates = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("widgettemplates", null, null, null, null, null, "id");
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String jsonString =
            cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString()));
        Widget template = new Widget();
        template.loadFromJson(new JSONObject(jsonString));
        templates.add(template);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading widget templates - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return templates;
  }

  /**
   * Uses the same key rule as insertWidget (a negative id means SQLite assigns it) and also
   * records isVisible() as 1 or 0 in the VISIBILITY column.
   */
  public final long insertWidgetTemplate(Widget widget) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();
      if (widget.getId() >= 0) {
        values.put(DatabaseColumn.ID.toString(), widget.getId());
      }

      values.put(DatabaseColumn.DATA.toString(), widget.toJson().toString());
      values.put(DatabaseColumn.VISIBILITY.toString(), widget.isVisible() ? 1 : 0);
      rowId = db.insert("widgettemplates", null, values);
      if (widget.getId() < 0) {
        contextRef.get();
        widget.setId((int) rowId);
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding widget template- " + e.getLocalizedMessage());
    }

    return rowId;
  }

  /**
   * Keeps the VISIBILITY column in step with the JSON by writing both on every update.
   */
  public final int updateWidgetTemplate(Widget widget) {
    int result = 0;
    SQLiteDatabase db = getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), widget.toJson().toString());
      values.put(DatabaseColumn.VISIBILITY.toString(), widget.isVisible() ? 1 : 0);
      String whereClause = DatabaseColumn.ID.toString() + " = " + widget.getId();
      result = db.update("widgettemplates", values, whereClause, null);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed updating widget template - " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Removes the template with the given numeric key and returns the count removed.
   */
  public final int deleteWidgetTemplate(int widgetId) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      whereClause =
          DatabaseColumn.ID.toString() + " = " + widgetId;
      result = db.delete("widgettemplates", whereClause, null);
    } catch (Exception e) {
      Log.e(
          "WidgetDB",
          "Failed deleting widget template from widgettemplates WHERE "
              + whereClause
              + ": "
              + e.getLocalizedMessage());
    }

    return result;
  }

  /**
   * Uses the same for-loop pattern as loadIconsets. A background is added only after its JSON has
   * parsed.
   */
  public final ArrayList loadBackgrounds() {
    ArrayList assets = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("backgrounds", null, null, null, null, null, null);
      cursor.moveToFirst();
      SvgBackground bg;
      for (bg = null; !cursor.isAfterLast(); assets.add(bg) ) {
        bg = new SvgBackground();
        String jsonString =
            cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString()));
        JSONObject json = new JSONObject(jsonString);
        bg.loadFromJson(json);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading backgrounds - " + e.getLocalizedMessage());
    }

    if (cursor != null) cursor.close();
    return assets;
  }

  /**
   * Theme objects go into backgroundthemes under their text id. No VISIBILITY value is written
   * here.
   */
  public final long insertBackgroundTheme(Theme theme) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();

      values.put(DatabaseColumn.IDTEXT.toString(), theme.getId());
      String jsonString = theme.toJson().toString();
      values.put(DatabaseColumn.DATA.toString(), jsonString);
      rowId = db.insert("backgroundthemes", null, values);

    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding background - " + e.getLocalizedMessage());
    }

    return rowId;
  }

  /**
   * Rewrites the JSON of the background theme whose key matches theme.getId(). Returns 0 when
   * there is no such row.
   */
  public final int updateBackgroundTheme(Theme theme) {
    int result = 0;
    SQLiteDatabase db = getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), theme.toJson().toString());
      String whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result =
          db.update(
              "backgroundthemes", values, whereClause, new String[] {String.valueOf(theme.getId())});
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed updating background - " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Deletes the background theme with the given text key and returns the count removed.
   */
  public final int deleteBackgroundTheme(String id) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result = db.delete("backgroundthemes", whereClause, new String[] {String.valueOf(id)});
    } catch (Exception e) {
      Log.e(
          "WidgetDB", "Failed deleting background theme " + whereClause + " : " + e.getLocalizedMessage());
    }

    return result;
  }

  /**
   * Themes are added after each row's JSON has parsed, with no ORDER BY given.
   */
  public final ArrayList loadBackgroundThemes() {
    ArrayList backgroundThemes = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("backgroundthemes", null, null, null, null, null, null);
      cursor.moveToFirst();
      Theme theme;
      for (theme = null; !cursor.isAfterLast(); backgroundThemes.add(theme) ) {
        theme = new Theme();
        String jsonString =
            cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString()));
        JSONObject json = new JSONObject(jsonString);
        theme.loadFromJson(json);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading background themes - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return backgroundThemes;
  }

  /**
   * Returns the new row id, or -1 on failure.
   */
  public final long insertColorset(ColorSet colorset) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();

      values.put(DatabaseColumn.IDTEXT.toString(), colorset.getId());
      values.put(DatabaseColumn.DATA.toString(), colorset.toJson().toString());
      rowId = db.insert("colorsets", null, values);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding theme - " + e.getLocalizedMessage());
    }
    return rowId;
  }

  /**
   * Replaces the JSON of the colour set whose key equals set.getId().
   */
  public final int updateColorset(ColorSet set) {
    int result = 0;
    SQLiteDatabase db = getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), set.toJson().toString());
      String whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result =
          db.update("colorsets", values, whereClause, new String[] {String.valueOf(set.getId())});
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed updating colorset - " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Deletes by text key and returns 0 when no colour set matches.
   */
  public final int deleteColorset(String id) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result = db.delete("colorsets", whereClause, new String[] {String.valueOf(id)});
    } catch (Exception e) {
      Log.e(
          "WidgetDB", "Failed deleting colorset from colorsets WHERE " + whereClause + ": " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Colour sets come back in "id" order, each rebuilt only from its JSON.
   */
  public final ArrayList loadColorsets() {
    ArrayList colorsets = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("colorsets", null, null, null, null, null, "id");
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        ColorSet colorset = new ColorSet();
        JSONObject json =
            new JSONObject(cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString())));
        colorset.loadFromJson(json);
        colorsets.add(colorset);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading themes - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return colorsets;
  }

  /**
   * Serialises the font set and stores it under its text id in fontsets.
   */
  public final long insertFontset(FontSet set) {
    SQLiteDatabase db = getWritableDatabase();
    long rowId = -1;
    try {
      ContentValues values = new ContentValues();

      values.put(DatabaseColumn.IDTEXT.toString(), set.getId());
      String jsonString = set.toJson().toString();
      values.put(DatabaseColumn.DATA.toString(), jsonString);
      rowId = db.insert("fontsets", null, values);
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed adding fontsets - " + e.getLocalizedMessage());
    }

    return rowId;
  }

  /**
   * Rewrites the JSON of the font set with a matching key. Returns 0 if there is none or if an
   * exception is caught.
   */
  public final int updateFontset(FontSet set) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      ContentValues values = new ContentValues();
      values.put(DatabaseColumn.DATA.toString(), set.toJson().toString());
      whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result =
          db.update("fontsets", values, whereClause, new String[] {String.valueOf(set.getId())});
    } catch (Exception e) {

      Log.e(
          "WidgetDB", "Failed updating fontsetsfontsets WHERE " + whereClause + ": " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Removes the font set with the given key and returns the number of rows deleted.
   */
  public final int deleteFontset(String id) {
    int result = 0;
    String whereClause = "";
    SQLiteDatabase db = getWritableDatabase();
    try {
      whereClause = DatabaseColumn.IDTEXT.toString() + " = ?";
      result = db.delete("fontsets", whereClause, new String[] {String.valueOf(id)});
    } catch (Exception e) {
      Log.e(
          "WidgetDB", "Failed deleting colorset from fontsets WHERE " + whereClause + ": " + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * "id asc" states the ascending sort explicitly, which gives the same order as the plain "id"
   * used by the other loaders.
   */
  public final ArrayList loadFontsets() {
    ArrayList fontsets = new ArrayList();
    SQLiteDatabase db = getWritableDatabase();
    Cursor cursor = null;
    try {
      cursor = db.query("fontsets", null, null, null, null, null, "id asc");
      cursor.moveToFirst();

      FontSet set;
      for (set = null; !cursor.isAfterLast(); fontsets.add(set) ) {
        set = new FontSet();
        String jsonString =
            cursor.getString(cursor.getColumnIndex(DatabaseColumn.DATA.toString()));
        JSONObject json = new JSONObject(jsonString);
        set.loadFromJson(json);
        cursor.moveToNext();
      }
    } catch (Exception e) {
      Log.e("WidgetDB", "Failed loading fontsets - " + e.getLocalizedMessage());
    }
    if (cursor != null) cursor.close();
    return fontsets;
  }

  /**
   * Empties fontsets with a raw DELETE. Unlike clearTable, any exception is caught and dropped
   * without a log entry, so nothing reports a failure to the caller.
   */
  public final void clearFontsets() {
    SQLiteDatabase db = getWritableDatabase();
    try {
      db.execSQL("DELETE FROM fontsets");
    } catch (Exception e) {
    }
  }
}
