/*
 * Single-method callback that receives a LocationInfo through onRequest.
 */
package com.calvalor.recast.sharing;

import com.calvalor.recast.data.LocationInfo;

public interface ItemCallback {
    void onRequest(LocationInfo info);
}
