/*
 * Sorts RegistryItem objects: an item whose id is "none" goes before every other item, and all
 * other items are ordered by name in String order.
 */
package com.calvalor.recast.data.toggle;

import android.util.Log;

import java.util.Comparator;

final class UtilityComparator implements Comparator
{
    private static int compareUtilities(RegistryItem left, RegistryItem right)
    {
        int result = 0;
        //none always sorts first
        if(left.getId().equals("none"))
        {
            result = -1;
        }
        else if(right.getId().equals("none"))
        {
            result = 1;
        }
        else
        {
            // If the left name is null, or the right name is null, compareTo throws. The exception
            // is logged and the pair is treated as equal.
            try
            {
                result = left.getName().compareTo(right.getName());
            }
            catch(Exception e)
            {
                Log.e("GSMA compare", String.valueOf(e.getMessage()));
                result = 0;
            }
        }
        return result;
    }

    @Override
    public final int compare(Object a1, Object a2)
    {
        // Arguments that are not RegistryItem objects make these casts throw ClassCastException.
        RegistryItem left = (RegistryItem)a1;
        RegistryItem right = (RegistryItem)a2;
        return compareUtilities(left, right);
    }
}
