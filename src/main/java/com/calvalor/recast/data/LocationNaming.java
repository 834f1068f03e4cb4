/*
 * Converts the two naming choices to and from integer ordinals and to localized labels, so the
 * integers depend on the declaration order of the constants.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.R;

/*
 * Enum indicating the user's preference for location naming
 * when setting the current location
 */

public enum LocationNaming 
{
	fullcity_locality,
	city_only;
	
	public static int toOrdinal(LocationNaming n)
	{
		return n.ordinal();
	}
	
	public static LocationNaming fromOrdinal(int ordinal)
	{
		// Ordinals outside 0 to 1 throw ArrayIndexOutOfBoundsException.
		LocationNaming n = LocationNaming.values()[ordinal];
		return n;
	}
	
	public static String getLabel(Context context, int ordinal)
	{
		LocationNaming n = LocationNaming.values()[ordinal];
		// Starts from the full-city label; only city_only, ordinal 1, replaces it.
		String label = context.getResources().getString(R.string.locationNamingFullCity);
		if(n == LocationNaming.city_only)
			label = context.getResources().getString(R.string.locationNamingCityOnly);
		return label;
	}		
}
