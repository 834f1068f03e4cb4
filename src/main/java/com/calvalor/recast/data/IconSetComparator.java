package com.calvalor.recast.data;

import android.util.Log;

import java.util.Comparator;

public final class IconSetComparator implements Comparator
{
    private static int compareNames(IconSet a, IconSet b)
    {
    	int	theCompare = 0;
    	try
    	{
    	   theCompare = a.getName().compareTo(b.getName());
    	}
    	catch (Exception e)
    	{
    		Log.e("GSMA compare", String.valueOf(e.getMessage()));
    	}
    	return theCompare;
    }

	@Override
	public final int compare(Object a, Object b) {
		return compareNames((IconSet)a, (IconSet)b);
	}
}
