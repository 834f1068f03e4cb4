/*
 * Callback that receives the loaded catalog items as one HashMap.
 */
package com.calvalor.recast.catalog;

import java.util.HashMap;

public interface ItemsLoadedListener {
   void onItemsLoaded(HashMap hashmap);
}
