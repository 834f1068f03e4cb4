/*
 * Represents a font asset: it loads a Typeface from the app's assets or from external storage,
 * depending on getLoc(), and describes the font as maps for display. Loaded typefaces go into a
 * static cache keyed by mId that all Font instances share; clearTypefaces() empties it, so later
 * calls load again. toHashMap draws a "Sample" preview with the font, and toHashMapExternal
 * returns download metadata instead.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.calvalor.recast.R;
import com.calvalor.recast.views.RecastView;

import java.io.File;
import java.util.HashMap;

public class Font extends AssetBase {

	private static String desc;

	public static final String FONTS = "fonts/";

	/**
	 * Keyed by mId rather than mRef, so two fonts with the same id share one cached Typeface.
	 */
	private static HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

	public static final String DEFAULT_SET = "";

	public void deleteContents(Context context) {
		// Only external fonts have a file of their own to delete.
		if ("external".equals(getLoc())) {
			removeExternalFile(context, FONTS, mRef);
		}

	}

	public Typeface getTypeface(Context context) {

		Typeface tf = mTypefaces.get(mId);

		if (tf == null) {
			if ("assets".equals(getLoc())) {
				// If loading from assets throws, the exception is swallowed, tf stays null and
				// nothing is cached, so the next call tries again.
				try {

					tf = Typeface
							.createFromAsset(context.getAssets(), FONTS + mRef);
					if (tf != null) {
						mTypefaces.put(mId, tf);
					}

				} catch (Exception e) {
				}
				;
			} else if ("external".equals(getLoc())) {
				File fontLoc = this.getExternalFilePath(context, FONTS, mRef);

				// If there is no external file, null is returned and nothing is cached.
				if (fontLoc != null) {
					tf = Typeface.createFromFile(fontLoc);
					if (tf != null) {
						mTypefaces.put(mId, tf);
					}
				}

			}
		}

		return tf;

	}

	public static void clearTypefaces() {
		mTypefaces.clear();
	}

	public HashMap<String, Object> toHashMap(Context context) {

		if (desc == null) {
			desc = context.getString(R.string.fontdesc);
		}

		HashMap<String, Object> ret = new HashMap<String, Object>();

		ret.put("type", "font");
		ret.put("name", mName);
		ret.put("desc", mDescription);
		int wd = (int) context.getResources().getDimension(
				R.dimen.settingsPreviewDrawFontWidth);
		int ht = (int) context.getResources().getDimension(
				R.dimen.settingsPreviewDrawFontHeight);
		Bitmap dCode = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
		Canvas canvasForCode = new Canvas(dCode);

		// With wd=200 and ht=100, the four box values are 10, 10, 180 and 50.
		RecastView.drawString(context, canvasForCode, "Sample", "center",
				"middle", (int) (0.1 * wd / 2), (int) (0.1 * ht),
				(int) (0.9 * wd), (int) (0.5 * ht), context.getResources()
						.getColor(R.color.sampleFontColor), 1, 1,
				getTypeface(context), "");

		ret.put("image", dCode);
		ret.put("id", mId);

		return ret;

	}

	/**
	 * Draws no preview, so no typeface is loaded here.
	 */
	public HashMap<String, Object> toHashMapExternal(Context context) {

		if (desc == null) {
			desc = context.getString(R.string.fontdesc);
		}

		HashMap<String, Object> ret = new HashMap<String, Object>();

		ret.put("type", "font");
		ret.put("name", mName);
		ret.put("desc", mDescription);
		ret.put("id", mId);
		ret.put("ref", mRef);
		ret.put("dl", mDownload);
		ret.put("dltype", FONTS);
		ret.put("po", mPaidOnly);

		return ret;

	}

}
