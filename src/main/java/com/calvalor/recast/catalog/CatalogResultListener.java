/*
 * Callback for a catalog pick as two strings, or an integer result.
 */
package com.calvalor.recast.catalog;

public interface CatalogResultListener {
   void onSelection(String s, String s1);

   void onResult(int i);
}
