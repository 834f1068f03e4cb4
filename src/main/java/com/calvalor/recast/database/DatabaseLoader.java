package com.calvalor.recast.database;

import android.app.ProgressDialog;
import android.content.Context;

import com.calvalor.recast.R;
import com.calvalor.recast.support.Prefs;

/**
 * Class to load default values into database.
 *
 */
public final class DatabaseLoader {
    /** Progress Dialog. */
    static ProgressDialog progressDialog = null;
    /** Set once the database is loaded. */
    static boolean ready = false;
    /** Load task instance. */
    private DatabaseLoadTask loadTask = null;
    
    /**
     * Constructor - shows a progress dialog and starts the load task.
     * @param context : A Context.
     * @param listener : Load Listener instance.
     */
    public DatabaseLoader(final Context context, final DatabaseLoadListener listener) {
    	ready = false;

    	String loadingMessage = context.getString(R.string.dbaseLoadingMsg);
    	String updatingMessage = context.getString(R.string.dbaseUpdatingMsg);
		// The message is chosen before the first-run flag is set below; if the prefs check returns
		// false, the updating message is shown.
		String msg = !Prefs.checkFirstRunAndResetRequests(context) ? updatingMessage: loadingMessage;
    	Prefs.setFirstRun(context, true);

    	// Indeterminate dialog; the task's onPostExecute dismisses it.
    	progressDialog = ProgressDialog.show(context, "", msg, true);
        progressDialog.show();
        
        loadTask = new DatabaseLoadTask(context, listener);
    	loadTask.execute();
    }

    /**
     * @return Is the database loaded?
     * @param context : A Context.
     */
    public static boolean isDatabaseReady(final Context context) {
		// Once true, the flag stays true without further prefs checks.
		ready = ready ? ready : (!Prefs.checkFirstRunAndResetRequests(context));
		return ready;
     }

	/**
	 * Dismiss the progress dialog and cancel the load task.
	 */
	public void cancelLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;			
		}
		
		// cancel(true) may interrupt the background load while it runs.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
}
