/*
 * Checks on a background thread whether the connectivity service URL responds, then reports the
 * answer on the main thread. The URL comes from ServiceUtil for the "connectivity" key with a
 * public default, and AppUtils.urlExists tests it. The result is broadcast as
 * URL_VERIFICATION_COMPLETED with a boolean "valid" extra, so callers listen for that action
 * rather than reading the task.
 */
package com.calvalor.recast.settings;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.b.network.ServiceUtil;
import com.calvalor.recast.support.AppUtils;

import java.lang.ref.WeakReference;

/**
 * 
 * Single purpose helper to check if a URL is valid.
 * Necessary since it requires a background thread.
 *
 */

public final class UrlVerificationTask extends AsyncTask
{
	/**
	 * Weak so that a pending task does not keep its Context alive.
	 */
	private WeakReference contextRef;
	
	
	//========================================================================
	UrlVerificationTask(Context context)
	{
		contextRef = new WeakReference<>(context);
	}
	

	//========================================================================	
	@Override
	protected final Object doInBackground(Object... params)
	{
		// The boolean result is boxed into the Object that onPostExecute casts back to Boolean.
		return AppUtils.urlExists(ServiceUtil.getServiceUrl((Context) contextRef.get(), "connectivity", "http://www.google.com"));
	}


	//========================================================================
	@Override
	protected final void onPostExecute(Object params)
	{				
		Boolean result = (Boolean)params;
		super.onPostExecute(result);

		Context context = (Context)contextRef.get();

		// Notify Broadcast receivers
		Intent intent = new Intent("com.calvalor.recast.URL_VERIFICATION_COMPLETED");
		// Receivers read the outcome from the "valid" extra.
		intent.putExtra("valid", result);

		context.sendBroadcast(intent);
	}
	
}
