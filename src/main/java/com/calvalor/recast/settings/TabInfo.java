package com.calvalor.recast.settings;

import android.os.Bundle;

/**
 * Tab Info
 * Helper class to define tab info.
 *
 */

final class TabInfo
{
	final Class fragmentClass; // Indicates what type of fragment we're talking about.
	final String tag; 
	final Bundle args;
	public final String title;
	
	//====================================================================
	TabInfo(Class classHandle, String _tag, String newTitle)
	{
		// Skip Configuration
		fragmentClass = classHandle;
		args = null;
		tag = _tag;
		title = newTitle;
	}
	
	
}
