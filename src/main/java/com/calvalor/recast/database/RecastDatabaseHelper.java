/*
 * Stores the app's widgets, widget templates, icon sets, fonts, backgrounds, weather locations,
 * themes, color sets and metric settings in one SQLite database, each table keyed by an id with
 * the object serialized as JSON text in a data column. One shared helper instance is handed out
 * through getInstance, which counts references so that close only shuts the database once every
 * holder has released it. Each kind of object has load, add, update and (mostly) remove methods
 * that all follow the same pattern: open the writable database, run one statement, and catch any
 * exception so failures show up as a log entry plus a default return value. Loading builds each
 * object by calling its setFromJSON with the parsed data column, and saving stores whatever its
 * toJSON produces.
 */
package com.calvalor.recast.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calvalor.recast.data.Background;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.Font;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.Location;
import com.calvalor.recast.data.MetricSetting;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.UtilityIconSet;
import com.calvalor.recast.data.WeatherIconSet;
import com.calvalor.recast.data.Widget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A single instance is shared through the static mInstance, and each table's CREATE statement is
 * assembled at class-load time from the StdCol column specs.
 */
public class RecastDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper, so raising it makes onUpgrade run with the stored version as
     * oldVersion on the next open.
     */
    public static final int DATABASE_VERSION = 2;
    /**
     * Within this class this value is only written to the log when the instance is first created.
     */
    public static final int ASSET_VERSION = 7;
    public static final int ONLINEASSET_VERSION = 3;
    public static final String INTVER = "1.0.4";
    public static final String WIDGETTEMPLATE_TABLE_NAME = "widgettemplates";
    public static final String COLORSETS_TABLE_NAME = "colorsets";
    public static final String METRICS_TABLE_NAME = "metrics";
    public static final String THEMES_TABLE_NAME = "themes";
    private static final String WIDGET_TABLE_NAME = "widgets";
    private static final String DB_NAME = "data.db";
    private static final String ICONSET_TABLE_NAME = "iconsets";
    private static final String UTILICONSET_TABLE_NAME = "utiliconsets";
    private static final String FONTSET_TABLE_NAME = "fontsets";
    private static final String FONT_TABLE_NAME = "fonts";
    private static final String BACKGROUND_TABLE_NAME = "backgrounds";
    private static final String LOCATIONS_TABLE_NAME = "locations";
    private static final String TAG = "WidgetDB";
    /**
     * Created lazily by getInstance and never cleared, so every caller after the first shares the
     * same helper and the same reference count.
     */
    private static RecastDatabaseHelper mInstance = null;
    /**
     * Builds "CREATE TABLE IF NOT EXISTS widgets (id INTEGER PRIMARY KEY, data BLOB);", where the
     * integer key is SQLite's row id, so inserts without an id get the next free number.
     */
    private static final String WIDGET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            WIDGET_TABLE_NAME + " (" + StdCol.ID.getSpec() + ", " + StdCol.DATA.getSpec() + ");";
    /**
     * Same integer key as widgets plus an integer visibility column that addWidgetTemplate and
     * updateWidgetTemplate fill with 1 or 0.
     */
    private static final String WIDGETTEMPLATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            WIDGETTEMPLATE_TABLE_NAME + " (" + StdCol.ID.getSpec() + ", " + StdCol.DATA.getSpec() +
            "," + StdCol.VISIBILITY.getSpec() + ");";
    /**
     * Uses the text key, so rows are looked up by the object's string id and a second insert with
     * the same id is rejected by the primary key.
     */
    private static final String ICONSET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            ICONSET_TABLE_NAME + " (" + StdCol.IDTEXT.getSpec() + ", " + StdCol.DATA.getSpec() +
            "," + StdCol.VISIBILITY.getSpec() + ");";
    private static final String UTILICONSET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            UTILICONSET_TABLE_NAME + " (" + StdCol.IDTEXT.getSpec() + ", " + StdCol.DATA.getSpec() +
            "," + StdCol.VISIBILITY.getSpec() + ");";
    private static final String FONTSET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            FONTSET_TABLE_NAME + " (" + StdCol.IDTEXT.getSpec() + ", " + StdCol.DATA.getSpec() +
            "," + StdCol.VISIBILITY.getSpec() + ");";
    private static final String FONT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            FONT_TABLE_NAME + " (" + StdCol.IDTEXT.getSpec() + ", " + StdCol.DATA.getSpec() +
            "," + StdCol.VISIBILITY.getSpec() + ");";
    private static final String BACKGROUND_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            BACKGROUND_TABLE_NAME + " (" + StdCol.IDTEXT.getSpec() + ", " + StdCol.DATA.getSpec() +
            "," + StdCol.VISIBILITY.getSpec() + ");";
    private static final String THEME_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            THEMES_TABLE_NAME + " (" + StdCol.IDTEXT.getSpec() + ", " + StdCol.DATA.getSpec() +
            "," + StdCol.VISIBILITY.getSpec() + ");";
    private static final String COLORSET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            COLORSETS_TABLE_NAME + " (" + StdCol.IDTEXT.getSpec() + ", " + StdCol.DATA.getSpec() +
            "," + StdCol.VISIBILITY.getSpec() + ");";
    /**
     * Integer key like widgets, so location ids can be assigned by the database and are read back
     * into each Location when loading.
     */
    private static final String LOCATIONS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            LOCATIONS_TABLE_NAME + " (" + StdCol.ID.getSpec() + ", " + StdCol.DATA.getSpec() + ");";
    /**
     * Text key and data only; unlike most text-keyed tables there is no visibility column.
     */
    private static final String METRICS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            METRICS_TABLE_NAME + " (" + StdCol.IDTEXT.getSpec() + ", " + StdCol.DATA.getSpec() + ");";
    /**
     * Held weakly so the singleton does not keep the context alive; get() may return null once
     * that context has been collected, and that value is passed on to Widget.setId and
     * Location.setFromJSON.
     */
    protected final WeakReference<Context> mContext;
    /**
     * Number of outstanding getInstance calls not yet matched by close; changed only under the
     * instance lock in incrementRef and decrementRef.
     */
    protected Integer mRefCount = 0;

    /**
     * Private so instances come only from getInstance; the database file is opened lazily by
     * SQLiteOpenHelper on the first getWritableDatabase call, not here.
     */
    private RecastDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = new WeakReference<Context>(context);
    }

    /**
     * The context from the first call is the one stored; later calls reuse the existing instance
     * and ignore their context argument.
     */
    public static RecastDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RecastDatabaseHelper(context);
            Log.i("Recast DB Helper", "Dbase Version=" + String.valueOf(DATABASE_VERSION) +
                    " Asset Version=" + String.valueOf(ASSET_VERSION));
        }
        // Runs on every call, including the first, so each caller must call close once to give its
        // reference back.
        mInstance.incrementRef();
        return mInstance;
    }

    /**
     * Decrements the count and closes the underlying database only when it reaches zero; for
     * example two getInstance calls followed by one close leave the count at 1 and the database
     * open. Because the count never goes below zero, extra close calls keep calling super.close.
     */
    @Override
    public synchronized void close() {
        decrementRef();
        // Later calls to getWritableDatabase reopen the database, so a closed helper can still be
        // used by code that kept a reference.
        if (mRefCount == 0) {
            Log.i("Recast DB Helper", "Closing DB");
            super.close();
        }
    }

    /**
     * Called by SQLiteOpenHelper only when the database file has no tables yet; IF NOT EXISTS in
     * each statement keeps a repeated call from failing.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        db.execSQL(WIDGET_TABLE_CREATE);
        db.execSQL(WIDGETTEMPLATE_TABLE_CREATE);
        db.execSQL(ICONSET_TABLE_CREATE);
        db.execSQL(FONTSET_TABLE_CREATE);
        db.execSQL(FONT_TABLE_CREATE);
        db.execSQL(BACKGROUND_TABLE_CREATE);
        db.execSQL(LOCATIONS_TABLE_CREATE);
        db.execSQL(THEME_TABLE_CREATE);
        db.execSQL(METRICS_TABLE_CREATE);
        db.execSQL(UTILICONSET_TABLE_CREATE);
        // The color set table is also the only one created in onUpgrade, so databases first
        // created at version 1 get it added later.
        db.execSQL(COLORSET_TABLE_CREATE);
    }

    /**
     * Only the step from version 1 to 2 or later does anything, adding the color set table; any
     * other version pair leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion >= 2) {
            db.execSQL(COLORSET_TABLE_CREATE);
        }
    }

    /**
     * Locks on the instance, the same lock close and the other synchronized methods use, so
     * concurrent getInstance and close calls do not lose counts.
     */
    private void incrementRef() {
        synchronized (this) {
            mRefCount++;
            Log.i("Ref Count Instance: ", String.valueOf(mInstance.mRefCount));
        }
    }

    /**
     * Called from close; the clamp means a close without a matching getInstance cannot drive the
     * count negative.
     */
    private void decrementRef() {
        synchronized (this) {
            mRefCount--;
            // Clamp keeps the zero test in close reachable, e.g. a count of 0 decremented to -1 is
            // reset to 0 and the database is closed again.
            if (mRefCount < 0) {
                mRefCount = 0;
            }
            Log.i("Ref Count Dec: ", String.valueOf(mRefCount));
        }
    }

    //
    // Widgets
    //
    public int numWidgets() {
        // COUNT(*) always yields exactly one row, so moving to the first row and reading column 0
        // works even on an empty table (result 0). Unlike the other methods here, exceptions from
        // this query are not caught.
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "SELECT COUNT(*) FROM " + WIDGET_TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;

    }

    /**
     * Returns widgets in ascending numeric id order; an empty table gives an empty list because
     * moveToFirst fails and isAfterLast is then true.
     */
    public ArrayList<Widget> loadWidgets() {
        ArrayList<Widget> widgets = new ArrayList<Widget>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The "id" sort column is the INTEGER PRIMARY KEY, so ordering is numeric, e.g. 2
            // before 10.
            c = db.query(WIDGET_TABLE_NAME, null, null, null, null, null, "id");

            c.moveToFirst();
            while (!c.isAfterLast()) {
                Widget widget = new Widget();

                // Only the data column is parsed; the id column itself is not read, so each
                // widget's id comes from its JSON.
                JSONObject data = new JSONObject(c.getString(c.getColumnIndex(StdCol.DATA.toString())));
                widget.setFromJSON(data);
                widgets.add(widget);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading widgets - " + e.getLocalizedMessage());
        }

        // Closed outside the try so the cursor is released whether or not parsing threw; it stays
        // null only if the query itself failed.
        if (c != null) {
            c.close();
        }

        return widgets;
    }

    /**
     * Returns the new row id from insert, or -1 if an exception is thrown before insert returns.
     */
    public long addWidget(Widget widget) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // A non-negative id is written explicitly so the row keeps that key; a negative id
            // leaves the column out so SQLite picks the next row id.
            if (widget.getId() >= 0)
                values.put(StdCol.ID.toString(), widget.getId());
            values.put(StdCol.DATA.toString(), widget.toJSON().toString());
            // SQLiteDatabase.insert reports constraint errors such as a duplicate id by returning
            // -1 rather than throwing, so that value also reaches the return.
            row = db.insert(WIDGET_TABLE_NAME, null, values);

            // Writes the generated id back only for widgets that had none; the JSON already stored
            // in the row was produced before this id was set.
            if (widget.getId() < 0)
                widget.setId(mContext.get(), (int) row);

        } catch (Exception e) {
            Log.e(TAG, "Failed adding widget - " + e.getLocalizedMessage());
        }

        return row;
    }

    /**
     * Replaces only the data column of the row whose id matches; returns the number of rows
     * changed, which is 0 when no row has that id or when an exception is caught. Nothing is
     * inserted if the row is missing.
     */
    public int updateWidget(Widget widget) {
        int rows = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), widget.toJSON().toString());
            // The id is an int, so it is placed into the where clause directly instead of being
            // bound as an argument.
            String where = StdCol.ID.toString() + " = " + widget.getId();
            rows = db.update(WIDGET_TABLE_NAME, values, where, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed updating widget - " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Returns the number of rows deleted, 0 when no widget has that id or when an exception is
     * caught.
     */
    public int removeWidget(int id) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            where = StdCol.ID.toString() + " = " + id;
            rows = db.delete(WIDGET_TABLE_NAME, where, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed deleting from " + WIDGET_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // WidgetTemplate
    //
    public long addWidgetTemplate(Widget widget) {
        // Mirrors addWidget but writes to the template table and also stores the visibility flag;
        // a negative id lets SQLite assign one, which is then set on the widget.
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            if (widget.getId() >= 0)
                values.put(StdCol.ID.toString(), widget.getId());
            values.put(StdCol.DATA.toString(), widget.toJSON().toString());
            // Booleans are stored as integers, true as 1 and false as 0, because the visibility
            // column is INTEGER.
            values.put(StdCol.VISIBILITY.toString(), widget.getVisibility() ? 1 : 0);
            row = db.insert(WIDGETTEMPLATE_TABLE_NAME, null, values);

            if (widget.getId() < 0)
                widget.setId(mContext.get(), (int) row);

        } catch (Exception e) {
            Log.e(TAG, "Failed adding widget template- " + e.getLocalizedMessage());
        }

        return row;
    }

    /**
     * Rewrites both the data and visibility columns of the matching template row; returns the
     * count of changed rows, 0 if the id is not present or an exception is caught.
     */
    public int updateWidgetTemplate(Widget widget) {
        int rows = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), widget.toJSON().toString());
            values.put(StdCol.VISIBILITY.toString(), widget.getVisibility() ? 1 : 0);
            String where = StdCol.ID.toString() + " = " + widget.getId();
            rows = db.update(WIDGETTEMPLATE_TABLE_NAME, values, where, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed updating widget template - " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Deletes by numeric id and returns the number of rows removed, 0 on no match or on error.
     */
    public int removeWidgetTemplate(int id) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            where = StdCol.ID.toString() + " = " + id;
            rows = db.delete(WIDGETTEMPLATE_TABLE_NAME, where, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed deleting widget template from " + WIDGETTEMPLATE_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Parses only the data column into each Widget; the visibility column is not read here, so any
     * visibility on the loaded widget comes from its JSON.
     */
    public ArrayList<Widget> loadWidgetTemplates() {
        ArrayList<Widget> widgets = new ArrayList<Widget>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(WIDGETTEMPLATE_TABLE_NAME, null, null, null, null, null, "id");

            c.moveToFirst();
            while (!c.isAfterLast()) {
                Widget widget = new Widget();

                JSONObject data = new JSONObject(c.getString(c.getColumnIndex(StdCol.DATA.toString())));
                widget.setFromJSON(data);
                widgets.add(widget);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading widget templates - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return widgets;
    }

    //
    // Icon Sets
    //
    public ArrayList<WeatherIconSet> loadIconSets() {
        // No sort order is given, so icon sets come back in whatever order SQLite returns; a parse
        // failure ends the loop and returns the sets read so far.
        ArrayList<WeatherIconSet> iconsets = new ArrayList<WeatherIconSet>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(ICONSET_TABLE_NAME, null, null, null, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                WeatherIconSet iconset = new WeatherIconSet();

                String data = c.getString(c.getColumnIndex(StdCol.DATA.toString()));
                JSONObject jdata = new JSONObject(data);
                iconset.setFromJSON(jdata);
                iconsets.add(iconset);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading iconsets - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return iconsets;
    }

    /**
     * The string id goes into the text primary key; a duplicate id makes insert return -1 and
     * nothing is stored. The visibility column is not filled here, so it stays NULL.
     */
    public long addIconSet(WeatherIconSet iconset) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.IDTEXT.toString(), iconset.getId());
            values.put(StdCol.DATA.toString(), iconset.toJSON().toString());
            row = db.insert(ICONSET_TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed adding iconset - " + e.getLocalizedMessage());
        }
        return row;
    }

    /**
     * The id is bound as a "?" argument because it is text; returns rows deleted, at most 1 since
     * the id is the primary key.
     */
    public int removeIconSet(String iconsetid) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.delete(ICONSET_TABLE_NAME, where, new String[] { iconsetid });
        } catch (Exception e) {
            Log.e(TAG, "Failed deleting from " + ICONSET_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Updates the data of the row whose text id equals the set's current id; if the id changed
     * since insert, no row matches and 0 is returned.
     */
    public int updateIconSet(WeatherIconSet iconset) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), iconset.toJSON().toString());
            where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.update(ICONSET_TABLE_NAME, values, where, new String[] { iconset.getId() });
        } catch (Exception e) {
            Log.e(TAG, "Failed updating " + ICONSET_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // Utility Icon Sets
    //
    public ArrayList<UtilityIconSet> loadUtilIconSets() {
        // Same pattern as loadIconSets against the utility icon set table: no ordering, and a
        // failing row ends loading with the earlier rows kept.
        ArrayList<UtilityIconSet> iconsets = new ArrayList<UtilityIconSet>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(UTILICONSET_TABLE_NAME, null, null, null, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                UtilityIconSet iconset = new UtilityIconSet();

                String data = c.getString(c.getColumnIndex(StdCol.DATA.toString()));
                JSONObject jdata = new JSONObject(data);
                iconset.setFromJSON(jdata);
                iconsets.add(iconset);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading utilIconSet - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return iconsets;
    }

    /**
     * Inserts the text id and JSON data; a duplicate id leads to -1 from insert and the existing
     * row is left as it was.
     */
    public long addUtilIconSet(UtilityIconSet iconset) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.IDTEXT.toString(), iconset.getId());
            values.put(StdCol.DATA.toString(), iconset.toJSON().toString());
            row = db.insert(UTILICONSET_TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed adding utilIconSet - " + e.getLocalizedMessage());
        }
        return row;
    }

    /**
     * Deletes by bound text id and returns the number of rows removed, 0 when the id is absent or
     * an error is logged.
     */
    public int removeUtilIconSet(String iconsetid) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.delete(UTILICONSET_TABLE_NAME, where, new String[] { iconsetid });
        } catch (Exception e) {
            Log.e(TAG, "Failed deleting from " + UTILICONSET_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Replaces the stored JSON for the matching text id and returns how many rows changed, 0 when
     * no row has that id.
     */
    public int updateUtilIconSet(UtilityIconSet iconset) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), iconset.toJSON().toString());
            where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.update(UTILICONSET_TABLE_NAME, values, where, new String[] { iconset.getId() });
        } catch (Exception e) {
            Log.e(TAG, "Failed updating utilIconSet " + UTILICONSET_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // Fonts
    //
    public ArrayList<FontSet> loadFontSets() {
        // Sorted by the text id, so the order is by string comparison, e.g. "10" comes before "9".
        ArrayList<FontSet> fontsets = new ArrayList<FontSet>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(FONTSET_TABLE_NAME, null, null, null, null, null, "id asc");

            c.moveToFirst();
            while (!c.isAfterLast()) {
                FontSet fontset = new FontSet();

                String data = c.getString(c.getColumnIndex(StdCol.DATA.toString()));
                JSONObject jdata = new JSONObject(data);
                fontset.setFromJSON(jdata);
                fontsets.add(fontset);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading fontsets - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return fontsets;
    }

    /**
     * Stores the font set's text id and JSON, returning the new row id or -1 when the insert fails
     * or throws.
     */
    public long addFontSet(FontSet fontset) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.IDTEXT.toString(), fontset.getId());
            String data = fontset.toJSON().toString();
            values.put(StdCol.DATA.toString(), data);
            row = db.insert(FONTSET_TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed adding fontsets - " + e.getLocalizedMessage());
        }
        return row;
    }

    /**
     * Overwrites the data column of the font set row with the same id; a return of 0 means nothing
     * matched or an exception was caught.
     */
    public int updateFontSet(FontSet fontset) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), fontset.toJSON().toString());
            where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.update(FONTSET_TABLE_NAME, values, where, new String[] { fontset.getId() });
        } catch (Exception e) {
            Log.e(TAG, "Failed updating fontsetsfontsets WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // Individual Fonts
    //
    public ArrayList<Font> loadFonts() {
        // Returns every stored font in SQLite's default order; no remove-all or filter is applied
        // here.
        ArrayList<Font> fonts = new ArrayList<Font>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(FONT_TABLE_NAME, null, null, null, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                Font font = new Font();

                String data = c.getString(c.getColumnIndex(StdCol.DATA.toString()));
                JSONObject jdata = new JSONObject(data);
                font.setFromJSON(jdata);
                fonts.add(font);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading fonts - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return fonts;
    }

    /**
     * Inserts one font keyed by its text id; a duplicate id yields -1 and keeps the existing row.
     */
    public long addFont(Font font) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.IDTEXT.toString(), font.getId());
            String data = font.toJSON().toString();
            values.put(StdCol.DATA.toString(), data);
            row = db.insert(FONT_TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed adding fonts - " + e.getLocalizedMessage());
        }
        return row;
    }

    /**
     * Only the data column changes; the id in the where clause is bound, so ids containing quotes
     * still match correctly.
     */
    public int updateFont(Font font) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), font.toJSON().toString());
            where = StdCol.IDTEXT.toString() + " = ?";

            rows = db.update(FONT_TABLE_NAME, values, where, new String[] { font.getId() });
        } catch (Exception e) {
            Log.e(TAG, "Failed updating fonts fonts WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Deletes the font row with the given text id and returns the number removed, 0 when no font
     * has that id or on error.
     */
    public int removeFont(String fontid) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.delete(FONT_TABLE_NAME, where, new String[] { fontid });
        } catch (Exception e) {
            Log.e(TAG, "Failed deleting colorset from " + FONT_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // Backgrounds
    //
    public ArrayList<Background> loadBackgrounds() {
        // Unordered load of all backgrounds; if one row fails to parse, the backgrounds before it
        // are still returned.
        ArrayList<Background> backgrounds = new ArrayList<Background>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(BACKGROUND_TABLE_NAME, null, null, null, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                Background background = new Background();

                String data = c.getString(c.getColumnIndex(StdCol.DATA.toString()));
                JSONObject jdata = new JSONObject(data);
                background.setFromJSON(jdata);
                backgrounds.add(background);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading backgrounds - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return backgrounds;
    }

    /**
     * Adds one background under its text id, returning the row id or -1 on failure, including a
     * duplicate id.
     */
    public long addBackground(Background background) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.IDTEXT.toString(), background.getId());
            String data = background.toJSON().toString();
            values.put(StdCol.DATA.toString(), data);
            row = db.insert(BACKGROUND_TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed adding background - " + e.getLocalizedMessage());
        }
        return row;
    }

    /**
     * Replaces the stored JSON for the background with the same text id and returns the number of
     * changed rows.
     */
    public int updateBackground(Background background) {
        int rows = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), background.toJSON().toString());
            String where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.update(BACKGROUND_TABLE_NAME, values, where, new String[] { background.getId() });
        } catch (Exception e) {
            Log.e(TAG, "Failed updating background - " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // Locations
    //
    public ArrayList<Location> loadWeatherLocations() {
        // Unlike the other loaders, the Location's id is taken from the row's id column after the
        // JSON is applied, so the column value wins over any id inside the JSON.
        ArrayList<Location> locations = new ArrayList<Location>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(LOCATIONS_TABLE_NAME, null, null, null, null, null, null);

            c.moveToFirst();
            while (!c.isAfterLast()) {
                Location location = new Location();

                JSONObject data = new JSONObject(c.getString(c.getColumnIndex(StdCol.DATA.toString())));
                // The context passed here comes from the weak reference and is null if the
                // original context is gone.
                location.setFromJSON(mContext.get(), data);
                // Called after setFromJSON so this id overrides whatever the JSON set; for
                // example, a row with id 4 always yields a Location with id 4.
                location.setId(c.getInt(c.getColumnIndex(StdCol.ID.toString())));
                locations.add(location);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading locations - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return locations;
    }

    /**
     * An id of -1 means "not yet stored": the id column is left out and SQLite assigns one; any
     * other id is inserted as the key.
     */
    public long addWeatherLocation(Location location) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            // Only -1 is treated as unassigned here, while addWidget treats every negative id that
            // way.
            if (location.getId() != -1) {
                values.put(StdCol.ID.toString(), location.getId());
            }
            values.put(StdCol.DATA.toString(), location.toJSON().toString());
            row = db.insert(LOCATIONS_TABLE_NAME, null, values);
            // Always copies the insert result back; with an explicit id this is that same id,
            // because an INTEGER PRIMARY KEY is the row id, and if insert reports failure the
            // location gets -1.
            location.setId((int) row);
        } catch (Exception e) {
            Log.e(TAG, "Failed adding location - " + e.getLocalizedMessage());
        }

        return row;
    }

    /**
     * Rewrites the data column for the row with the location's numeric id and returns rows
     * changed, 0 if that id is not stored.
     */
    public int updateWeatherLocation(Location location) {
        int rows = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), location.toJSON().toString());
            String where = StdCol.ID.toString() + " = " + location.getId();
            rows = db.update(LOCATIONS_TABLE_NAME, values, where, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed updating location - " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Deletes by numeric id, inlined into the where clause, and returns the number of rows
     * removed.
     */
    public int removeWeatherLocation(int id) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            where = StdCol.ID.toString() + " = " + id;
            rows = db.delete(LOCATIONS_TABLE_NAME, where, null);
        } catch (Exception e) {
            Log.e(TAG, "Failed deleting location from " + LOCATIONS_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // Themes
    //
    public ArrayList<Theme> loadThemes() {
        // Ordered by the text id, so string order applies: "theme10" sorts before "theme2".
        ArrayList<Theme> themes = new ArrayList<Theme>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(THEMES_TABLE_NAME, null, null, null, null, null, "id");

            c.moveToFirst();
            while (!c.isAfterLast()) {
                Theme theme = new Theme();

                JSONObject data = new JSONObject(c.getString(c.getColumnIndex(StdCol.DATA.toString())));
                theme.setFromJSON(data);
                themes.add(theme);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading themes - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return themes;
    }

    /**
     * Inserts the theme's text id and JSON; an existing id makes insert return -1 rather than
     * replace the row.
     */
    public long addTheme(Theme theme) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.IDTEXT.toString(), theme.getId());
            values.put(StdCol.DATA.toString(), theme.toJSON().toString());
            row = db.insert(THEMES_TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed adding theme - " + e.getLocalizedMessage());
        }

        return row;
    }

    /**
     * Updates the data column only; the visibility column of the themes table is not touched by
     * any method shown here.
     */
    public int updateTheme(Theme theme) {
        int rows = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), theme.toJSON().toString());
            String where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.update(THEMES_TABLE_NAME, values, where, new String[] { theme.getId() });
        } catch (Exception e) {
            Log.e(TAG, "Failed updating theme - " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Removes the theme with the given text id and returns the count removed, 0 when nothing
     * matched or an exception was caught.
     */
    public int removeTheme(String id) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.delete(THEMES_TABLE_NAME, where, new String[] { id });
        } catch (Exception e) {
            Log.e(TAG, "Failed deleting theme from " + THEMES_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // Color Sets
    //
    public ArrayList<ColorSet> loadColorSets() {
        // Reads color sets in text id order; the table exists only after onCreate or the version-2
        // upgrade, and if it is missing the query throws and an empty list is returned.
        ArrayList<ColorSet> colorsets = new ArrayList<ColorSet>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(COLORSETS_TABLE_NAME, null, null, null, null, null, "id");

            c.moveToFirst();
            while (!c.isAfterLast()) {
                ColorSet colorset = new ColorSet();

                JSONObject data = new JSONObject(c.getString(c.getColumnIndex(StdCol.DATA.toString())));
                colorset.setFromJSON(data);
                colorsets.add(colorset);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading themes - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return colorsets;
    }

    /**
     * Stores the color set's text id with its JSON and returns the new row id, or -1 on a
     * duplicate id or any caught error.
     */
    public long addColorSet(ColorSet colorset) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.IDTEXT.toString(), colorset.getId());
            values.put(StdCol.DATA.toString(), colorset.toJSON().toString());
            row = db.insert(COLORSETS_TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed adding theme - " + e.getLocalizedMessage());
        }

        return row;
    }

    /**
     * Overwrites the JSON of the color set with a matching text id and returns the number of rows
     * changed.
     */
    public int updateColorSet(ColorSet colorset) {
        int rows = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), colorset.toJSON().toString());
            String where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.update(COLORSETS_TABLE_NAME, values, where, new String[] { colorset.getId() });
        } catch (Exception e) {
            Log.e(TAG, "Failed updating colorset - " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Deletes by bound text id and returns rows removed, at most 1 because the id is the primary
     * key.
     */
    public int removeColorSet(String id) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.delete(COLORSETS_TABLE_NAME, where, new String[] { id });
        } catch (Exception e) {
            Log.e(TAG, "Failed deleting colorset from " + COLORSETS_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // Metrics
    //
    public ArrayList<MetricSetting> loadMetricSettings() {
        // Loads metric settings ordered by their text id, stopping at the first row whose data
        // fails to parse.
        ArrayList<MetricSetting> metrics = new ArrayList<MetricSetting>();
        Cursor c = null;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            c = db.query(METRICS_TABLE_NAME, null, null, null, null, null, "id");

            c.moveToFirst();
            while (!c.isAfterLast()) {
                MetricSetting metric = new MetricSetting();

                JSONObject data = new JSONObject(c.getString(c.getColumnIndex(StdCol.DATA.toString())));
                metric.setFromJSON(data);
                metrics.add(metric);
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed loading metric setting - " + e.getLocalizedMessage());
        }

        if (c != null) {
            c.close();
        }

        return metrics;
    }

    /**
     * The metrics table has no visibility column, so only the text id and data are written; a
     * duplicate id gives -1.
     */
    public long addMetricSetting(MetricSetting metric) {
        long row = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.IDTEXT.toString(), metric.getId());
            values.put(StdCol.DATA.toString(), metric.toJSON().toString());
            row = db.insert(METRICS_TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, "Failed adding metric setting - " + e.getLocalizedMessage());
        }

        return row;
    }

    /**
     * Replaces the JSON data of the metric setting with the same text id and returns 0 if no such
     * row exists.
     */
    public int updateMetricSetting(MetricSetting metric) {
        int rows = 0;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(StdCol.DATA.toString(), metric.toJSON().toString());
            String where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.update(METRICS_TABLE_NAME, values, where, new String[] { metric.getId() });
        } catch (Exception e) {
            Log.e(TAG, "Failed updating metric setting - " + e.getLocalizedMessage());
        }

        return rows;
    }

    /**
     * Deletes the metric setting with the given text id and returns the number of rows removed.
     */
    public int removeMetricSetting(String id) {
        int rows = 0;
        String where = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            where = StdCol.IDTEXT.toString() + " = ?";
            rows = db.delete(METRICS_TABLE_NAME, where, new String[] { id });
        } catch (Exception e) {
            Log.e(TAG, "Failed deleting metric setting from " + METRICS_TABLE_NAME + " WHERE " + where + ": " + e.getLocalizedMessage());
        }

        return rows;
    }

    //
    // Common
    //
    public void removeAllEntries(String tableName) {
        // The table name is put into the statement as given and is not checked against the names
        // above; the public table name constants are the names callers can pass in.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A null where clause deletes every row in the table while keeping the table itself;
            // an unknown table name throws and is only logged.
            db.delete(tableName, null, null);
        } catch (Exception e) {
            Log.e(TAG, tableName + " Failed removing all entries - " + e.getLocalizedMessage());
        }
    }

    /**
     * Column definitions shared by every CREATE statement and by the ContentValues keys and where
     * clauses, so a column's name is defined only here.
     */
    private enum StdCol {
        ID("id", "INTEGER PRIMARY KEY"),
        /**
         * Uses the same column name "id" as ID; a table uses one or the other, and the where
         * clauses only need the name, so ID.toString() and IDTEXT.toString() are interchangeable.
         */
        IDTEXT("id", "TEXT PRIMARY KEY"),
        /**
         * Declared BLOB, but every write stores the JSON as a string and every read uses
         * getString, so the stored value is text.
         */
        DATA("data", "BLOB"),
        VISIBILITY("visibility", "INTEGER");

        private final String text;
        private final String coltype;

        StdCol(String text, String coltype) {
            this.text = text;
            this.coltype = coltype;
        }

        /**
         * Returns the bare column name, which is what ContentValues keys, getColumnIndex and where
         * clauses need.
         */
        @Override
        public String toString() {
            return text;
        }

        /**
         * Produces the name and type for a CREATE statement, e.g. IDTEXT gives "id TEXT PRIMARY
         * KEY" and VISIBILITY gives "visibility INTEGER".
         */
        public String getSpec() {
            return text + " " + coltype;
        }
    }
}
