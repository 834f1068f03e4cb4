/*
 * Receives loading-state and focused-widget changes from SharingItemsFragment.
 */
package com.calvalor.recast.sharing;

import com.calvalor.recast.data.Widget;

public interface SharingItemsListener {
    void onLoadingChanged(boolean isLoading);
    void onItemChanged(Widget item);
}
