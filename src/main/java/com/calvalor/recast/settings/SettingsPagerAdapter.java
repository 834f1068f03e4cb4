/*
 * Supplies the fragments of the settings tabs to a ViewPager. Tabs are appended with addTab, and
 * the order of those calls sets their positions. getItem builds each fragment by class name and,
 * chosen by tag, registers the SettingsActivity as its listener. makeFragmentName rebuilds the tag
 * the pager adapter gives a page, so other code can find a live tab fragment.
 */
package com.calvalor.recast.settings;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.calvalor.recast.settings.fragments.IndexCallback;
import com.calvalor.recast.settings.fragments.LocationsFragment;
import com.calvalor.recast.settings.fragments.TemplatesFragment;
import com.calvalor.recast.settings.fragments.ViewsFragment;

import java.util.ArrayList;

/** 
 * Pager adapter for the settings tabs. It creates the fragment
 * of each tab and connects it to the settings activity.
 *
 */
public final class SettingsPagerAdapter extends FragmentPagerAdapter 
{
	 private final Context context;
	 /**
	  * Raw list of TabInfo entries, where list index equals tab position.
	  */
	 private final ArrayList tabs = new ArrayList();
	 private final ViewPager pager;	

		        
	//========================================================================
	public SettingsPagerAdapter(FragmentActivity activity, ViewPager pager) 
	{
		super(activity.getSupportFragmentManager());
		context = activity;
		this.pager = pager;
		// The adapter binds itself to the pager here, so callers only construct it and then add
		// tabs. Each addTab calls notifyDataSetChanged so the pager sees the new count.
		this.pager.setAdapter(this);
	}

		 
	//========================================================================
	public final void addTab(String title, Class fragmentClass, String tag)
	{	
		TabInfo info = new TabInfo(fragmentClass, tag, title);
		tabs.add(info);
		notifyDataSetChanged();
	}
	
	 
	//========================================================================
	@Override
	public final int getCount() 
	{
		return tabs.size();
	}


  	//========================================================================
	@Override
	public final Fragment getItem(int position) 
	{
		TabInfo info = (TabInfo)tabs.get(position);
		
		// The fragment is created from the stored class name and args. For the three known tags
		// the context is cast to SettingsActivity, so the constructor's activity must be one
		// whenever those tags are used. Any other tag gets no listener.
		Fragment frag =  Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
		
		// Set Up Listeners
		if(info.tag.equals("views"))
		{
			ViewsFragment vfrag = (ViewsFragment)frag;
			vfrag.setItemListener((SettingsActivity)context);
		}	
		else if(info.tag.equals("locations"))
		{
			LocationsFragment lfrag = (LocationsFragment)frag;
			lfrag.setSelectionListener((IndexCallback)(SettingsActivity)context);
		}
		else if(info.tag.equals("templates"))
		{
			TemplatesFragment tfrag = (TemplatesFragment)frag;
			tfrag.setTemplateListener((SettingsActivity)context);
		}
			
		return(frag);
	}

	
	//========================================================================
	static String makeFragmentName(int viewId, int position)
	{
		// Matches the "android:switcher:<viewId>:<position>" tag that FragmentPagerAdapter gives
		// its fragments; for example viewId 7 and position 2 give "android:switcher:7:2".
		return("android:switcher:" + viewId + ":" + position);
	}


	//========================================================================
	@Override
	public final CharSequence getPageTitle(int position)
	{
		return(((TabInfo)tabs.get(position)).title);
	}

}
