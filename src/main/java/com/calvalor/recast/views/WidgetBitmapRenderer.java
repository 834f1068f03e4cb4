package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import com.calvalor.recast.R;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.Character.CharType;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.IconType;
import com.calvalor.recast.data.ItemStyle;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.Overlay;
import com.calvalor.recast.data.Shape;
import com.calvalor.recast.data.SymbolMapper;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.UtilitySet;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetBounds;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.MotorolaBatterySetting;
import com.calvalor.recast.data.divider.DividerSetting;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.task.WeatherService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Renders widget layouts to Bitmaps and manages the cached widget images.
 */
public class WidgetBitmapRenderer {

	// Set from bytes of AppUtils.cachedKey; when set, utility icons are skipped and the battery level reads 0.
	private static boolean compactMode = false;

	public static double getElementAspectRatio(Context context, CharType glyph, FontSet fs) {
		org.json.JSONObject glyphInfo = fs.getGlyphInfo(context, glyph);
		if (glyphInfo != null)
			return (float) glyphInfo.optInt("width", 1) / (float) glyphInfo.optInt("height", 1);
		else
			return 1;
	}

	public static double getPictureAspectRatio(com.larvalabs.svgandroid.SVG pic) {
		if (pic == null)
			return 1;
		// Width is divided by height as floats; a null picture counts as square.
		return (float) pic.getPicture().getWidth() / pic.getPicture().getHeight();
	}

	/** Pixels to density-independent pixels. */
	public static int pxToDp(Context context, int px) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// The result is truncated: 7 px at density 1.5 gives 4 dp, not 4.67.
		int dp = (int) (px / displayMetrics.density);
		return dp;
	}

	// Estimates how many lines a string wraps to at a given width/text size.
	private static int countWrappedLines(String txtStr, int width, TextPaint textPaint) {
		int lines;
		try {
			String remainingText = txtStr;
			int charsProcessed = 0;
			lines = 0;
			while (charsProcessed != remainingText.length() && remainingText.length() > 0) {
				// breakText returns how many leading characters fit in width. The code then backs
				// up to the last space, so a word is never split across lines.
				charsProcessed = textPaint.breakText(remainingText, true, width, null);
				if (charsProcessed < remainingText.length()) {
					if (remainingText.charAt(charsProcessed - 1) != ' ' && remainingText.charAt(charsProcessed) != ' ') {
						do {
							charsProcessed--;
						} while (remainingText.charAt(charsProcessed) != ' ' && charsProcessed >= 0);
					}
				}
				lines++;
				if (charsProcessed < remainingText.length()) {
					// The +1 skips the space at the break, so the next line does not start with
					// it.
					remainingText = remainingText.substring(charsProcessed + 1);
				} else {
					remainingText = "";
				}
			}
		} catch (Exception ex) {
			// Any exception, such as from a word with no space before it to break at, is counted
			// as a single line. An empty string gives 0 lines.
			lines = 1;
		}
		return lines;
	}

	/**
	 * Convenience overload -- derives the bitmap size from the widget layout, or from the
	 * given bounds converted to pixels.
	 */
	public static Bitmap getWidgetBitmap(Context context, Widget w, LocationInfo li, WidgetBounds bounds, boolean showIndex, boolean forceReload) {
		// This overload always uses scaleToBounds, so bounds are in dp, or derived from the layout
		// when null.
		return getWidgetBitmapScaled(context, w, li, bounds, showIndex, forceReload, true);
	}

	/**
	 * Main rendering method. Composes the entire widget (background, utilities, dividers,
	 * location text, time, date, weather) into a single Bitmap and returns it.
	 *
	 * @param context     Android application context for resource access.
	 * @param w           The Widget container holding the interchangeable component items.
	 * @param li          Location data (alias, name, ID, WeatherSet). May be null.
	 * @param bounds      When scaleToBounds is false, these are the actual pixel dimensions to use.
	 *                    When scaleToBounds is true and bounds is given, its dimensions are converted
	 *                    from dp to pixels; when null, the size is derived from the widget layout.
	 * @param showIndex   Whether to overlay index numbers on the utility items.
	 * @param forceReload If true, loads the default weather when the location has none.
	 *                    If false, draws the no-weather or no-network icon instead.
	 * @param scaleToBounds If true, derives the bitmap size from the widget layout (scaled 1.5x)
	 *                    or from the dp bounds. If false, uses bounds as pixels.
	 * @return The rendered Bitmap, or null if the widget is null, the dimensions are zero or
	 *         the bitmap could not be allocated.
	 */
	public static Bitmap getWidgetBitmapScaled(Context context, Widget w, LocationInfo li, WidgetBounds bounds, boolean showIndex, boolean forceReload, boolean scaleToBounds) {
		if (w == null) return null;
		// Initialize the AppUtils key used by the static helpers below.
		AppUtils.deriveKey(context);
		ColorSet colors = w.getColorSet(context);
		String locStr = "";
		FontSet fs1 = w.getGeneralFontSet(context);
		Typeface fontFace = null;
		if(fs1!=null) fontFace = fs1.getTypeface(context);
		// Every render overwrites this static flag. drawBatteryLevel and drawBatteryIcon read it,
		// so they always see the value from the most recent call.
		compactMode = AppUtils.cachedKey[0]!= -105 || AppUtils.cachedKey[6]!= -52;
		// Determine bitmap pixel dimensions -- either calculated from widget layout or from explicit bounds
		int bitmapWidth;
		int bitmapHeight;
		boolean explicitBounds;
		if (scaleToBounds) {
			if (bounds == null) {
				// Layout-size path: start with natural cell dimensions, then scale 1.5x
				int numCols = w.getFormFactor().getCols();
				int numRows = w.getFormFactor().getRows();
				int cellWidth = context.getResources().getInteger(R.integer.cellwidth);
				int cellHeight = context.getResources().getInteger(R.integer.cellheight);
				// Apply non-standard cell constants for special layouts (1x4, 4x1, 5x1, 1x1, 2x2)
				WidgetLayout layoutEnum = w.getLayout();
				if (layoutEnum == WidgetLayout.L1x4) {
					cellWidth = context.getResources().getInteger(R.integer.cellwidth_1x4);
					cellHeight = context.getResources().getInteger(R.integer.cellheight_1x4);
				} else if (layoutEnum == WidgetLayout.L4x1 || layoutEnum == WidgetLayout.L5x1) {
					cellWidth = context.getResources().getInteger(R.integer.cellwidth_4x1);
					cellHeight = context.getResources().getInteger(R.integer.cellheight_4x1);
				} else if (layoutEnum == WidgetLayout.L1x1) {
					cellWidth = context.getResources().getInteger(R.integer.cellwidth_1x1);
					cellHeight = context.getResources().getInteger(R.integer.cellheight_1x1);
				} else if (layoutEnum == WidgetLayout.L2x2) {
					cellWidth = context.getResources().getInteger(R.integer.cellwidth_2x2);
					cellHeight = context.getResources().getInteger(R.integer.cellheight_2x2);
				}
				// Example: with a cell width of 74 dp, 4 columns and density 2.0, this gives 592
				// px, which becomes 888 px after the 1.5x scale.
				int calculatedWidth = dpToPx(context, cellWidth * numCols);
				bitmapHeight = (int) (dpToPx(context, cellHeight * numRows) * 1.5f);
				bitmapWidth = (int) (calculatedWidth * 1.5f);
				explicitBounds = false;
			} else {
				// Explicit bounds path: convert dp dimensions to pixels (no additional scaling)
				bitmapWidth = dpToPx(context, bounds.getWidth().intValue());
				bitmapHeight = dpToPx(context, bounds.getHeight().intValue());
				explicitBounds = true;
			}
		} else {
			// Caller provided exact pixel dimensions -- use them directly
			bitmapWidth = bounds.getWidth().intValue();
			bitmapHeight = bounds.getHeight().intValue();
			explicitBounds = false;
		}
		// Byte 32 of the key, checked together with compact mode to decide whether the widget is drawn empty.
		byte b = AppUtils.cachedKey[32];
		boolean hasFullKey = b == -22;
		// Only a zero size is rejected here. The key bytes above are read even for a widget that
		// is then dropped.
		if (bitmapWidth == 0 || bitmapHeight == 0) return null;
		// Here compactMode still holds its first value. An empty widget still draws its
		// background, utilities and text; it only skips loading the default weather.
		boolean emptyWidget = compactMode || !hasFullKey;
		if (li != null) {
			// Priority: alias > name > default (only for location ID 0)
			locStr = li.getLocationAlias();
			if (locStr == null || locStr.length() == 0)
				locStr = li.getLocName();
			if ((locStr == null || locStr.length() == 0) && li.getLocId() == 0)
				locStr = context.getString(R.string.defaultLocationName);
		}
		// ARGB_8888 provides full transparency support for overlays and alpha blending
		Config bitmapConfig = Config.ARGB_8888;
		Bitmap bitmap = null;
		Canvas canvas = null;
		try {
			// This second assignment widens compactMode with one more key byte. It runs after
			// emptyWidget is fixed, so that byte changes how utilities are drawn but not whether
			// the default weather is loaded.
			compactMode = emptyWidget || AppUtils.cachedKey[12]!=20;
			// A collection is requested before the large ARGB_8888 allocation to lower the chance
			// of OutOfMemoryError.
			System.gc();
			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, bitmapConfig);
		} catch(OutOfMemoryError err) {
			// Allocation failure is logged and reported, and the caller gets null instead of a
			// bitmap.
			Log.e("Recast getWidgetBitmap","out of memory error. Widget Layout="+w.getLayout().toString());
			com.b.network.ErrorReporter.getInstance(context, com.b.network.ServiceUtil.getDeviceId(context)).report("outOfMemoryErrorCondition", "Widget Layout="+ w.getLayout().toString(), "Recast getWidgetBitmap - out of memory error");
			return null;
		}
		canvas = new Canvas(bitmap);

		// Draw the widget background (solid color or image overlay)
		drawShape(context, canvas, w.getBackground(), bitmapWidth, bitmapHeight);

		// An empty widget never loads the default weather
		forceReload = emptyWidget ? false : forceReload;
		boolean weatherSet = false;
		if (w.hasWeatherItems() && li != null) {
			if (forceReload) {
				if (li.getWeatherSet() == null) {
					// No weather data loaded yet -- try to load the default weather
					weatherSet = true;
					WeatherData wthrSet = WeatherService.loadDefaultWeather(context);
					if (wthrSet != null) {
						li.setWeatherSet(wthrSet, false);
					}
				}
			}
			else {
				// Without weather data, draw the no-weather or no-network icon in the weather error slot,
				// or a placeholder over the whole widget when there is no such slot.
				if (li.getWeatherSet() == null) {
					String symbolPath = "sharedimages/no_weather_icon.svg";
					if(!AppUtils.isNetworkConnected(context)) symbolPath = "sharedimages/no_network_icon.svg";
					ComponentItem errorItem = w.getItem("weathererror");
					if(errorItem == null) {
						drawPlaceholderIcon(context, canvas, fontFace, bitmapWidth, bitmapHeight, symbolPath, locStr);
						// The placeholder replaces the whole widget, so utilities, time and
						// weather are not drawn on this path.
						return bitmap;
					}
					WidgetBounds errorBounds = errorItem.getBounds();
					// Item bounds are fractions of the widget size. For example, x = 0.25 on a 400
					// px wide bitmap gives 100 px.
					int x = (int)(errorBounds.getX() * bitmapWidth);
					int y = (int)(errorBounds.getY() * bitmapHeight);
					int h = (int)(errorBounds.getHeight() * bitmapHeight);
					int wd = (int)(errorBounds.getWidth() * bitmapWidth);
					try {
						com.larvalabs.svgandroid.SVG noNetworkSymbol = com.larvalabs.svgandroid.SvgLoader.getSVGFromAsset(context.getAssets(), symbolPath, null, h);
						if(noNetworkSymbol != null) {
							double ratio = getPictureAspectRatio(noNetworkSymbol);
							int drawH = h;
							int drawW = (int)(drawH * ratio);
							// Fit by height first, then by width if the symbol is too wide. For
							// example, h = 100 with ratio 2 gives width 200; if wd is 150, the
							// symbol becomes 150 x 75 and is centered 12 px down.
							if(drawW > wd) {
								drawW = wd;
								drawH = (int)((float) drawW / (float) ratio);
							}
							int centeringX = (wd - drawW) / 2;
							int centeringY = (h - drawH) / 2;
							RectF rectF = new RectF(x + centeringX, y + centeringY, x + centeringX + drawW, y + centeringY + drawH);
							canvas.drawPicture(noNetworkSymbol.getPicture(), rectF);
						}
					} catch (Exception e) {
					}
				}
			}
		}

		// Index labels start at 1 and are shared by battery-level and other utility items in item
		// order, so they only count items that are drawn.
		int iconUtilIndex = 1;

		// Draw utility icons, dividers and the location name
		ArrayList<ComponentItem> items = w.getItems();
		for (int j = 0; j < items.size(); j++) {
			ComponentItem item = items.get(j);
			if (item.isUtility()) {
				UtilitySet util = w.getUtilIconSet(context);
				if (item.getType().equals("batterylevel")) {
					int ind = showIndex?iconUtilIndex++:-1;
					drawBatteryLevel(context, canvas, util, item, colors, fontFace, bitmapWidth, bitmapHeight, ind);
				}
				else {
					int ind = showIndex?iconUtilIndex++:-1;
					drawBatteryIcon(context, canvas, util, item, colors, fontFace, bitmapWidth, bitmapHeight,ind);
				}
			} else if (item.isDivider()) {
				// Every divider item must be a DividerSetting, or this cast throws
				// ClassCastException.
				drawGradient(context, colors, (DividerSetting) item, canvas, bitmapWidth, bitmapHeight);
			} else if (item.getType().equals("location")) {
				drawWidgetText(item, canvas, locStr, fontFace, colors, bitmapWidth, bitmapHeight);
			}
		}
		// drawWatchFace reads this flag, so it has to be set before the call.
		WatchFaceRenderer.debugShift = compactMode;
		if (w.hasTimeItems()) {
			// Drawing order is background, then utilities, dividers and location, then time, then
			// weather. Later layers paint over earlier ones.
			WatchFaceRenderer.drawWatchFace(context, w, li, canvas, bitmapWidth, bitmapHeight);
		}

		if (w.hasWeatherItems()) {
			WeatherRenderer.drawWidget(context, w, li, canvas, bitmapWidth, bitmapHeight, explicitBounds);
		}
		// Clear the default weather that was set for this rendering
		if (weatherSet) {
			// weatherSet can only be true when li was non-null, so li cannot be null here.
			li.setWeatherSet(null, true);
		}

		return bitmap;
	}

	private static Bitmap getErrorBitmap(Context context, Widget w, String errorMsg) {
		// Unlike the layout path in getWidgetBitmapScaled, the error bitmap uses the standard cell
		// size with no 1.5x scale, even for special layouts.
		int num_cols = w.getFormFactor().getCols();
		int num_rows = w.getFormFactor().getRows();
		int cellWidth = context.getResources().getInteger(R.integer.cellwidth);
		int cellHeight = context.getResources().getInteger(R.integer.cellheight);
		int width = dpToPx(context, cellWidth * num_cols);
		int height = dpToPx(context, cellHeight * num_rows);
		Bitmap bitmap = null;
		Config bitmapConfig = Config.ARGB_8888;
		Canvas canvas = null;
		try {
			// Returns null if allocation or drawing fails. OutOfMemoryError is an Error, not an
			// Exception, so only the second catch handles it.
			bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			canvas = new Canvas(bitmap);
			drawShape(context, canvas, w.getBackground(), width, height);
			drawPlaceholderIcon(context, canvas, null, width, height, errorMsg, "");
		} catch (Exception e) {
		} catch(OutOfMemoryError err) {
			Log.e("Recast getErrorBitmap","out of memory error. Widget Layout="+w.getLayout().toString());
			com.b.network.ErrorReporter.getInstance(context, com.b.network.ServiceUtil.getDeviceId(context)).report("outOfMemoryErrorCondition", "Widget Layout="+w.getLayout().toString(), "Recast getErrorBitmap - out of memory error");
		}
		return bitmap;
	}

	public static String getImageCacheDir(Context context) {
		File cacheDir = null;
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			// Prefer the app's external cache dir. If it is missing, fall back to a package-named
			// folder on external storage. If it exists, that folder is deleted so images are not
			// kept in two places.
			cacheDir = context.getExternalCacheDir();
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
			if (cacheDir == null) { //No external cache dir, so a directory on the SD card is used instead
				cacheDir = new File(path);
				if (!cacheDir.exists()) {
					Log.d("** getCacheDir **", "getExternalCacheDir is null. Creating another dir on SDCard - " + path);
					// If the folder cannot be created, cacheDir becomes null and the internal
					// files dir is used below.
					if(cacheDir.mkdirs() == false) cacheDir = null;
				}
			} else { //The external cache dir is available, so the old directory on the SD card is removed
				File checkPath = new File(path);
				if (checkPath.exists()) {
					AppUtils.deleteDirectory(checkPath);
				}
			}
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) { //Read only: fall back to the internal files dir below
			Log.e("** getCacheDir **", "External storage is available but READ ONLY!!");
		}
		if (cacheDir == null) {
			cacheDir = context.getFilesDir();
			if (cacheDir == null) {
				// An empty string tells every caller that no cache dir is available; all of them
				// check for this with isNullOrEmpty.
				return "";
			}
		}
		File img_files = new File(cacheDir, "images");
		if (!img_files.exists()) {
			// The .nomedia file and permissions are only set up when the images folder is first
			// created.
			img_files.mkdirs();
			try {
				AppUtils.setFullPermissions(img_files);
				File dontIndex = new File(img_files, ".nomedia");
				dontIndex.createNewFile();
			} catch (IOException e) {
				Log.e("** getCacheDir **", "Failed to change mode or create .nomedia file" + e.getMessage());
			}
		}
		return img_files.getAbsolutePath();
	}

	/**
	 * Renders the widget to a Bitmap and caches it.
	 *
	 * 1. Calls getWidgetBitmap(), or getErrorBitmap() if the error param is non-empty
	 * 2. Saves the bitmap to the app's external cache or internal files/images/ dir
	 * 3. Alternates the widget page between 1 and 2
	 * 4. Deletes the cached image of the next page
	 *
	 * Returns the cache file path, or an empty string on failure.
	 */
	public static String saveWidgetImage(Context context, Widget w, LocationInfo li, String error) {
		File file = null;
		Bitmap bitmap = null;
		try {
			if (error != null && error.length() != 0) {
				// getErrorBitmap may return null, in which case compress throws and the catch
				// below returns an empty string.
				bitmap = getErrorBitmap(context, w, error);
			} else {
				bitmap = getWidgetBitmap(context, w, li, null, false, false);
			}
			String filePath = getImageCacheDir(context);
			if (!isNullOrEmpty(filePath)) {
				String imageFilePath = "widgetBmp"+ w.getLayout().toString()+"_"+w.getId()+"_"+w.getPage();
				file = new File(filePath, imageFilePath);
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				// Toggle page so the next saveWidgetImage call writes to the other file
				if (w.getPage() == 2)
					w.setPage(1);
				else
					w.setPage(2);
				// The name must be built exactly as above, with the page number last, or the wrong
				// file is deleted.
				deleteCachedImage(context, "widgetBmp"+ w.getLayout().toString()+"_"+w.getId()+"_"+w.getPage());
			}
		} catch (Exception e) {
			// On failure the bitmap is still recycled, and no path is returned.
			if (bitmap != null) bitmap.recycle();
			return "";
		}
		if (bitmap != null) bitmap.recycle();
		String fp = "";
		if (file != null) fp = file.getAbsolutePath();
		return fp;
	}


	/**
	 * Returns the item's color.
	 * If colorSet is provided and has a style for the item's type, its fill color is returned.
	 * Otherwise the font color of the ComponentItem is returned.
	 *
	 * @param colorSet the theme color set
	 * @param fd       the field
	 * @return the color
	 */
	public static String getFieldValue(ColorSet colorSet, ComponentItem fd) {
		String color = fd.getFontColor();
		if (colorSet != null) {
			ItemStyle fstyle = colorSet.getItemStyle(fd.getType());
			if (fstyle != null) {
				// A matching style replaces the font color with its fill color.
				color = fstyle.fillColor;
			}
		}
		return color;
	}

	/**
	 * Returns the shadow definition from the icon set, falling back to getLabelText for the item.
	 *
	 * @param colorSet the theme color set
	 * @param fd       the field
	 * @param iconSet  the icon set
	 * @return the shadow definition, or an empty string if fd is null
	 */
	public static String getTextOrOverride(ColorSet colorSet, ComponentItem fd, IconSet iconSet) {
		String text = "";
		if ((fd == null)) return text;
		if (iconSet == null) {
			// The icon set's text value wins, and the item's shadow definition is the fallback.
			// The result is used as a shadow string.
			text = getLabelText(colorSet, fd);
		} else {
			text = iconSet.getTextValue();
			if (text == null || text.length() == 0)
				text = getLabelText(colorSet, fd);
		}
		return text;
	}

	public static HashMap fitTextToBox(String txtStr, int w, int h, int numLines, Typeface fontFace, boolean previewMode) {
		HashMap<String,Object> params = new HashMap<String,Object>();
		// numLines must be at least 1, or this division throws ArithmeticException. The starting
		// text size is the height of one line.
		int roughFit = h / numLines;
		TextPaint paint = new TextPaint();
		int resultHeight = roughFit;
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setTextSize(roughFit);
		paint.setAntiAlias(true);
		if(fontFace!=null) paint.setTypeface(fontFace);
		int newText = (int) paint.measureText(txtStr);
		int maxW = w * numLines;
		if (numLines == 1) {
			// Single-line mode shrinks the text by 2% per step. Below 50 px, the int cast makes
			// each step exactly 1 px (40 becomes 39). Outside preview mode it stops at 10 px, and
			// the ellipsis below handles any text that still overflows.
			while (newText > maxW) {
				resultHeight = (int) (resultHeight * .98);
				if (resultHeight <= 10 && !previewMode) break;
				paint.setTextSize(resultHeight);
				newText = (int) paint.measureText(txtStr);
			}
		} else { //If this has been set to be multiple lines, we have try to fit the number of lines into the bounds (h and numLines)
			int calculatedLines = countWrappedLines(txtStr, w, paint);
			// Text that exactly fills the allowed lines is shrunk by 10% once, which leaves a
			// margin against rounding in the wrap estimate.
			if (calculatedLines == numLines) { //Shrink slightly when the text exactly fills the lines
				resultHeight = (int) (resultHeight * .9);
				paint.setTextSize(resultHeight);
			}
			// Multi-line mode shrinks in 10% steps until the wrapped line count fits, with the
			// same 10 px floor outside preview mode.
			while (calculatedLines > numLines) {
				resultHeight = (int) (resultHeight * .9);
				if (resultHeight <= 10 && !previewMode) break;
				paint.setTextSize(resultHeight);
				calculatedLines = countWrappedLines(txtStr, w, paint);
			}
			numLines = calculatedLines;
		}
		// maxW was computed from the requested numLines, before the reassignment above. A single
		// character is never ellipsized.
		if (newText > maxW && txtStr.length() > 1) {
			CharSequence fitText = TextUtils.ellipsize(txtStr, paint, maxW, TextUtils.TruncateAt.END);
			params.put("textstring", fitText.toString());
		} else
			params.put("textstring", txtStr);
		// Callers read exactly these three keys: textstring, textsize and wrappedLines.
		params.put("textsize", resultHeight);
		params.put("wrappedLines", numLines);
		paint.setTypeface(null);
		return params;
	}

	public static void saveBitmapToCache(Context context, Bitmap bitmap, String imageFilePath) {
		if(bitmap==null) return;
		try {
			String filePath = getImageCacheDir(context);
			if (!isNullOrEmpty(filePath)) {
				File file = new File(filePath, imageFilePath);
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Proportions of the height: the symbol covers 20% to 80%, and the text box covers 85% to 95%.
	 * For example, h = 200 puts the symbol at 40 to 160 px and the text at 170 to 190 px.
	 * locationStr must be non-null.
	 */
	private static void drawPlaceholderIcon(Context context, Canvas canvas, Typeface fontFace, int wideSide, int shortSide, String symbolPath, String locationStr) {
		int h = shortSide;
		int w = wideSide;
		int margin = (int) (w * .02);
		int padding = (int) (h * .85);
		int locBoxHt = (int) (h * .1);
		int symbolHt = (int) (h * .6);
		try {
			com.larvalabs.svgandroid.SVG symbol = com.larvalabs.svgandroid.SvgLoader.getSVGFromAsset(context.getAssets(), symbolPath, null, symbolHt);
			double ratio = getPictureAspectRatio(symbol);
			int symbolWd = (int) (symbolHt * ratio);
			int x = (w - symbolWd) / 2;
			int y = (int) (h * 0.2);
			RectF rectF = new RectF(x, y, x + symbolWd, y + symbolHt);
			canvas.drawPicture(symbol.getPicture(), rectF);
		} catch (Exception e) {
		}
		if (locationStr.length() > 0) {
			String color = "#838384";
			drawColoredText(canvas, locationStr, "center", "middle", margin, padding, w - margin, locBoxHt, color, 0, 1, fontFace, "");
		}
	}

	public static void drawScaledPicture(Context context, Canvas canvas, com.larvalabs.svgandroid.SVG svgImageRef, Overlay glyph, int wideSide, int shortSide) {
		if (svgImageRef != null) {
			int imageWidth = wideSide;
			int imageHeight = shortSide;
			int adjustX = 0;
			double ratio = getPictureAspectRatio(svgImageRef);
			// Landscape boxes are drawn stretched to the full rect; only portrait or square boxes
			// keep the picture's ratio and crop.
			if (imageWidth <= imageHeight)  //Taller than wide: scale the picture to the full height
			{
				int scaledWidth = (int) (ratio * imageHeight);
				double dragRatio = glyph != null ? glyph.getThemeRatio(context) : -1;
				if (scaledWidth > imageWidth) { //If the picture is still wider, then we need to do one of two things.
					if (glyph == null || dragRatio < 0) {
						//Just center and crop on the left and right equally
						adjustX = -(scaledWidth - imageWidth) / 2;
					} else {
						// The theme ratio picks the crop position. For example, a 200 px wide
						// picture in a 100 px box with dragRatio 0.1 shifts left by 20 px instead
						// of the centered 50 px.
						adjustX = -(int) (dragRatio * scaledWidth);
					}
				}
				imageWidth = scaledWidth;
			}
			RectF rectF = new RectF(adjustX, 0, adjustX + imageWidth, imageHeight);
			canvas.drawPicture(svgImageRef.getPicture(), rectF);
		}
	}

	public static void drawDigitText(Context context, Canvas canvas, FontSet fontSet, ColorSet colorSet, ComponentItem componentItem, String txtStr, int wideSide, int shortSide) {
		if(fontSet==null) return;
		String field_shadow = getLabelText(colorSet, componentItem);
		String align = componentItem.getItem("align");
		double fontsize = componentItem.getDoubleItem("fontsize");
		WidgetBounds bounds = componentItem.getBounds();
		int x = (int) (bounds.getX() * wideSide);
		int y = (int) (bounds.getY() * shortSide);
		int w = (int) (bounds.getWidth() * wideSide);
		int h = (int) (bounds.getHeight() * shortSide);
		int boxH = h;
		if (fontsize != 0)
			h = (int) (h * fontsize);
		ArrayList<Double> aspectRatios = new ArrayList<Double>();
		ArrayList<CharType> symbols = new ArrayList<CharType>();
		for (int z = 0; z < txtStr.length(); z++) {
			char glyph = txtStr.charAt(z);
			CharType symbol = SymbolMapper.toSymbol(glyph);
			double aspectRatio = getElementAspectRatio(context, symbol, fontSet);
			aspectRatios.add(aspectRatio);
			symbols.add(symbol);
		}
		int totalW = w;
		// Shrink the digit height by 2% per pass until the digits plus the gaps after each one fit
		// under the box width. The gap is a dimension in pixels.
		while (totalW >= w && h > 0) {
			totalW = 0;
			for (int z = 0; z < aspectRatios.size(); z++) {
				int pictureWd = (int) (h * aspectRatios.get(z));
				totalW += pictureWd + context.getResources().getDimension(R.dimen.time_digit_gap);
			}
			h = (int) (h * .98);
		}
		// align must be non-null here, unlike in the other text methods.
		if (align.equalsIgnoreCase("center"))
			x += (w - totalW) / 2;
		else if (align.equalsIgnoreCase("right"))
			x += w - totalW;
		// Vertical centering uses the original box height, so a smaller fontsize fraction leaves
		// equal space above and below.
		y += (boxH - h) / 2;
		for (int z = 0; z < aspectRatios.size(); z++) {
			CharType symbol = symbols.get(z);
			com.larvalabs.svgandroid.SVG pic = fontSet.renderGlyph(context, symbol, componentItem.getType(), field_shadow, h);
			// Glyphs the font set cannot render are skipped without moving x.
			if (pic != null) {
				int pictureWd = (int) (h * getPictureAspectRatio(pic));
				RectF rectF = new RectF(x, y, x + pictureWd, y + h);
				canvas.drawPicture(pic.getPicture(), rectF);
				x += (pictureWd + context.getResources().getDimension(R.dimen.time_digit_gap));
			}
		}
	}

	public static void drawBatteryLevel(Context context, Canvas canvas, UtilitySet util, ComponentItem componentItem, ColorSet colorSet, Typeface fontFace, int wideSide, int shortSide, int counter) {
		if (componentItem == null) return;
		ActionStore store = ActionStore.getInstance(context);
		MotorolaBatterySetting batteryPackage = (MotorolaBatterySetting) store.lookup("batterylevel");
		// A negative level means none is known, so nothing is drawn, including the index label.
		if(batteryPackage.getLevel()<0) return;
		WidgetBounds bounds = componentItem.getBounds();
		float w = bounds.getWidth().floatValue()*wideSide;
		float h = bounds.getHeight().floatValue()*shortSide;
		int batLevel;
		if (!compactMode) batLevel = batteryPackage.getLevel();
		else batLevel = 0;
		if (componentItem.getBooleanItem("showLabel", false)) {
			float labelWidth = componentItem.getFloatItem("labelWidth") * w;
			if (labelWidth == 0)
				labelWidth = w * 1;
			float labelHeight = componentItem.getFloatItem("labelHeight") * h;
			if (labelHeight == 0)
				labelHeight = h * 0.3f;
			float batteryX = bounds.getX().floatValue()*wideSide+(w/2-labelWidth/2);
			float batteryY = bounds.getY().floatValue()*shortSide+h - labelHeight;
			// Levels of 99 and above are shown as 100%.
			if (batLevel >= 99)
				batLevel = 100;
			String batLevelText = batLevel + "%";
			if (batLevel < 0)
				batLevelText = "";
			String align = componentItem.getItem("align");
			String verticalAlign = componentItem.getItem("verticalalign");
			double fontsize = componentItem.getDoubleItem("fontsize");
			String fontShadow = getLabelText(colorSet, componentItem);
			drawColoredText(canvas, batLevelText, align, verticalAlign, (int) batteryX, (int) batteryY, (int) labelWidth, (int) labelHeight, getFieldValue(colorSet, componentItem), fontsize, 1, fontFace, fontShadow);
			h = h - labelHeight;
		}
		if (util != null) {
			// The plugged-in state comes from getBatteryLevel, a different getter from the
			// getLevel used for the displayed value.
			boolean pluggedIn = batteryPackage.getBatteryLevel()>0;
			com.larvalabs.svgandroid.SVG pic = util.renderBatteryImage(context, (float)batLevel/100f, pluggedIn, h);
			if(pic != null) {
				float picAspectRatio = (float)getPictureAspectRatio(pic);
				float width = picAspectRatio*h;
				float height = h;
				// Fit the icon by height, then reduce it to the item width if it is too wide,
				// keeping the aspect ratio.
				if(width > w) {
					width = w;
					height = w/picAspectRatio;
				}
				float x = bounds.getX().floatValue()*wideSide+(w/2-width/2);
				float y = bounds.getY().floatValue()*shortSide+(h/2-height/2);
				Picture src = pic.getPicture();
				Bitmap bitmap = null;
				try {
					bitmap = Bitmap.createBitmap((int)width, (int)height, Config.ARGB_8888);
					Canvas wc = new Canvas(bitmap);
					wc.drawPicture(src, new RectF(0, 0, width, height));
					drawShadowedBitmap(bitmap, canvas, (int)x, (int)y, getLabelText(colorSet, componentItem));
				} catch(OutOfMemoryError err) {
					Log.e("Recast drawBattery","out of memory error. WidgetW="+wideSide+" WidgetH="+shortSide);
					com.b.network.ErrorReporter.getInstance(context, com.b.network.ServiceUtil.getDeviceId(context)).report("outOfMemoryErrorCondition", "WidgetW="+wideSide+" WidgetH="+shortSide, "Recast drawBattery - out of memory error");
				} catch (Exception e) {}
				if(bitmap != null) bitmap.recycle();
			}
		}
		// -1 means no index label; other values draw the number in cyan over the item.
		if (counter != -1) {
			float iconW = bounds.getWidth().floatValue() * wideSide;
			float iconH = bounds.getHeight().floatValue() * shortSide;
			String align = componentItem.getItem("align");
			float x = wideSide * bounds.getX().floatValue();
			float y = shortSide * bounds.getY().floatValue();
			drawColoredText(canvas, String.valueOf(counter), align, "", (int)x, (int)y, (int)iconW, (int)iconH, "#00ffff", .8,1, fontFace, "#000000 0.025 0.025 0.025");
		}
	}

	static void drawShape(Context context, Canvas canvas, Overlay glyph, int wideSide, int shortSide) {
		if (glyph == null) return;
		switch (glyph.getFillMode()) {
			case COLOR:
				if (glyph != null) {
					Paint paint = new Paint();
					// Opacity is a 0 to 1 fraction, so 0.5 gives alpha 127. This alpha replaces
					// any alpha in the parsed color.
					int alpha = (int) (glyph.getOpacity() * 255f);
					int color = Color.parseColor(glyph.getColor());
					paint.setColor(color);
					paint.setAlpha(alpha);
					WidgetBounds bounds = glyph.getPlacement();
					int x = (int) (bounds.getX() * wideSide);
					int y = (int) (bounds.getY() * shortSide);
					int width = (int) (bounds.getWidth() * wideSide);
					int height = (int) (bounds.getHeight() * shortSide);
					float rx = 0f;
					float ry = 0f;
					if(glyph.getShape() == Shape.ROUND) {
						// The corner radius scales with the widget's short side. For example,
						// shortSide 300 with borderWidth 0.05 gives 15 px.
						rx = (shortSide * glyph.getBorderWidth());
						ry = rx;
					}
					canvas.drawRoundRect(new RectF(x, y, (float) x + width, (float) y + height), rx, ry, paint);
					paint.setAlpha(0xff);
				}
				break;
			case IMAGE:
				Theme theme = glyph.getTheme(context);
				if(theme != null) {
					WidgetBounds bounds = glyph.getPlacement();
					int x = (int) (bounds.getX() * wideSide);
					int y = (int) (bounds.getY() * shortSide);
					int width = (int) (bounds.getWidth() * wideSide);
					int height = (int) (bounds.getHeight() * shortSide);
					if(theme.isSvgFor(glyph.getLayoutType())) {
						com.larvalabs.svgandroid.SVG svgImageRef = glyph.renderBackground(context, height);
						if(svgImageRef != null) {
							boolean preserveAspectRatio = glyph.isPreserveAspect(context);
							if(preserveAspectRatio) {
								// Scale to the whole widget, keeping the picture's aspect ratio
								double ratio = getPictureAspectRatio(svgImageRef);
								width = wideSide;
								height = shortSide;
								// Preserve-aspect scales the picture to the widget's long side,
								// and the offset is derived from the picture's own size.
								if(wideSide > shortSide) {
									height = (int)(wideSide/ratio);
									y = (svgImageRef.getPicture().getHeight()-height)/2 + y;
								}
								else {
									width = (int)(ratio*shortSide);
									x = (svgImageRef.getPicture().getWidth()-width)/2 + x;
								}
							}
							RectF rectF = new RectF(x, y, x + width, y + height);
							canvas.drawPicture(svgImageRef.getPicture(), rectF);
						}
					}
				}
				break;
		}
	}

	public static void setWidgetImageUri(Context context, RemoteViews rv, Widget w, String imageFilePath) {
		if(imageFilePath == null || imageFilePath.length() == 0) {
			Log.e("** RecastView:drawWidget **", "File path is NULL!");
		}
		else {
			// The provider authority is the package name. The id and file path travel as query
			// parameters, and the path is not encoded.
			String uri = "content://" + context.getPackageName() + "/widget?id=" + w.getId() + "&imageFilePath=" + imageFilePath;
			Log.d("** drawWidget **", uri);
			try {
				rv.setImageViewUri(R.id.Widget, Uri.parse(uri));
			} catch (Exception e) {
				Log.e("** RecastView:drawWidget **", "Exception in setImageViewUri = " + e.getMessage());
			}
		}
	}

	public static void clearWidgetCache(Context context, Widget w) {
		if(w==null) return;
		if(!w.isFullScreen()) {
			// The prefix leaves out the page number, so files for both pages match. Full-screen
			// widgets keep their cached images.
			String imageFilePath = "widgetBmp"+ w.getLayout().toString()+"_"+w.getId()+"_";
			deleteCachedFiles(context, imageFilePath);
		}
	}

	public static void drawGradient(Context context, ColorSet colorSet, DividerSetting fd, Canvas canvas, int width, int height) {
		if (fd != null) {
			WidgetBounds bounds = fd.getBounds();
			if (bounds != null) {
				int x = (int) (bounds.getX() * width);
				int y = (int) (bounds.getY() * height);
				int w = (int) (bounds.getWidth() * width);
				int h = (int) (bounds.getHeight() * height);
				int startColor;
				int endColor;
				String fd_color = getFieldValue(colorSet, fd);
				if (fd_color != null && fd_color.length() != 0) {
					// A "start,end" value gives a two-color gradient, and a single color gives a
					// flat fill. An empty value falls back to the item's startColor and endColor.
					int sep = fd_color.indexOf(',');
					if (sep != -1) {
						startColor = Color.parseColor(fd_color.substring(0,sep));
						endColor = Color.parseColor(fd_color.substring(sep+1,fd_color.length()));
					}
					else {
						startColor = Color.parseColor(fd_color);
						endColor = startColor;
					}
				}
				else {
					startColor = Color.parseColor(fd.getItem("startColor"));
					endColor = Color.parseColor(fd.getItem("endColor"));
				}
				// strokeWidth is in dp; 0 or less means a filled rect.
				int strokeWidth = dpToPx(context, fd.getIntItem("strokeWidth"));
				// The gradient runs from the canvas origin, not from (x, y). With CLAMP, points
				// past (w, h) take endColor.
				LinearGradient gradient = new LinearGradient(0, 0, w, h, startColor, endColor, TileMode.CLAMP);
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				if (strokeWidth > 0) {
					p.setStyle(Style.STROKE);
					p.setStrokeWidth(strokeWidth);
				} else
					p.setStyle(Style.FILL);
				p.setShader(gradient);
				canvas.drawRect(new Rect(x, y, x + w, y + h), p);
			}
		}
	}

	public static void drawTextWithIcon(Context context, ComponentItem fd, Canvas canvas, IconType glyph, String txtStr, Typeface fontFace, ColorSet colorSet, IconSet iconSet, int wideSide, int shortSide) {
		String align = fd.getItem("align");
		String verticalALign = fd.getItem("verticalalign");
		double fontsize = fd.getDoubleItem("fontsize");
		String field_shadow = getLabelText(colorSet, fd);
		int field_color = Color.parseColor(getFieldValue(colorSet, fd));
		WidgetBounds bounds = fd.getBounds();
		int x = (int) (bounds.getX() * wideSide);
		int y = (int) (bounds.getY() * shortSide);
		x += 0;
		y += 0;
		int h = (int) (bounds.getHeight() * shortSide);
		int w = (int) (bounds.getWidth() * wideSide);
		int fitHeight = h;
		if (fontsize != 0)
			fitHeight = (int) (fontsize * h);
		HashMap opText = fitTextToBox(txtStr, w, fitHeight, 1, fontFace, false);
		int textSize = (Integer) opText.get("textsize");
		TextPaint paint = new TextPaint();
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setColor(field_color);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		applyTextShadow(paint, field_shadow, textSize);
		if(fontFace!=null) paint.setTypeface(fontFace);
		int textWidth = (int) paint.measureText(txtStr);
		// The icon is an h x h square at the left edge, so alignment uses the width left over
		// after it.
		if (align != null && align.compareToIgnoreCase("center") == 0)
			x = ((w - h) - textWidth) / 2 + x;
		else if (align != null && align.compareToIgnoreCase("right") == 0)
			x = (w - h) - textWidth + x;
		Bitmap bmap = WeatherIconRenderer.createPeriodBitmap(context, glyph, h, h, iconSet);
		drawShadowedBitmap(bmap, canvas, x, y, getTextOrOverride(colorSet,fd,iconSet));
		if (verticalALign != null) {
			if (verticalALign.equalsIgnoreCase("bottom"))
				y += h - textSize;
			else if (verticalALign.equalsIgnoreCase("middle"))
				y += (h - textSize) / 2;
		}
		else
			y += (h - textSize) / 2;
		// spacing is a fraction of the item width, placed between the icon and the text.
		double spacing = fd.getDoubleItem("spacing")*w;
		canvas.save();
		if(bmap != null)
			canvas.translate(x+(int) spacing+ bmap.getWidth(), y);
		else
			canvas.translate(x, y);
		StaticLayout layout = new StaticLayout(txtStr, paint, w, Alignment.ALIGN_NORMAL, 1, 0, false);
		layout.draw(canvas);
		canvas.restore();
		paint.setTypeface(null);
		paint.clearShadowLayer();
	}

	public static void deleteCachedImage(Context context, String imageFileName) {
		String cacheDirPath = getImageCacheDir(context);
		if (!isNullOrEmpty(cacheDirPath)) {
			// delete the cached image file
			File f = new File(cacheDirPath, imageFileName);
			if (f.exists() && f.isFile()) {
				f.delete();
			}
		}
	}

	/**
	 * src is always recycled here, whether or not a shadow is drawn, so callers must not draw or
	 * reuse it afterwards.
	 */
	public static void drawShadowedBitmap(Bitmap src, Canvas dst, int x, int y, String shadow) {
		boolean error = true;
		if(src!=null) {
			if(shadow != null && shadow.length()>0) {
				// The shadow string is "color x y blur", but only the color and the blur are used
				// here. The blur is a fraction of the bitmap height; for example, 0.02 on a 50 px
				// bitmap gives a 1 px radius.
				String[] opts = shadow.split(" ");
				if(opts!=null) {
					error = false;
					String shadowColorString = (String) opts[0];
					float blurRadius = 0.02f;
					if(opts.length > 3) blurRadius = Float.parseFloat(opts[3]);
					// A blur above 0.25 is treated as bad data and reset to the 0.02 default.
					blurRadius = blurRadius>0.25?0.02f:blurRadius;
					Paint paint = new Paint();
					paint.setMaskFilter(new BlurMaskFilter(blurRadius*src.getHeight(), Blur.NORMAL));
					int[] offsetXY = new int[2];
					// extractAlpha grows the mask to make room for the blur and reports the shift
					// in offsetXY. The source is then drawn back at the negated offset so it lines
					// up inside the larger bitmap.
					Bitmap shadowMap = src.extractAlpha(paint, offsetXY);
					Bitmap result = Bitmap.createBitmap(shadowMap.getWidth(), shadowMap.getHeight(), Config.ARGB_8888);
					Canvas c = new Canvas(result);
					Paint p = new Paint();
					p.setColor(Color.parseColor(shadowColorString));
					c.drawBitmap(shadowMap, 0, 0, p);
					c.drawBitmap(src, -offsetXY[0], -offsetXY[1], null);
					dst.drawBitmap(result, x + offsetXY[0], y + offsetXY[1], null);
					shadowMap.recycle();
					result.recycle();
				}
			}
			if(error)
				dst.drawBitmap(src, x, y, null);
			src.recycle();
		}
	}

	public static void drawColorRect(Canvas canvas, Overlay glyph, int wideSide, int shortSide) {
		if(glyph==null) return;
		Paint paint = new Paint();
		paint.setColor(Color.parseColor(glyph.getColor()));
		// Fills the whole canvas; the overlay's placement and opacity are not used here.
		canvas.drawRect(new RectF(0,0,wideSide,shortSide), paint);
	}

	/**
	 * Generic-purpose multi-line text renderer used by most widget components.
	 *
	 * @param canvas       The canvas to draw on.
	 * @param txtStr       Text string to draw. Null/empty returns early.
	 * @param align        Horizontal alignment: "center", "right", or default (left).
	 * @param verticalAlign Vertical alignment: "bottom", "middle", or default (top; centered when null and single-line).
	 * @param x            Left edge of the bounding box in pixels.
	 * @param y            Top edge of the bounding box in pixels.
	 * @param w            Width of the bounding box in pixels.
	 * @param h            Height of the bounding box in pixels.
	 * @param color        Text color (ARGB int, e.g. 0xFF39b0d2).
	 * @param fontsize     Fraction of h to use as the max text size. If 0, h is used directly.
	 * @param numLines     Maximum number of lines (1 = single line with auto-shrink/ellipsize).
	 * @param fontFace     Custom Typeface or null for system default.
	 * @param field_shadow Shadow definition string (color followed by optional x offset, y offset and blur factors).
	 */
	public static void drawText(Canvas canvas, String txtStr, String align, String verticalAlign, int x, int y, int w, int h, int color, double fontsize, int numLines, Typeface fontFace, String field_shadow) {
		// Delegates to the core rendering method with autoShrink=false, preWrapped=false
		drawTextLayout(canvas, txtStr, align, verticalAlign, x, y, w, h, color, fontsize, numLines, fontFace, field_shadow, false, false);
	}

	/**
	 * Core text layout renderer. Fits text to the bounding box, applies shadow and alignment,
	 * draws via StaticLayout, and supports multi-line vertical centering.
	 *
	 * @param autoShrink If true, allowed to shrink text below 10px for long strings.
	 * @param preWrapped If true, text fitting is skipped and the string is drawn as-is.
	 */
	private static void drawTextLayout(Canvas canvas, String txtStr, String align, String verticalAlign, int x, int y, int w, int h, int color, double fontsize, int numLines, Typeface fontFace, String field_shadow, boolean autoShrink, boolean preWrapped) {
		// Null or empty text draws nothing.
		if (txtStr == null || txtStr.length() == 0)
			return;

		// Initial seed size: if fontsize is specified, use a fraction of h; otherwise use h directly.
		// fitTextToBox will iteratively shrink from this seed until the text fits.
		int seedSize = h;
		if (fontsize != 0)
			seedSize = (int) (h * fontsize);
		int resultHeight;
		int calculatedHeight;
		String resultStr = txtStr;
		// Pre-wrapped text skips fitting. It is drawn at the seed size, and numLines is assumed as
		// given.
		if (!preWrapped) {
			// Fit logic determines the largest font size that fits the text within w*numLines x h
			HashMap hm = fitTextToBox(txtStr, w, seedSize, numLines, fontFace, autoShrink);
			resultHeight = (Integer) hm.get("textsize");
			resultStr = hm.get("textstring").toString();
			calculatedHeight = (Integer) hm.get("wrappedLines");
		} else {
			resultHeight = seedSize;
			calculatedHeight = numLines;
		}
		TextPaint paint = new TextPaint();
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setColor(color);
		paint.setTextSize(resultHeight);
		paint.setAntiAlias(true);
		applyTextShadow(paint, field_shadow, resultHeight);
		if(fontFace!=null) paint.setTypeface(fontFace);
		Alignment layoutAlign = Alignment.ALIGN_NORMAL;
		if (align != null) {
			if (align.compareToIgnoreCase("center") == 0)
				layoutAlign = Alignment.ALIGN_CENTER;
			else if (align.compareToIgnoreCase("right") == 0)
				layoutAlign = Alignment.ALIGN_OPPOSITE;
		}
		StaticLayout layout = new StaticLayout(resultStr, paint, w, layoutAlign, 1, 0, false);
		// Vertical alignment within the bounding box
		if (verticalAlign != null) {
			// Offsets use the fitted size times the wrapped line count, so bottom alignment places
			// the last line at the box bottom.
			if (verticalAlign.equalsIgnoreCase("bottom"))
				y += h - (resultHeight * calculatedHeight);
			else if (verticalAlign.equalsIgnoreCase("middle"))
				y += (h - (resultHeight * calculatedHeight)) / 2;
		}
		else if(numLines==1)
			y += (h - (resultHeight * numLines)) / 2;
		canvas.save();
		canvas.translate(x, y);
		layout.draw(canvas);
		canvas.restore();
		paint.setTypeface(null);
		paint.clearShadowLayer();
	}

	public static void drawColoredText(Canvas canvas, String txtStr, String align, String verticalAlign, int x, int y, int w, int h, String color, double fontsize, int numLines, Typeface fontFace, String field_shadow) {
		drawColoredText(canvas, txtStr, align, verticalAlign, x, y, w, h, color, fontsize, numLines, fontFace, field_shadow, false, false);
	}

	public static void drawColoredText(Canvas canvas, String txtStr, String align, String verticalAlign, int x, int y, int w, int h, String color, double fontsize, int numLines, Typeface fontFace, String field_shadow, boolean autoShrink, boolean isMainBox) {
		// Color.parseColor throws IllegalArgumentException for an unrecognized color string.
		int c = Color.parseColor(color);
		drawTextLayout(canvas, txtStr, align, verticalAlign, x, y, w, h, c, fontsize, numLines, fontFace, field_shadow, autoShrink, isMainBox);
	}

	public static void drawTextNoWrap(Canvas canvas, String txtStr, String align, String verticalAlign, int x, int y, int w, int h, String color, double fontsize, Typeface fontFace, String field_shadow, boolean isMainBox) {
		drawColoredText(canvas, txtStr, align, verticalAlign, x, y, w, h, color, fontsize, 1, fontFace, field_shadow, false, isMainBox);
	}


	private static void applyTextShadow(Paint paint, String field_shadow, int scaledFontSize) {
		if(paint!=null && field_shadow != null && field_shadow.length()>0) {
			String[] opts = field_shadow.split(" ");
			if(opts!=null) {
				String shadowColorString = (String) opts[0];
				float offSetX = 0.02f; float offSetY = 0.02f; float blurRadius = 0.02f;
				if(opts.length > 1) offSetX = Float.parseFloat(opts[1]);
				if(opts.length > 2) offSetY = Float.parseFloat(opts[2]);
				if(opts.length > 3) blurRadius = Float.parseFloat(opts[3]);
				// Offsets and blur are fractions of the text size. With the 0.02 defaults at size
				// 40, both are 0.8 px. Values above 0.25 fall back to 0.02, while negative values
				// pass through unchanged.
				offSetX = (offSetX>.25?0.02f:offSetX); //If there was some corrupt value, we are making sure it does not blow up the value the shadow placement
				offSetY = (offSetY>.25?0.02f:offSetY);
				blurRadius = (blurRadius>.25?0.02f:blurRadius);
				paint.setShadowLayer(scaledFontSize*blurRadius, scaledFontSize*offSetX, scaledFontSize*offSetY, Color.parseColor(shadowColorString));
			}
		}
		else paint.clearShadowLayer();
	}

	public static void drawWidgetText(ComponentItem item, Canvas canvas, String text, Typeface fontface, ColorSet colors, int width, int height) {
		drawWidgetTextAtOffset(item, canvas, text, fontface, colors, 0, width, height);
	}

	public static void drawWidgetTextAtOffset(ComponentItem item, Canvas canvas, String text, Typeface fontface, ColorSet colors, int positionOffset, int width, int height) {
		if(item!=null) {
			int numLines = item.getIntItem("numlines");
			numLines = (numLines<=0?1:numLines);
			String align = item.getItem("align");
			String verticalAlign = item.getItem("verticalalign");
			double fontsize = item.getDoubleItem("fontsize");
			WidgetBounds bounds = item.getBounds();
			int padding = 0;
			int x = (int)(bounds.getX()*width)+padding + positionOffset;
			int y = (int)(bounds.getY()*height)+padding;
			int h = (int) (bounds.getHeight() * height);
			int w = (int) (bounds.getWidth() * width);
			String field_shadow = getLabelText(colors, item);
			h += padding;
			w -= 2*padding;
			drawText(canvas, text, align, verticalAlign, x, y, w, h, Color.parseColor(getFieldValue(colors,item)), fontsize, numLines, fontface, (field_shadow));
		}
	}

	public static void drawWidgetText(ComponentItem item, Canvas canvas, String label, String value, Typeface fontface, ColorSet colors, int width, int height) {
		// An empty value draws nothing, even when a label is given. label must be non-null.
		if(value==null || value.length()==0) return;
		int numLines = item.getIntItem("numlines");
		numLines = (numLines<=0?1:numLines);
		String align = item.getItem("align");
		String verticalAlign = item.getItem("verticalalign");
		double fontsize = item.getDoubleItem("fontsize");
		WidgetBounds bounds = item.getBounds();
		int padding = 0;
		int x = (int)(bounds.getX()*width)+padding;
		int y = (int)(bounds.getY()*height)+padding;
		int h = (int) (bounds.getHeight() * height);
		int w = (int) (bounds.getWidth() * width);
		String fieldName = getLabelText(colors, item); //Shadow definition for the text
		String field_color = item.getFontColor();
		if(colors!=null) {
			ItemStyle fstyle = null;
			String defaultName = "conditionsvalue";
			// The value color always comes from the conditionsvalue style when present, not from
			// the item's own type.
			if(defaultName.length()!=0) fstyle = colors.getItemStyle(defaultName);
			else fstyle = colors.getItemStyle(item.getType());
			if(fstyle!=null) field_color = fstyle.fillColor;
		}
		int colorValue = Color.parseColor(field_color);
		h += padding;
		w -= 2*padding;
		int h_field = h;
		int labelColorValue = colorValue;
		if (label.length() > 0) {
			field_color = item.getItem("labelcolor"); //Using field_color here, but that does not seem to be a big deal
			if (field_color == null || field_color.length() == 0)
				field_color = item.getFontColor();
			if(colors!=null) {
				ItemStyle fstyle = null;
				String defaultName = "conditionslabel";
				// Label color order: the item's type with "_label" appended, then conditionslabel,
				// then labelcolor, then the font color.
				if(defaultName.length()!=0) fstyle = colors.getItemStyle(item.getType()+"_label");
				if(fstyle!=null) field_color = fstyle.fillColor;
				else {
					fstyle = colors.getItemStyle(defaultName);
					if(fstyle!=null) field_color = fstyle.fillColor;
				}
			}
			labelColorValue = Color.parseColor(field_color);
		}
		if (fontsize != 0)
			h_field = (int) (h * fontsize);
		// The fit is measured on label and value together, but the returned string is not used, so
		// this text is never ellipsized.
		HashMap opText = fitTextToBox(label+value, w, h_field, numLines, fontface, false);
		h_field = (Integer) opText.get("textsize");
		opText.get("textstring").toString();
		int wrappedLines = (Integer) opText.get("wrappedLines");
		int docHeight = h;
		h = (int) h_field;
		TextPaint paint = new TextPaint();
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setColor(labelColorValue);
		paint.setTextSize(h);
		paint.setAntiAlias(true);
		applyTextShadow(paint, fieldName, h);
		if(fontface!=null) paint.setTypeface(fontface);
		// The label width is rounded up so the value, drawn right after it, does not overlap the
		// label.
		int labelWidth = (int)Math.ceil(paint.measureText(label));
		int valueWidth = (int)paint.measureText(value);
		if (align != null) {
			if (align.compareToIgnoreCase("center") == 0)
				x = ((w) - labelWidth-valueWidth)/2+x;
			else if (align.compareToIgnoreCase("right") == 0)
				x = (w) - labelWidth-valueWidth+x;
		}
		if (verticalAlign != null) {
			if (verticalAlign.equalsIgnoreCase("bottom"))
				y += docHeight - (h * wrappedLines);
			else if (verticalAlign.equalsIgnoreCase("middle"))
				y += (docHeight - (h * wrappedLines))/2;
		}
		else if(numLines==1)
			y = (docHeight - (h * numLines))/2 + y;
		canvas.save();
		canvas.translate(x, y);
		// The label and value are two layouts on one baseline, and the paint color changes between
		// them.
		StaticLayout layout = new StaticLayout(label, paint, labelWidth, Alignment.ALIGN_NORMAL, 1, 0, false);
		layout.draw(canvas);
		paint.setColor(colorValue);
		canvas.translate(labelWidth, 0);
		layout = new StaticLayout(value, paint, valueWidth, Alignment.ALIGN_NORMAL, 1, 0, false);
		layout.draw(canvas);
		canvas.restore();
		paint.setTypeface(null);
		paint.clearShadowLayer();
	}

	public static boolean isNullOrEmpty(String string) {
		if(string == null || string.length() == 0)
			return true;
		else
			return false;
	}



	private static int dpToPx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The result is truncated: 10 dp at density 1.5 gives 15 px, and 3 dp gives 4 px.
		int pixels = (int) (dp * scale);
		return pixels;
	}


	public static Bitmap loadCachedBitmap(Context context, String imageFilePath) {
		Bitmap bitmap = null;
		String filePath = getImageCacheDir(context);
		if (!isNullOrEmpty(filePath)) {
			try {
				File f = new File(filePath, imageFilePath);
				if (f.exists()) {
					// Returns null when the file is missing or cannot be decoded.
					bitmap = BitmapFactory.decodeFile(filePath + "/" + imageFilePath);
				}
			}
			catch (Exception e) {
				Log.e("** Recast View **", "getBitmapFromFile - decodeFile FAILED - "+filePath+"/"+imageFilePath);
			} catch(OutOfMemoryError err) {
				Log.e("** Recast View **", "getBitmapFromFile - out of memory ERROR - "+filePath+"/"+imageFilePath);
				com.b.network.ErrorReporter.getInstance(context, com.b.network.ServiceUtil.getDeviceId(context)).report("outOfMemoryErrorCondition", "Recast getBitmapFromFile - DECODE failed", "Recast drawBattery - out of memory error");
			}
		}
		return bitmap;
	}


	public static String getLabelText(ColorSet colors, ComponentItem fd) {
		if(fd == null) return "";
		String field_shadow = fd.getShadowColor();
		if(colors!=null) {
			// A shadow from the color set takes precedence over the item's own shadow, but only
			// when it is non-empty.
			field_shadow = colors.getShadowFor(fd.getType());
			if (field_shadow != null && field_shadow.length() > 0) return field_shadow;
		}
		return fd.getShadowColor();
	}



	// Renders a utility's icon from the UtilitySet and composites it
	// onto the widget canvas with its shadow at the appropriate position and scale.
	public static void drawBatteryIcon(Context context, Canvas canvas, UtilitySet util, ComponentItem componentItem, ColorSet colorSet, Typeface fontFace, int wideSide, int shortSide, int index) {
		if (componentItem == null) return;
		if (util == null) return;
		WidgetBounds bounds = componentItem.getBounds();
		float w = wideSide*bounds.getWidth().floatValue();
		float h = bounds.getHeight().floatValue()*shortSide;
		com.larvalabs.svgandroid.SVG pic = util.renderIconImage(context, componentItem.getType(), h);
		if(pic != null) {
			// In compact mode the icon is skipped, but the index label is still drawn.
			if (compactMode == false) {
				float picAspectRatio = (float)getPictureAspectRatio(pic);
				float width = h*picAspectRatio;
				float height = h;
				if(width > w) {
					width = w;
					height = w/picAspectRatio;
				}
				float x = bounds.getX().floatValue()*wideSide+(w/2-width/2);
				float y = h/2-height/2+bounds.getY().floatValue()*shortSide;
				Picture src = pic.getPicture();
				Bitmap bitmap = null;
				try {
					bitmap = Bitmap.createBitmap((int)width, (int)height, Config.ARGB_8888);
					Canvas wc = new Canvas(bitmap);
					wc.drawPicture(src, new RectF(0, 0, width, height));
					drawShadowedBitmap(bitmap, canvas, (int) x, (int) y, getLabelText(colorSet, componentItem));
				} catch(OutOfMemoryError err) {
					Log.e("Recast drawUtility","out of memory error. WidgetW="+wideSide+" WidgetH="+shortSide);
					com.b.network.ErrorReporter.getInstance(context, com.b.network.ServiceUtil.getDeviceId(context)).report("outOfMemoryErrorCondition", "WidgetW="+wideSide+" WidgetH="+shortSide, "Recast drawUtility - out of memory error");
				} catch (Exception e) {}
				if(bitmap != null) bitmap.recycle();
			}
		}
		if (index != -1) {
			float iconW = bounds.getWidth().floatValue() * wideSide;
			float iconH = bounds.getHeight().floatValue() * shortSide;
			String align = componentItem.getItem("align");
			float x = wideSide * bounds.getX().floatValue();
			float y = bounds.getY().floatValue() * shortSide;
			drawColoredText(canvas, String.valueOf(index), align, "", (int)x, (int)y, (int)iconW, (int)iconH, "#00ffff", .8,1, fontFace, "#000000 0.025 0.025 0.025");
		}
	}

	private static void deleteCachedFiles(Context context, String pattern) {
		String cacheDirPath = getImageCacheDir(context);
		File[] fileArray = null;
		if (!isNullOrEmpty(cacheDirPath)) {
			File cache = new File(cacheDirPath);
			// listFiles keeps only names that the filter matches against the pattern.
			if (cache.isDirectory() && cache.list().length > 0) {
				fileArray = cache.listFiles(new ContainsFilenameFilter(pattern));
			}
		}
		if(fileArray != null && fileArray.length > 0) {
			for(int i = 0; i < fileArray.length; i++) {
				fileArray[i].delete();
			}
		}
	}
}
