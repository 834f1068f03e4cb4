/*
 * Tracks one fullscreen bitmap by id and a reference time, and checks the matching file in the
 * widget image cache directory. exists reports whether the file is there, and isStale reports
 * whether it is older than the reference time. Both build the same file name from the orientation
 * flag and the id.
 */
package com.calvalor.recast;

import android.content.Context;

import java.io.File;

final class FullscreenBitmapCache {
	private Integer bitmapId;

	private long cacheTime;
	final RecastActivity activity;

	public FullscreenBitmapCache(RecastActivity activity1, int i, long l) {
		activity = activity1;
		bitmapId = Integer.valueOf(0);
		cacheTime = 0L;
		bitmapId = Integer.valueOf(i);
		cacheTime = l;
	}

	public final int getId() {
		return bitmapId.intValue();
	}

	public final void setCacheTime(long l) {
		cacheTime = l;
	}

	public final boolean exists(Context context, int i) {
		boolean result = false;
		// Name example: orientation 1 with id 5 gives fullscreenBmp_port_5, and any other value
		// gives fullscreenBmp_land_5.
		String s = (new StringBuilder("fullscreenBmp_"))
				.append(i != 1 ? "land_" : "port_").append(bitmapId.toString())
				.toString();
		String s1 = com.calvalor.recast.views.WidgetBitmapRenderer
				.getImageCacheDir(context);

		if (!com.calvalor.recast.views.WidgetBitmapRenderer.isNullOrEmpty(s1)) {
			File file = new File(s1, s);
			if (file.exists() && file.isFile())
				result = true;
		}
		return result;
	}

	public final boolean isStale(Context context, int i) {
		boolean flag = false;
		String s = (new StringBuilder("fullscreenBmp_"))
				.append(i != 1 ? "land_" : "port_").append(bitmapId.toString())
				.toString();
		String s1 = com.calvalor.recast.views.WidgetBitmapRenderer
				.getImageCacheDir(context);

		if (!com.calvalor.recast.views.WidgetBitmapRenderer.isNullOrEmpty(s1)) {
			File file = new File(s1, s);
			if (file.exists() && file.isFile()) {
				long l = file.lastModified();
				// A cacheTime of 0 always counts as stale. Otherwise cacheTime 2000 against
				// lastModified 1500 is stale, while 1500 against 2000 is not. A missing file or
				// cache directory returns false.
				if (0L == cacheTime || cacheTime > l)
					flag = true;
			}
		}
		return flag;
	}
}
