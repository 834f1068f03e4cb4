/*
 * Callback receiving a drawn bitmap with its location, timestamp, type and orientation.
 */
package com.calvalor.recast.views;

import android.graphics.Bitmap;

public interface DrawListener {
    void onRendered(Bitmap bitmap, int locationId, long weatherTimeStamp, String imageType, int orientation);
}
