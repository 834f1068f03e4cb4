package com.calvalor.recast.views;

import android.content.Context;

import java.io.File;

/**
 * The bitmap files cached in the image cache directory.
 */
public final class BitmapFileCache {
	public static void deleteFile(Context context, String name) {
		String dir = WidgetBitmapRenderer.getImageCacheDir(context);
		if (!WidgetBitmapRenderer.isNullOrEmpty(dir)) {
			File file = new File(dir, name);
			if (file.isFile())
				file.delete();
		}
	}
}
