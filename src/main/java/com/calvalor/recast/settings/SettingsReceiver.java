/*
 * Receives app broadcasts while the settings screen is up and keeps it current. A widget-list
 * update makes the activity refresh its views. Any location add, update, removal, attribute change
 * or timezone change reloads the Locations tab fragment, found by the pager tag that
 * SettingsPagerAdapter.makeFragmentName builds.
 */
package com.calvalor.recast.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvalor.recast.settings.fragments.LocationsFragment;

import java.lang.ref.WeakReference;

/**
 * 
 * Settings Broadcast Receiver
 *
 * Refreshes Views/ Locations when necessary
 *
 */
final class SettingsReceiver extends BroadcastReceiver
{
	/**
	 * Held weakly so that a registered receiver does not keep the activity alive.
	 */
	private WeakReference activityRef;

	
	//========================================================================
	public SettingsReceiver(SettingsActivity activity)
	{
		activityRef = new WeakReference<>(activity);
	}

	
	//========================================================================
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action;
		SettingsActivity activity = (SettingsActivity)activityRef.get();

		action = intent.getAction();
	
		// Action strings are compared exactly, so the sender must use the identical spelling for
		// this branch to run.
		if(action.equals("com.calvalor.recast.WIDGET_LIST_UDPATED"))
		{
			activity.refreshViews();
		}
		else if(action.equals("com.calvalor.recast.LOCATION_ADDED")  || action.equals("com.calvalor.recast.LOCATION_UPDATED")  ||
				action.equals("com.calvalor.recast.LOCATION_REMOVED") || action.equals("com.calvalor.recast.LOCATION_ATTRIB_UPDATED") ||
				action.equals("com.calvalor.recast.TIMEZONE_CHANGED"))
		{
			// The lookup uses the pager's view id and the activity's locations tab index, the same
			// pair the pager adapter used when tagging that fragment.
			LocationsFragment frag = (LocationsFragment)activity.getSupportFragmentManager().findFragmentByTag(
					SettingsPagerAdapter.makeFragmentName(activity.viewPager.getId(), activity.getLocationsTabIndex()));
			// The fragment is absent when its tab page has not been created yet, and then nothing
			// is reloaded.
			if(frag != null)
			{
				frag.reload();
			}
		}	
	}


}
