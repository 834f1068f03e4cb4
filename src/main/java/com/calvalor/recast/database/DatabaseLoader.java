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
    /** DB Loading Flag. */
    static boolean loading = false;
    /** Load task instance. */
    private DatabaseLoadTask loadTask = null;
    
    /**
     * Constructor - shows a progress dialog and starts the load task.
     * @param context : A Context.
     * @param listener : Load Listener instance.
     */
    public DatabaseLoader(final Context context, final DatabaseLoadListener listener) {
    	loading = false;

    	String loadingMessage = context.getString(R.string.dbaseLoadingMsg);
    	String updatingMessage = context.getString(R.string.dbaseUpdatingMsg);
		String msg = !Prefs.checkFirstRunAndResetRequests(context) ? updatingMessage: loadingMessage;
    	Prefs.setFirstRun(context, true);

    	progressDialog = ProgressDialog.show(context, "", msg, true);
        progressDialog.show();
        
        loadTask = new DatabaseLoadTask(context, listener);
    	loadTask.execute();
    }

    /**
     * @return Is database update needed?
     * @param context : A Context.
     */
    public static boolean isDatabaseUpdateNeeded(final Context context) {
		loading = loading ? loading : (!Prefs.checkFirstRunAndResetRequests(context));
		return loading;
     }

	/**
	 * Dismiss the progress dialog and cancel the load task.
	 */
	public void cancelLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;			
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}
}
