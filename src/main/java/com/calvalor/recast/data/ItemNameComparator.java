/*
 * Orders WidgetStyle objects by name with String.compareTo, for use within this package.
 */
package com.calvalor.recast.data;

import android.util.Log;

import java.util.Comparator;

final class ItemNameComparator implements Comparator {
    private static int compareNames(WidgetStyle a, WidgetStyle b)
    {
    	int	theCompare = 0;
    	try
    	{
    	   theCompare = a.getName().compareTo(b.getName());
    	}
    	catch (Exception e)
    	{
    		// A failure such as a null name makes the pair compare as equal.
    		Log.e("GSMA compare", String.valueOf(e.getMessage()));
    	}
    	return theCompare;
    }

	@Override
	public final int compare(Object a, Object b) {
		return compareNames((WidgetStyle)a, (WidgetStyle)b);
	}   
}
