package com.calvalor.recast.database;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.calvalor.recast.R;
import com.calvalor.recast.data.BackgroundManager;
import com.calvalor.recast.data.ColorSetManager;
import com.calvalor.recast.data.FontManager;
import com.calvalor.recast.data.FontSetManager;
import com.calvalor.recast.data.MetricSettingManager;
import com.calvalor.recast.data.ThemeManager;
import com.calvalor.recast.data.UtilityIconSetManager;
import com.calvalor.recast.data.WeatherIconSetManager;
import com.calvalor.recast.data.WidgetTemplateManager;
import com.calvalor.recast.util.RecastPreferences;

import java.lang.ref.WeakReference;

/**
 * Sets up the Recast database and its default assets in the background,
 * showing a progress dialog while the work is running.
 */
public class RecastDatabaseLoaderService {
	/**
	 * Description of the broadcast message that is sent when the database
	 * is successfully set up and ready for use
	 */
	public static final String DBASE_READY = "com.calvalor.recast.DBASE_READY";

	/**
	 * Exposes callback that the user can register for
	 */
	public interface RecastDatabaseListener {
		public void onRecastDatabaseReady();
	}

	private static ProgressDialog mProgressDlg = null;
    private static boolean mReady = false;
	private DatabaseTask mDbTask = null;

	/**
	 * Constructor
	 */
	public RecastDatabaseLoaderService(Context ctx, RecastDatabaseListener listener) {
        mReady = false;
        String loadingMsg = ctx.getString(R.string.dbaseLoadingMsg);
        if(!RecastPreferences.isFirstRun(ctx)) {
            loadingMsg = ctx.getString(R.string.dbaseUpdatingMsg);
        }
        //mark setup as in progress until the task completes
        RecastPreferences.setFirstRun(ctx, true);
        mProgressDlg = ProgressDialog.show(ctx, "", loadingMsg, true);
        mProgressDlg.show();
        mDbTask = new DatabaseTask(ctx, listener);
        mDbTask.execute();
	}

	/**
	 * Stop any pending loading activity and clean up progress dialog
	 */
	public void destroyService() {
		if(mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
		if(mDbTask != null) {
			mDbTask.cancel(true);
		}
	}

	/**
	 * Indicate if the database is ready for use
	 * @param ctx the context for the call
	 * @return true if the database is setup and ready for use
	 */
	public static boolean isDBaseReady(Context ctx) {
        if(mReady) { return mReady; }
        //we're ready if the our first run state is false
        mReady = !RecastPreferences.isFirstRun(ctx);
        return mReady;
	}

	/**
	 * Workhorse for the algorithm to setup and initialize the database.
	 */
	public static class DatabaseTask extends AsyncTask<Void, Void, Void> {
		//weak reference to the context from the service that created the task.
		private WeakReference<Context> mContext;
		//weak reference to the listener registration
		private WeakReference<RecastDatabaseListener> mListener;

		/**
		 * Constructor
		 * @param ctx the context for this call.
		 * @param listener the listener registration for when the operation completes
		 */
		DatabaseTask(Context ctx, RecastDatabaseListener listener) {
            mReady = false;
			mContext = new WeakReference<Context>(ctx);
			mListener = new WeakReference<RecastDatabaseListener>(listener);
		}

		/**
		 * Primary work handler for setting up the database in the background
		 *
		 * @param params no parameters used for this function
		 * @return no return value, will be null
		 */
		@Override
		protected Void doInBackground(Void... params) {
			Log.d("RECAST", "** DbaseTask doInBackground**");
			Context ctx = mContext.get();//retrieve the context reference to use

            //clear out old tables depending on the stored asset version
            if(RecastPreferences.getAssetVersion(ctx) == 0) {
                RecastDatabaseHelper helper = RecastDatabaseHelper.getInstance(ctx);
                //do a clean sweep
                helper.removeAllEntries("themes");
                helper.removeAllEntries("metrics");
                helper.removeAllEntries("widgettemplates");
                helper.close();
            } else if(RecastPreferences.getAssetVersion(ctx) < 5) {
                RecastDatabaseHelper helper = RecastDatabaseHelper.getInstance(ctx);
                //do a widget sweep
                helper.removeAllEntries("widgettemplates");
                helper.close();
            }

            //we'll always notify the widget template manager so it can migrate or add templates
            //as needed.
            WidgetTemplateManager mgr = WidgetTemplateManager.getInstance(ctx);
            mgr.createDefaultWidgetTemplates(ctx); //static base assets

            //we'll always call our libraries in case new assets have been added,
            //the call will handle extra processing as needed.
            BackgroundManager b_mgr = BackgroundManager.getInstance(ctx);
            b_mgr.createBackgroundAssets(ctx);
            FontManager f_mgr = FontManager.getInstance(ctx);
			f_mgr.createFontAssets(ctx);
            FontSetManager fs_mgr = FontSetManager.getInstance(ctx);
            fs_mgr.createFontSetAssets(ctx);
            MetricSettingManager m_mgr = MetricSettingManager.getInstance(ctx);
			m_mgr.createMetricAssets(ctx);
            ThemeManager th_mgr = ThemeManager.getInstance(ctx);
            th_mgr.createThemeAssets(ctx);
            ColorSetManager cs_mgr = ColorSetManager.getInstance(ctx);
            cs_mgr.createColorSetAssets(ctx);
            UtilityIconSetManager u_mgr = UtilityIconSetManager.getInstance(ctx);
            u_mgr.createUtilityIconSetAssets(ctx);
            WeatherIconSetManager w_mgr = WeatherIconSetManager.getInstance(ctx);
            w_mgr.createWeatherIconSetAsset(ctx);

            return null;//we have no return values
		}

		/**
		 * Cleans up the progress dialog once the process is complete.
		 * Also notifies any listeners that the database is ready.
		 * @param result not used
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(mProgressDlg != null) {
				mProgressDlg.dismiss();
				mProgressDlg = null;
			}
			Log.d("RECAST", "** DbaseTask onPostExecute**");
			Context ctx = mContext.get();
			RecastPreferences.setFirstRun(ctx, false);
            mReady = true;
            RecastPreferences.setAssetVersion(mContext.get(), 7);
            RecastDatabaseListener listener = mListener.get();
            if (listener != null) {
                listener.onRecastDatabaseReady();
            }
            //broadcast that we're done
            Intent launchIntent = new Intent(RecastDatabaseLoaderService.DBASE_READY);
            ctx.sendBroadcast(launchIntent);
		}
	}

}
