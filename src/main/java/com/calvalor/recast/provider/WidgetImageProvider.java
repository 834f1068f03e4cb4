package com.calvalor.recast.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.calvalor.recast.views.WidgetBitmapRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the widget images saved by WidgetBitmapRenderer to the home screen, read-only:
 * content://com.calvalor.recast/widget?id=<widget id>&imageFilePath=<saved image file>
 */
public class WidgetImageProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String imageFilePath = uri.getQueryParameter("imageFilePath");
		if (imageFilePath == null || imageFilePath.length() == 0)
			throw new FileNotFoundException("No image file in " + uri);

		// Only the saved widget images are served
		File file = new File(imageFilePath);
		String cacheDir = WidgetBitmapRenderer.getImageCacheDir(getContext());
		try {
			File parent = file.getCanonicalFile().getParentFile();
			if (WidgetBitmapRenderer.isNullOrEmpty(cacheDir) || parent == null
					|| !parent.equals(new File(cacheDir).getCanonicalFile()))
				throw new FileNotFoundException("Not a widget image: " + imageFilePath);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}

		Log.d("** WidgetImageProvider **", "widget " + uri.getQueryParameter("id") + " image " + imageFilePath);
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Widget images are read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Widget images are read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Widget images are read-only");
	}
}
