/*
 * Holds catalog asset metadata that round-trips through JSON. It turns stored file names into
 * download paths under the asset service and fetches previews or whole files from the service base
 * URL. Downloads land in the app's external files directory under a prefix folder.
 * getExternalFilePath finds such a file again by type plus ref, and removeExternalFile deletes it.
 * Subclasses extend setFromJSON and toJSON with their own keys.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.b.network.ServiceUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class AssetBase {

	/**
	 * Values compared against getLoc(); Background loads SVGs only when the location is ASSET_LOC.
	 */
	public static final String SDCARD_LOC = "external";
	public static final String ASSET_LOC = "assets";
	/**
	 * A file name is appended directly, e.g. preview "a.png" gives "/svc/assetdl?asset=a.png".
	 */
	public static final String ASSET_DL_URL = "/svc/assetdl?asset=";

	/**
	 * Status codes from downloadSingleAsset. NOT_AVAILABLE is the starting value, returned when no
	 * URL is given or no external files directory exists.
	 */
	public static final int DOWNLOAD_ERROR_OK = 0;
	public static final int DOWNLOAD_ERROR_CONNECTION = 1;
	public static final int DOWNLOAD_ERROR_EXTMEDIA_UNAVAILABLE = 2;
	public static final int DOWNLOAD_ERROR_NOT_AVAILABLE = 3;

	/**
	 * Empty-string defaults let the length checks and toJSON run before any JSON is loaded.
	 */
	protected String mId = "";
	protected String mName = "";
	protected String mLoc = "";
	protected String mDescription = "";
	protected String mPreview = "";
	protected String mDownload = "";
	protected String mOwner = "";
	protected String mRef = "";
	protected String mLegacyId = "";
	protected long mTimestamp = 0;
	protected boolean mPaidOnly = false;
	
	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getRef() {
		return mRef;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getLoc() {
		return mLoc;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getOwner() {
		return mOwner;
	}

	public String getPreviewUrl() {
		if (mPreview != null && mPreview.length() > 0) {
			return ASSET_DL_URL + mPreview;
		}
		// An empty string rather than null means no preview; loadBitmapPreview tests its length.
		return "";		
		}

	public String getDownloadUrl() {
		if (mDownload != null && mDownload.length() > 0) {
			return ASSET_DL_URL + mDownload;
		}
		return "";
	}

	public boolean getPaidOnly() {
		return mPaidOnly;
	}

	public String getLegacyId() {
		return mLegacyId;
	}

	/**
	 * Blocks on network I/O, so call it off the UI thread. It returns null when there is no
	 * preview, on IOException, or when the bytes do not decode.
	 */
	public Bitmap loadBitmapPreview(Context ctx) {
		Bitmap bm = null;
		String url = getPreviewUrl();
		if (url != null && url.length() > 0) {

			try {
				// Full URL is service base + "/svc/assetdl?asset=" + preview name.
				url = ServiceUtil.getBaseUrl(ctx) + url;

				URL aURL = new URL(url);
				HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(is);

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return bm;
	}

	private void cacheRemoteFile() {}

	/**
	 * Keys mirror setFromJSON. "legacyid" is written only when non-empty, and reading it back
	 * yields "" either way. A put error ends the try early, returning the keys added so far.
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", mId);
			obj.put("name", mName);
			obj.put("loc", mLoc);
			obj.put("desc", mDescription);
			obj.put("preview", mPreview);
			obj.put("dl", mDownload);
			obj.put("owner", mOwner);
			obj.put("timestamp", mTimestamp);
			obj.put("po", mPaidOnly);
			obj.put("ref", mRef);
			if (mLegacyId.length() > 0) obj.put("legacyid", mLegacyId);
		} catch (Exception ex) {
		}
		return obj;
	}

	/**
	 * "id", "name" and "loc" are required. If one is missing, the JSONException stops the
	 * sequence: fields already set keep their new values and later ones keep their old. For
	 * example, a missing "loc" updates id and name only. A null json changes nothing.
	 */
	public void setFromJSON(JSONObject json) {
		try {
			mId = json.getString("id");
			mName = json.getString("name");
			mLoc = json.getString("loc");
			mDescription = json.optString("desc", "");
			mPreview = json.optString("preview", "");
			mDownload = json.optString("dl", "");
			mTimestamp = json.optLong("timestamp", 0);
			mOwner = json.optString("owner", "");
			mPaidOnly = json.optBoolean("po", false);
			mRef = json.optString("ref", "");
			mLegacyId = json.optString("legacyid", "");
		} catch (Exception ex) {
		}
	}

	/**
	 * The delete result is ignored; a missing file or unmounted media is a no-op.
	 */
	public void removeExternalFile(Context ctx, String type, String ref) {
		File path = getExternalFilePath(ctx, type, ref);
		if (path != null) {
			path.delete();
		}
	}

	/**
	 * Returns null when external media is not mounted, the app has no external files directory, or
	 * the file does not exist. Type and ref join into one child path, e.g. "backgrounds/" +
	 * "a.svg".
	 */
	protected File getExternalFilePath(Context ctx, String type, String ref) {

		File path = null;
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// external storage not mounted
		} else {
			path = ctx.getExternalFilesDir(null);
			if (path != null) {
				File dlassetpath = new File(path, type + ref);
				if (!dlassetpath.exists()) {
					path = null;
				} else {
					path = dlassetpath;
				}
			}

		}
		return path;
	}

	/**
	 * url is an asset name, not a full URL; it is prefixed with the base URL and ASSET_DL_URL. The
	 * file is written to <external files dir>/prefix/asset.
	 */
	public static int downloadSingleAsset(Context ctx, String prefix, String asset, String url) {
		int retval = DOWNLOAD_ERROR_NOT_AVAILABLE;
		if (url != null && url.length() > 0) {

			String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state)) {
				retval = DOWNLOAD_ERROR_EXTMEDIA_UNAVAILABLE;
			} else {

				try {

					url = ServiceUtil.getBaseUrl(ctx) + ASSET_DL_URL + url;

					URL aURL = new URL(url);

					// Open a connection to that URL.
					URLConnection ucon = aURL.openConnection();
					// The 5 s timeouts apply to this connection only. openStream() below opens a
					// new connection without them.
					ucon.setConnectTimeout(5000);
					ucon.setReadTimeout(5000);
					ucon.connect();

					ucon.getContentLength();

					// A null directory skips the copy, so retval stays NOT_AVAILABLE.
					File path = ctx.getExternalFilesDir(null);
					if (path != null) {
						File dlassetpath = new File(path, prefix);
						// mkdirs also creates missing parent folders of a nested prefix.
						if (!dlassetpath.exists()) dlassetpath.mkdirs();

						// Define InputStreams to read from the URLConnection.
						InputStream is = aURL.openStream();
						BufferedInputStream bis = new BufferedInputStream(is);

						// Create output stream
						File dlassetfile = new File(dlassetpath, asset);
						OutputStream output = new FileOutputStream(dlassetfile);

						byte data[] = new byte[1024];

						long total = 0;

						int count;
						while ((count = bis.read(data)) != -1) {
							total += count;
							output.write(data, 0, count);
						}

						output.flush();
						output.close();
						bis.close();
						// Set only after the whole stream is copied and both streams are closed.
						retval = DOWNLOAD_ERROR_OK;
					}

				} catch (Exception e) {
					// Any failure, including a local file write error, is reported as a connection
					// error.
					retval = DOWNLOAD_ERROR_CONNECTION;
					Log.e("** download error ** ", (e.getMessage() != null ? e.getMessage() : ""));
				}
			}
		}

		return retval;
	}
}
