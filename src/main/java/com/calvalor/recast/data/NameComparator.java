/*
 * Orders FontSet objects by comparing their names with String.compareTo; FontSetRegistry uses it
 * to sort its list.
 */
package com.calvalor.recast.data;

import android.util.Log;

import java.util.Comparator;

public final class NameComparator implements Comparator {

    /**
     * compare fontsets by name
     * @param obj1
     * @param obj2
     * @return comparison result
     */
    @Override
    public final int compare(Object obj1, Object obj2) {
        return compareNames((FontSet) obj1, (FontSet) obj2);
    }

    private static int compareNames(FontSet f1, FontSet f2) {
        int retval = 0;
        // A failure such as a null name is logged and the pair counts as equal.
        try {
            retval = f1.getName().compareTo(f2.getName());
        } catch (Exception e) {
            Log.e("GSMA compare", String.valueOf(e.getMessage()));
        }
        return retval;
    }
}
