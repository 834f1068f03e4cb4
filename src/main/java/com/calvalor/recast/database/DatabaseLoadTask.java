/*
 * Clears stale tables and reloads the default assets into the widget database on a background
 * thread, then reports completion. DatabaseLoader builds and starts this task after showing its
 * progress dialog. doInBackground chooses which tables to clear from the stored asset version and
 * then reloads defaults through the registry singletons. onPostExecute dismisses the shared
 * dialog, sets DatabaseLoader's static ready flag, stores the asset version, calls the listener
 * and broadcasts DBASE_READY.
 */
package com.calvalor.recast.database;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.calvalor.recast.data.FontSetRegistry;
import com.calvalor.recast.data.WeatherDataUnits;
import com.calvalor.recast.data.TemplateCache;
import com.calvalor.recast.data.IconSetRegistry;
import com.calvalor.recast.data.IconSetStore;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.ThemeRegistry;
import com.calvalor.recast.data.ColorSetStore;
import com.calvalor.recast.support.Prefs;

import java.lang.ref.WeakReference;

/**
 * Database load task.
 *
 */
public final class DatabaseLoadTask extends AsyncTask {

    /** Context. */
	private WeakReference contextRef;
	/** Load completion callback listener. */
	private WeakReference listenerRef;

	/**
	 * Constructor.
	 * @param context : A Context.
	 * @param listener : A database load listener.
	 */
	DatabaseLoadTask(final Context context, final DatabaseLoadListener listener) {
        // While ready is false, isDatabaseReady falls back to the first-run preference check.
        DatabaseLoader.ready = false;
        // Weak references let the context and listener be collected if the task outlives them; the
        // listener is null-checked before use.
        this.contextRef = new WeakReference(context);     
        this.listenerRef = new WeakReference(listener);     
    }
    
	/**
	 * Load default resources into the database.
	 * 
	 * @param params : None
	 * @return Params ignored, we return null.
	 */
    @Override
	protected Object doInBackground(final Object... params) {

        Log.d("RECAST", "** DbaseTask doInBackground**");
    	Context context = (Context) contextRef.get();

    	// Version 0 clears three tables; any other value below 5 (say 3) clears only
    	// widgettemplates; 5 or higher clears nothing.
    	if (Prefs.getAssetVersion(context) == 0) {
				WidgetDatabase db = WidgetDatabase.getInstance(context);
				db.clearTable("themes");
				db.clearTable("metrics");
				db.clearTable("widgettemplates");
				db.close();
    	}
    	else if (Prefs.getAssetVersion(context) < 5) {
			WidgetDatabase db = WidgetDatabase.getInstance(context);
			db.clearTable("widgettemplates");
			db.close();
    	}

        // Defaults load on every run, after any clearing, so emptied tables are filled again.
        TemplateManager.getInstance(context).loadAssetDefaults(context);
        ThemeRegistry.getInstance(context).loadDefaultThemes(context);
    	FontSetRegistry.getInstance(context).reload(context, false);       
        WeatherDataUnits.getInstance(context).loadDefaults(context);
        TemplateCache.getInstance(context).loadDefaults(context);
        ColorSetStore.getInstance(context).loadFromAssets(context);
        IconSetRegistry.getInstance(context).loadDefaults(context); 
        IconSetStore.getInstance(context).loadDefaults(context);

        return null;
    }

    /**
     * Clean-up after finished.
     * @param result : Result of loading.
     */
    @Override
    protected void onPostExecute(final Object result) {
        super.onPostExecute((Void) result);

        if (DatabaseLoader.progressDialog != null) {
        	DatabaseLoader.progressDialog.dismiss();
            DatabaseLoader.progressDialog = null;        	
        }
		Log.d("RECAST", "** DbaseTask onPostExecute**");

    	Context context = (Context) contextRef.get();
    	Prefs.setFirstRun(context, false);

    	// Set before the listener is called, so a listener that calls isDatabaseReady sees true.
    	DatabaseLoader.ready = true;
        
    	Prefs.updateAssetVersion((Context) contextRef.get()); 
        DatabaseLoadListener listener = (DatabaseLoadListener) listenerRef.get();
        if (listener != null) {
        	listener.onDatabaseLoaded();
        }
        context.sendBroadcast(new Intent("com.calvalor.recast.DBASE_READY"));
    }
}
