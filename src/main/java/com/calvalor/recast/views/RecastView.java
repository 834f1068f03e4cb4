/*
 * Static helpers that render a home-screen widget into an ARGB bitmap and manage the PNG files
 * that hold the result. getWidgetBitmap picks a pixel size, scales each component's fractional
 * Position by that width and height, and paints the background, utility icons, dividers, location
 * text, time and weather onto one Canvas. Text goes through drawString, which uses
 * adjustTextSizeToFit to shrink the size until the text fits and applyShadow to turn "color dx dy
 * blur" strings into a paint shadow scaled by text size. createWidgetBitmap writes the bitmap into
 * the folder chosen by getCacheDir, and drawWidget points a RemoteViews image at a content URI
 * carrying that file path. Besides canvases and files, the state it changes is the Widget's cache
 * id and, for a sample render, the Location's weather set.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;
import com.p2i.statsreporter.ErrorServiceConnection;
import com.b.network.ServiceUtil;
import com.calvalor.recast.R;
import com.calvalor.recast.data.Background;
import com.calvalor.recast.data.BackgroundInfo;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.Font;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.ItemStyle;
import com.calvalor.recast.data.Location;
import com.calvalor.recast.data.Overlay;
import com.calvalor.recast.data.Position;
import com.calvalor.recast.data.UtilityIconSet;
import com.calvalor.recast.data.IconType;
import com.calvalor.recast.data.WeatherIconSet;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.ui.DividerComponentItem;
import com.calvalor.recast.data.utilities.BatteryUtilityItem;
import com.calvalor.recast.data.utilities.UtilityItemManager;
import com.calvalor.recast.data.weather.WeatherSet;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.weather.WeatherService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Every member is static, so no instance is needed and no per-instance state is kept between
 * calls.
 */
public class RecastView {
	/**
	 * Shadow in the "color dx dy blur" form that applyShadow parses: black, with offsets and
	 * radius each 0.025 of the text size. It is used only for the numbers drawn over utilities
	 * when utility numbering is on.
	 */
	private static final String UTILITY_ID_SHADOW = "#000000 0.025 0.025 0.025";
	/**
	 * Color of those utility numbers; it goes through Color.parseColor inside drawString.
	 */
	private static final String UTILITY_ID_TEXT_COLOR = "#00ffff";
	private static final float UTILITY_WIDTH = 1.0f; //default battery label width relative to the box width
	private static final float UTILITY_HEIGHT = .3f; //default battery label height relative to the box height
	private static final int MINIMUM_TEXT_SIZE = 10; //smallest text size reached while shrinking, unless previewing

	/**
	 * Multiplies by the display density and truncates toward zero. For example, at density 1.5, 40
	 * dp gives 60 px and 41 dp gives 61 px (61.5 truncated).
	 */
	public static int convertDpiToPixel(Context context, int dip) {
	    // get the screen's density scale
	    final float scale = context.getResources().getDisplayMetrics().density;
	    
	    // convert the dps to pixels, based on density scale
	    return (int) (dip * scale);
	}

	/**
	 * The inverse of convertDpiToPixel, also truncating, so a round trip can lose a unit: 61 px at
	 * density 1.5 gives 40 dp, which maps back to 60 px.
	 */
	public static int convertPixelToDpi(Context context, int pixels) {
	    // get the screen's density scale
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // convert the pixels to dps, based on density scale
	    return (int) (pixels / scale);
	}

	/**
	 * Width-to-height ratio of a font glyph taken from the font set's JSON size spec. A missing
	 * spec gives 1.0 and a missing field counts as 1. For example, width 60 and height 100 gives
	 * 0.6, and the time drawing uses it to predict glyph widths before any SVG is loaded.
	 */
	public static double getSvgRatio(Context context, com.calvalor.recast.data.Character.CharType charid, FontSet fontSet) {
		JSONObject jobj = fontSet.getCharSize(context, charid);
		double ratio = 1.0;
		if (jobj != null) {
			float spec_width = jobj.optInt("width", 1);
			float spec_height = jobj.optInt("height", 1);
			// Both operands are floats, so this is a real division; integer division would turn
			// 60/100 into 0.
			ratio = spec_width / spec_height;
		}
		return ratio;
	}

	/**
	 * Same computation as the glyph version, but the JSON spec comes from the weather icon set for
	 * the given icon type.
	 */
	public static double getSvgRatio(Context context, WeatherIconSet iconSet, IconType icontype) {
		JSONObject jobj = iconSet.getIconSize(context, icontype);
		double ratio = 1.0;
		if (jobj != null) {
			float spec_width = jobj.optInt("width", 1);
			float spec_height = jobj.optInt("height", 1);
			ratio = spec_width / spec_height;
		}
		return ratio;
	}

	/**
	 * Ratio taken from the loaded SVG's own Picture size rather than from a JSON spec. A null SVG
	 * counts as square (1.0).
	 */
	public static double getSvgRatio(SVG svg) {
		double ratio = 1;
		if (svg == null) {
			ratio = 1;
		}
		else {
			float spec_width = svg.getPicture().getWidth();
			float spec_height = svg.getPicture().getHeight();
			ratio = spec_width / spec_height;
		}
		
		return ratio;
	}
	
	/*
	 * Draw the SVG version of the background image
	 */
	public static void drawWidgetBackground(Context context, Canvas canvas, BackgroundInfo bkgrndInfo, int widgetW, int widgetH) {
		// A null info draws nothing. IMAGE backgrounds are painted only when the Background is an
		// SVG. Position fractions are scaled by the widget size, so x = 0.1 on a 300 px widget
		// gives 30 px.
		if (bkgrndInfo != null) {
			switch (bkgrndInfo.getBackgroundFormat()) {
			case IMAGE: {
				Background b = bkgrndInfo.getBackgroundImage(context);
				if (b != null) {
					Position p = bkgrndInfo.getPosition();
					int x = (int)(p.getX() * widgetW);
					int y = (int) (p.getY() * widgetH);
					int w = (int)(p.getWidth() * widgetW);
					int h = (int)(p.getHeight() * widgetH);
					if (b.isSVG()) {
						// The SVG is requested at the target pixel height so the loader can build
						// it at the size it will be drawn.
						SVG svg = bkgrndInfo.getBackgroundSVG(context, h);
						if (svg != null) {
							Picture picture = svg.getPicture();
							canvas.drawPicture(picture, new RectF(x, y, (w+x), (h+y)));
						}
					}
				}
				break;
			}
			case COLOR:
				drawWidgetBackgroundColor(context, canvas, bkgrndInfo, widgetW, widgetH);
				break;
			default:
				break;
			}
		}
	}

	public static void drawWidgetBackground(Context context, Canvas canvas, Overlay overlay, int widgetW, int widgetH) {
		WidgetBitmapRenderer.drawShape(context, canvas, overlay, widgetW, widgetH);
	}

	/**
	 * Opacity 0..1 becomes an alpha of 0..255 with truncation, so 0.5 gives 127. setAlpha must
	 * come after setColor, because setColor replaces the alpha with the parsed color's own.
	 */
	public static void drawWidgetBackgroundColor(Context context, Canvas canvas, BackgroundInfo bkgrndInfo, int widgetW, int widgetH) {
		if (bkgrndInfo != null) {
			Paint paint = new Paint();
			int opacity = (int)(bkgrndInfo.getOpacity() * 255.0f);
			paint.setColor(Color.parseColor(bkgrndInfo.getColor()));
			paint.setAlpha(opacity);
			
			Position p = bkgrndInfo.getPosition();
			int x = (int) (p.getX() * widgetW);
			int y = (int) (p.getY() * widgetH);
			int w = (int) (p.getWidth() * widgetW);
			int h = (int) (p.getHeight() * widgetH);
			float r = 0;
			// The corner radius is a fraction of the widget height, so 0.05 on a 200 px widget
			// gives 10 px. Non-round shapes keep r = 0, and drawRoundRect then draws square
			// corners.
			if (bkgrndInfo.getShape()== BackgroundInfo.BackgroundShape.ROUND) {
				r =  (float) (bkgrndInfo.getShapeCorner() * widgetH);
			}
			RectF myRect = new RectF(x, y, (x+(float)w), (y+(float)h));
			canvas.drawRoundRect(myRect, r, r, paint);
			paint.setAlpha(255);
		}
	}
	
	/**
	 * Ignores the info's position, opacity and shape and fills the whole canvas with the parsed
	 * color, including any alpha given in an #AARRGGBB string.
	 */
	public static void drawFullScreenWidgetBackgroundColor(Context context, Canvas canvas, BackgroundInfo bkgrndInfo, int widgetW, int widgetH) {
		if (bkgrndInfo != null) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor(bkgrndInfo.getColor()));
			RectF myRect = new RectF(0, 0, (widgetW), (widgetH));
			canvas.drawRect(myRect, paint);
		}
	}
	
	/**
	 * When the widget is wider than tall, the picture is stretched to the full widget and its
	 * aspect ratio is ignored. Otherwise the height fills the widget and the width follows the SVG
	 * ratio. A picture wider than the widget is shifted left, either by portraitOffset times its
	 * width or, when the offset is negative, so that it is centred. For example, widget 400x800
	 * with ratio 1.5 gives finalW 1200; offset 0.25 gives finalX -300, and a negative offset gives
	 * -600 + 200 = -400.
	 */
	public static void drawFullScreenWidgetBackground(Context context, Canvas canvas, SVG s, BackgroundInfo bkgrndInfo, int widgetW, int widgetH) {
		if (s != null) {
			double ratio = getSvgRatio(s);
			int finalW, finalH = 0;
			int finalX = 0;
			int finalY = 0;
			if(widgetW > widgetH) {
				finalH = widgetH;
				finalW = widgetW;
			} else {
				finalH = widgetH;
				finalW = (int) (finalH * ratio);
				double portraitOffset = bkgrndInfo.getPortraitOffset(context);
				// A picture no wider than the widget keeps finalX = 0, so it is left-aligned.
				if(finalW > widgetW) {
					if(bkgrndInfo != null && !(portraitOffset < 0)) {
						finalX = -(int)(finalW * portraitOffset);
					} else {
						finalX = -(finalW/2) + (widgetW/2);
					}
				}
			}
			Picture p = s.getPicture();
			canvas.drawPicture(p, new RectF(finalX, finalY, finalW, finalH));
		}
	}

	/**
	 * Draws nothing when the battery reading from UtilityItemManager is -1 or lower. The reading
	 * comes from that shared item, not from the component. With showLabel, a percentage label
	 * takes the bottom of the box and the icon is fitted into the space above it. The optional
	 * display number is drawn last, over the whole box.
	 */
	public static void drawBattery(Context context, Canvas canvas, UtilityIconSet iconSet, ComponentItem cBattery, ColorSet colorset, Typeface typeface, int widgetW, int widgetH, int displayNumber) {
		if (cBattery != null) {
			
			UtilityItemManager uItemManager = UtilityItemManager.getInstance(context);
			BatteryUtilityItem batteryItem = (BatteryUtilityItem)uItemManager.getUtilityItem("batterylevel");
			if (batteryItem.getValue() > -1) {
				SVG svg = null;
				float proportion = 0;
				Position p = cBattery.getPosition();
				int x = 0;
				int y = 0;
				float w_final = 0;
				float h_final = 0;
				float boxw = p.getWidth().floatValue() * widgetW;
				float boxh = p.getHeight().floatValue() * widgetH;
				
				boolean showLabel = cBattery.getItemBooleanValue("showLabel");
				if (showLabel) {
					float labelw = boxw * cBattery.getItemFloatValue("labelWidth");
					// A label size of 0 in the item falls back to the class defaults. For example,
					// boxh 100 with labelHeight 0 gives labelh 30, the label at top + 70, and 70
					// px left for the icon.
					if (labelw == 0) {
						labelw = boxw * UTILITY_WIDTH;
					}
					float labelh = boxh * cBattery.getItemFloatValue("labelHeight");
					if (labelh == 0) {
						labelh = boxh * UTILITY_HEIGHT;
					}
					float labelx = (p.getX().floatValue() * widgetW) + ((boxw / 2) - (labelw / 2));
					float labely = (p.getY().floatValue() * widgetH) + boxh - labelh;
					
					int modeValue = batteryItem.getValue();
					// Readings of 99 or more are shown as 100%.
					if (modeValue >= 99) {
						modeValue = 100;
					}
					String labeltext = String.valueOf(modeValue) + "%";
					if (modeValue < 0) {
						labeltext = "";
					}
					String align = cBattery.getItemStringValue("align");
					String valign = cBattery.getItemStringValue("verticalalign");
					double fontsize = (double) cBattery.getItemDoubleValue("fontsize");
					String shadow = RecastView.getShadow(colorset, cBattery);	
					RecastView.drawString(context, canvas, labeltext, align, valign, (int)labelx, (int)labely, (int)labelw, (int)labelh, RecastView.getFontColor(colorset, cBattery), fontsize, 1, typeface, shadow);
					// The icon is fitted into the remaining height, so it sits above the label and
					// does not overlap it.
					boxh = boxh - labelh;
				}

				// The icon is chosen from the level as a 0..1 fraction and a charging flag (power
				// state above 0), built at the icon box height.
				svg = iconSet.getBatteryLevelIcon(context, (float) batteryItem.getValue() / 100f, batteryItem.getPowerState() > 0, boxh);
				if (svg != null) {
					proportion = (float) getSvgRatio(svg);
					// Fits by height first and falls back to width when the result is too wide.
					// For example, boxh 70, ratio 2 and boxw 120 give width 140, which exceeds
					// 120, so the size becomes 120x60. The icon is then centred in the box.
					h_final = boxh;
					w_final = boxh * proportion;
					if (w_final > (boxw)) {
						w_final = boxw;
						h_final = boxw / proportion;
					}
					x = (int) ((p.getX().floatValue() * widgetW) + ((boxw / 2) - (w_final / 2)));
					y = (int) ((p.getY().floatValue() * widgetH) + ((boxh / 2) - (h_final / 2)));
					Bitmap bm = null;
					Picture pic = svg.getPicture();
					// The picture is rendered into an offscreen bitmap so applyImage can derive a
					// blurred shadow from its alpha. applyImage recycles that bitmap itself.
					try {
						Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
						bm = Bitmap.createBitmap((int) w_final, (int) h_final, conf); // this creates a MUTABLE bitmap
						Canvas c = new Canvas(bm);
						c.drawPicture(pic, new RectF(0, 0, w_final, h_final));
						applyImage(bm, canvas, x, y, RecastView.getShadow(colorset, cBattery));
					} catch (OutOfMemoryError e) {
						Log.e("Recast drawBattery", "out of memory error. WidgetW=" + widgetW + " WidgetH=" + widgetH);
						ErrorServiceConnection.getInstance(context, ServiceUtil.getDeviceId(context)).postError("outOfMemoryErrorCondition", "WidgetW=" + widgetW + " WidgetH=" + widgetH,
								"Recast drawBattery - out of memory error");
					} catch (Exception e) {
					}

					if (bm != null) {
						bm.recycle();
						bm = null;
					}
				}
				// -1 means no numbering. The box is recomputed because boxh was reduced for the
				// label. The number is drawn at 0.8 of the full box height in the fixed cyan
				// colour and shadow.
				if (displayNumber != -1) {
					boxw = p.getWidth().floatValue() * widgetW;
					boxh = p.getHeight().floatValue() * widgetH;
					String align = cBattery.getItemStringValue("align");
					String valign = "";
					double fontsize = 0.8;
					int finalX = (int) (p.getX().floatValue() * widgetW);
					int finalY = (int) (p.getY().floatValue() * widgetH);
					RecastView.drawString(context, canvas, String.valueOf(displayNumber), align, valign, finalX, finalY, (int)boxw, (int)boxh, UTILITY_ID_TEXT_COLOR, fontsize, 1, typeface, UTILITY_ID_SHADOW);
				}
			}
		}
	}

	/**
	 * Uses the same height-first fit and centring as drawBattery, but the icon is chosen by the
	 * component's type and no label is drawn. A null icon set skips everything, including the
	 * display number. Either catch lets drawing continue with the number.
	 */
	public static void drawUtility(Context context, Canvas canvas, UtilityIconSet iconSet, ComponentItem cUtility, ColorSet colorset, Typeface typeface, int widgetW, int widgetH, int displayNumber) {
		if (cUtility != null) {
			if (iconSet != null) {
				Position p = cUtility.getPosition();
				float boxw = p.getWidth().floatValue() * widgetW;
				float boxh = p.getHeight().floatValue() * widgetH;
				SVG svg = iconSet.getUtilityIcon(context, cUtility.getType(), boxh);
				if (svg != null) {
					float proportion = (float) getSvgRatio(svg);
					float h_final = boxh;
					float w_final = boxh * proportion;
					if (w_final > (boxw)) {
						w_final = boxw;
						h_final = boxw / proportion;
					}
					float x = (p.getX().floatValue() * widgetW) + ((boxw / 2) - (w_final / 2));
					float y = (p.getY().floatValue() * widgetH) + ((boxh / 2) - (h_final / 2));
					Picture pic = svg.getPicture();
					Bitmap bm = null;
					try {
						Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
						bm = Bitmap.createBitmap((int) w_final, (int) h_final, conf); // this creates a MUTABLE bitmap
						Canvas c = new Canvas(bm);
						c.drawPicture(pic, new RectF(0, 0, w_final, h_final));
						applyImage(bm, canvas, (int)x, (int)y, RecastView.getShadow(colorset, cUtility));
					} catch (Exception e) {
					} catch (OutOfMemoryError e) {
						Log.e("Recast drawUtility", "out of memory error. WidgetW=" + widgetW + " WidgetH=" + widgetH);
						ErrorServiceConnection.getInstance(context, ServiceUtil.getDeviceId(context)).postError("outOfMemoryErrorCondition", "WidgetW=" + widgetW + " WidgetH=" + widgetH,
								"Recast drawUtility - out of memory error");
					}
					if (bm != null) {
						bm.recycle();
						bm = null;
					}
				}
				if (displayNumber != -1) {
					boxw = p.getWidth().floatValue() * widgetW;
					boxh = p.getHeight().floatValue() * widgetH;
					String align = cUtility.getItemStringValue("align");
					String valign = "";
					double fontsize = 0.8;
					int finalX = (int) (p.getX().floatValue() * widgetW);
					int finalY = (int) (p.getY().floatValue() * widgetH);
					RecastView.drawString(context, canvas, String.valueOf(displayNumber), align, valign, finalX, finalY, (int)boxw, (int)boxh, UTILITY_ID_TEXT_COLOR, fontsize, 1, typeface, UTILITY_ID_SHADOW);
				}
			}
		}
	}

	private static int breakTextIntoLines(String text, int drawWidth, TextPaint textPaint) {
		int lineCount;
		try{
			lineCount = 0;
			String remainingText = text;
			int measuredNumChars = 0;
			// The loop ends once a cut takes all of the remaining text or nothing is left.
			while (measuredNumChars != remainingText.length() && remainingText.length() > 0) {
				measuredNumChars = textPaint.breakText(remainingText, true, drawWidth, null);
				Log.i("Recast breakTextIntoLines", "Measured: " + measuredNumChars + " TextLength: " + remainingText.length() + " Width: " + drawWidth + " Text height: " + textPaint.getTextSize());
				//if the measuredCharacter is not a space, then see if you can go back to a space
				if (measuredNumChars < remainingText.length() && 
						remainingText.charAt(measuredNumChars-1) != ' ' && remainingText.charAt(measuredNumChars)!=' ') { 
					//back up to find a space for where to use as a limiter
					do {
						measuredNumChars--;
					} while (remainingText.charAt(measuredNumChars) != ' ' && measuredNumChars >= 0);
				}
				lineCount++;
				// A cut shorter than the rest means a separator sits at measuredNumChars, so
				// skipping one more character starts the next line after it.
				if (measuredNumChars < remainingText.length()){
					remainingText = remainingText.substring(measuredNumChars+1); //drop the measured line and its separator
				}
				else {
					remainingText = ""; //we're done... so bail!
				}
			}			
		}
		catch(Exception e) {
			//treat text that cannot be broken as a single line
			lineCount = 1;
		}
		return lineCount;
	}

	/**
	 * Starts at the box height divided by the line count. For one line, it shrinks by 2% per step
	 * until the measured width fits drawWidth. For several lines, it shrinks by 10% per step until
	 * the wrapped count is no more than numlines, and takes one extra 10% when the count already
	 * matches exactly. It returns a map with "textstring" (possibly ellipsized) and "textsize" (an
	 * Integer), which drawString reads back by those keys.
	 */
	public static HashMap<String, Object> adjustTextSizeToFit(String text, int drawWidth, int drawHeight, int numlines, Typeface typeface, boolean scaleForLivePreview) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		int startH = drawHeight/numlines;
		TextPaint textPaint = new TextPaint();
		textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		textPaint.setTextSize(startH);
		textPaint.setAntiAlias(true);
		if (typeface != null) {
			textPaint.setTypeface(typeface);
		}
		int tw = (int) textPaint.measureText(text);
		int th = startH;
		// For multi-line text this total width budget serves only the ellipsize check at the end.
		// In that branch tw still holds the width measured at the starting size.
		int adjusted = drawWidth * numlines; //allow multiplier of the number of allowed lines

		if (numlines==1) {
			// For example, a 60 px start gives 58, 56, 54, 52, ... because each step truncates
			// 0.98 * th to an int.
			while(tw > adjusted) { 
				th = (int) (0.98 * th); //SLOW it down
				// Stopping at the floor leaves tw above the limit, so the text is then ellipsized
				// at the last size that was measured.
				if (th <= MINIMUM_TEXT_SIZE && !scaleForLivePreview) {
					//stop shrinking at the minimum size unless previewing
					break;
				}
				textPaint.setTextSize(th);
				tw = (int) textPaint.measureText(text);
			}
		}
		else {
			int numActualLines = breakTextIntoLines(text, drawWidth, textPaint);
			if (numActualLines == numlines) {
				th = (int) (0.9 * th);
				textPaint.setTextSize(th);
			}
			while (numActualLines > numlines) {
				th = (int) (0.9 * th);
				//stop shrinking at the minimum size unless previewing
				if (th <= MINIMUM_TEXT_SIZE && !scaleForLivePreview) {
					break;	
				}
				textPaint.setTextSize(th);
				numActualLines = breakTextIntoLines(text, drawWidth, textPaint);
			} 	
		}
		// Text that is too wide is cut at the end with an ellipsis to the total width budget;
		// single-character text is returned unchanged.
		params.put("textstring", tw <= adjusted ? text : ((text.length() > 1) ? TextUtils.ellipsize(text, textPaint, adjusted, TextUtils.TruncateAt.END).toString() : text) ); //Must not try to ellipsize on 1 character field
		params.put("textsize", th);
		textPaint.setTypeface(null);
		return params;
	}

	public static void drawString(Context context, Canvas canvas, String text, String horzAlignText, String vertAlignText, int startX, int startY, int drawWidth, int drawHeight, String fontColor, double fontSize, int numLines,
			Typeface typeface, String shadow) {
		drawString(context, canvas, text, horzAlignText, vertAlignText, startX, startY, drawWidth, drawHeight, fontColor, fontSize, numLines, typeface, shadow, false);
	}

	public static void drawString(Context context, Canvas canvas, String text, String horzAlignText, String vertAlignText, int startX, int startY, int drawWidth, int drawHeight, String fontColor, double fontSize, int numLines,
			Typeface typeface, String shadow, boolean scaleForLivePreview) {

		// The colour string must be a form Color.parseColor accepts, such as #RRGGBB or #AARRGGBB;
		// otherwise it throws IllegalArgumentException.
		drawString(context, canvas, text, horzAlignText, vertAlignText, startX, startY, drawWidth, drawHeight, Color.parseColor(fontColor), fontSize, numLines, typeface, shadow, scaleForLivePreview);
	}
	
	public static void drawString(Context context, ComponentItem compItem, Canvas canvas, String text, Typeface typeface, ColorSet colorSet, int widgetW, int widgetH) {
		drawString(context, compItem, canvas, text, typeface, colorSet, 0, 0, widgetW, widgetH);
	}

	/**
	 * Reads layout settings from the component: numlines of 0 or less becomes 1, and the box is
	 * its Position scaled by the widget size plus the x/y adjustments. Shadow and colour come from
	 * the ColorSet when it overrides them. This path never sets scaleForLivePreview, so the
	 * minimum text size applies.
	 */
	public static void drawString(Context context, ComponentItem compItem, Canvas canvas, String text, Typeface typeface, ColorSet colorSet, int xAdjust, int yAdjust, int widgetW, int widgetH) {
		if (compItem != null) {
			int numLines = compItem.getItemIntValue("numlines");
			if (numLines <= 0) {
				numLines = 1;
			}			
			String horzAlign = compItem.getItemStringValue("align");
			String vertAlign = compItem.getItemStringValue("verticalalign");
			double fontSize = (double) compItem.getItemDoubleValue("fontsize");
			Position compItemPos = compItem.getPosition();

			int compItem_x = xAdjust + (int) (compItemPos.getX() * widgetW);
			int compItem_y = yAdjust + (int) (compItemPos.getY() * widgetH);			
			int compItem_h = (int) (compItemPos.getHeight() * widgetH);			
			int compItem_w = (int) (compItemPos.getWidth() * widgetW);

			String shadow = RecastView.getShadow(colorSet, compItem);
			int fontColor = Color.parseColor(RecastView.getFontColor(colorSet, compItem));

			RecastView.drawString(context, canvas, text, horzAlign, vertAlign, compItem_x, compItem_y, compItem_w, compItem_h, fontColor, fontSize, numLines, typeface, shadow);
		}		
	}
	/**
	 * Draw on a canvas the text, using adjustTextSizeToFit to make it fit into the rectangular area
	 */
	public static void drawString(Context context, Canvas canvas, String text, String horzAlignText, String vertAlignText, int startX, int startY, int drawWidth, int drawHeight, int fontColor, double fontSize, int numLines,
			Typeface typeface, String shadow) {
		drawString(context, canvas, text, horzAlignText, vertAlignText, startX, startY, drawWidth, drawHeight, fontColor, fontSize, numLines, typeface, shadow, false);
	}

	/**
	 * Empty or null text draws nothing. fontSize is a fraction of the box height used as the
	 * sizing height, and 0 means the full box. The fitted size and possibly ellipsized text then
	 * go into a StaticLayout that wraps at drawWidth.
	 */
	public static void drawString(Context context, Canvas canvas, String text, String horzAlignText, String vertAlignText, int startX, int startY, int drawWidth, int drawHeight, int fontColor, double fontSize, int numLines,
			Typeface typeface, String shadow, boolean scaleForLivePreview) {

		if (text != null && text.length() != 0) {
			int specifiedHeight = drawHeight;
			if (fontSize != 0) {
				specifiedHeight = (int)(fontSize * drawHeight);
			}			
			HashMap<String, Object> result = adjustTextSizeToFit(text, drawWidth, specifiedHeight, numLines, typeface, scaleForLivePreview);
			int textSize = (Integer)result.get("textsize");
			text = result.get("textstring").toString();
			TextPaint textPaint = new TextPaint();
			textPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
			textPaint.setColor(fontColor);
			textPaint.setTextSize(textSize);
			textPaint.setAntiAlias(true);
			// The shadow is applied after fitting so its offsets and radius scale with the final
			// size rather than the box height.
			applyShadow(textPaint, shadow, textSize);
			if (typeface != null) {
				textPaint.setTypeface(typeface);
			}
			Layout.Alignment alignEnum = Layout.Alignment.ALIGN_NORMAL;
			if (horzAlignText != null) {
				// "center" and "right" (any case) map to layout alignments; any other value,
				// including null, keeps normal alignment.
				if (horzAlignText.compareToIgnoreCase("center") == 0) {
					alignEnum = Layout.Alignment.ALIGN_CENTER;
				} else if (horzAlignText.compareToIgnoreCase("right") == 0) {
					alignEnum = Layout.Alignment.ALIGN_OPPOSITE;
				}
			} 
			// Vertical offsets use the full drawHeight, not the fontSize-scaled height. For
			// example, drawHeight 100 with textSize 40 on one line moves "middle" down by 30 and
			// "bottom" by 60. "top" or any other value adds nothing.
			if (vertAlignText != null) {
				if (vertAlignText.equalsIgnoreCase("bottom") ) {
					startY += drawHeight - (textSize * numLines);
				}
				else if (vertAlignText.equalsIgnoreCase("middle")) {
					startY += (drawHeight - (textSize * numLines)) / 2;
				}
			}
			else {
				// Without a vertical alignment, only single-line text is centred; multi-line text
				// starts at the top.
				if (numLines == 1) {
					startY += (drawHeight - (textSize * numLines)) / 2;
				}	
			}


			//StaticLayout wraps the text at drawWidth into multiple lines and applies the alignment
			StaticLayout sl = new StaticLayout(text, textPaint, drawWidth, alignEnum, 1, 0, false);
			// save/restore wraps the translate so later drawing on the shared canvas is not
			// shifted.
			canvas.save();
			canvas.translate(startX, startY);
			sl.draw(canvas);
			canvas.restore();
			textPaint.setTypeface(null);
			textPaint.clearShadowLayer();
		}
	}

	/**
	 * Draws a time string from SVG glyphs. It predicts each glyph's width from the font set's JSON
	 * ratios, shrinks the height 2% per pass until the glyphs plus a gap each fit the box width,
	 * aligns the row, centres it vertically, and then draws each glyph.
	 */
	public static void drawString(Context context, Canvas canvas, FontSet fontSet, ColorSet colorSet, ComponentItem compItem, String inTimeString, int widgetW, int widgetH) {
		if (fontSet != null) {
			String timeString = inTimeString;
			String shadow = RecastView.getShadow(colorSet, compItem);			
			String align = compItem.getItemStringValue("align");
			double fontSize = (double) compItem.getItemDoubleValue("fontsize");
			Position compItemPos = compItem.getPosition();

			int finalX = (int) (compItemPos.getX() * widgetW);
			int finalY = (int) (compItemPos.getY() * widgetH);			

			int finalH_specified = (int) (compItemPos.getHeight() * widgetH);
			int finalW_specified = (int) (compItemPos.getWidth() * widgetW);
			int finalH = (int) finalH_specified;
			if (fontSize != 0) {
				finalH = (int)(fontSize * finalH_specified);
			}
			int finalW = (int) finalW_specified;

			ArrayList<Double> ratios = new ArrayList<Double>();
			ArrayList<com.calvalor.recast.data.Character.CharType> chars = new ArrayList<com.calvalor.recast.data.Character.CharType>();
			for (int i = 0; i < timeString.length(); i++) {
				com.calvalor.recast.data.Character.CharType type = com.calvalor.recast.data.Character.getCharacterType(timeString.charAt(i));
				Double ratio = new Double(RecastView.getSvgRatio(context, type, fontSet));
				ratios.add(ratio);
				chars.add(type);
			}

			//Calculate the best fit for the characters
			while (finalW >= finalW_specified) {
				finalW = 0;
				for (int i = 0; i < ratios.size(); i++) {
					//add a little horizontal gap between digits when drawing time
					float delta = (int) (finalH * ratios.get(i).doubleValue()) + context.getResources().getDimension(R.dimen.time_digit_gap);
					finalW = (int) (delta + finalW);
				}
				finalH = (int) (0.98 * finalH);
			}

			// Alignment other than "center" or "right" leaves the row at the box's left edge.
			if (align.equalsIgnoreCase("center")) {
				finalX = finalX + (finalW_specified - finalW) / 2;
			} else if (align.equalsIgnoreCase("right")) {
				finalX = finalX + (finalW_specified - finalW);
			}

			finalY = finalY + (finalH_specified - finalH) / 2;

			int spacedFinalX = finalX;
			int drawH = finalH;
			for (int i = 0; i < ratios.size(); i++) {
				// The shadow string is passed into the glyph request instead of being applied to a
				// paint. The advance uses the loaded SVG's own ratio, which can differ from the
				// JSON ratio used for fitting. A glyph that fails to load is skipped without
				// advancing x.
				SVG svg = fontSet.getCharSVG(context, chars.get(i), compItem.getType(), shadow, drawH);
				if (svg != null) {
					int drawW = (int) (drawH * getSvgRatio(svg));
					Picture picture = svg.getPicture();
					canvas.drawPicture(picture, new RectF(spacedFinalX, finalY, (drawW+spacedFinalX), drawH+finalY));
					spacedFinalX = (int) (spacedFinalX + (drawW + context.getResources().getDimension(R.dimen.time_digit_gap)));
				}
			}
		}
	}


	/**
	 * The colour comes from the ColorSet or the item's font colour. "start,end" gives a gradient,
	 * a single colour gives a solid fill, and an empty value falls back to the item's own start
	 * and end colours. A stroke width above 0 dp outlines the rectangle; 0 fills it.
	 */
	public static void drawDivider(Context context, ColorSet colorset, DividerComponentItem c, Canvas canvas, int absolute_w, int absolute_h) {
		if (c != null) {
			Position p = c.getPosition();
			if (p != null) {
				int x = (int) (p.getX() * absolute_w);
				int y = (int) (p.getY() * absolute_h);
				int w = (int) (p.getWidth() * absolute_w);
				int h = (int) (p.getHeight() * absolute_h);
				int start_color = 0;
				int end_color = 0;
				
				String fontColor = RecastView.getFontColor(colorset, c);
				if (fontColor != null && fontColor.length() != 0) {
					int idx = fontColor.indexOf(',');
					if (idx != -1 ) {
						String startColor = fontColor.substring(0, idx);
						String endColor = fontColor.substring(idx+1, fontColor.length());
						start_color = Color.parseColor(startColor);
						end_color = Color.parseColor(endColor); 
					} else {
						start_color = end_color = Color.parseColor(fontColor);
					}
				} else {
					start_color = Color.parseColor(c.getStartColor());
					end_color = Color.parseColor(c.getEndColor());
				}
				int stroke_width = RecastView.convertDpiToPixel(context, c.getStrokeWidth());
				// The gradient runs from canvas point (0,0) to (w,h) with CLAMP, so pixels beyond
				// (w,h) take the end colour.
				Shader myshader = new LinearGradient(0, 0, w, h, start_color, end_color, Shader.TileMode.CLAMP);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				if (stroke_width > 0) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(stroke_width);
				}
				else {
					paint.setStyle(Paint.Style.FILL);
				}
				paint.setShader(myshader);
				canvas.drawRect(new Rect(x, y, (x+w), (y+h)), paint);
			}
		}
	}

	/**
	 * Delete all files in the image cache directory
	 * @param context
	 */
	public static void deleteAllCacheImages(Context context){
		// Removes every file directly in the images folder; subfolders are not descended into.
		String cacheDirName = getCacheDir(context);
		File dirFile = new File(cacheDirName);
		if (dirFile.isDirectory() && dirFile.listFiles().length > 0) {
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * The prefix ends in "_" so it matches both cache-id files (…_1 and …_2) but not another
	 * widget whose id only starts with the same digits. For example, "widgetBmpX_1_" does not
	 * match "widgetBmpX_12_2". Fullscreen widgets are skipped.
	 */
	public static void deleteCacheImages(Context context, Widget widget) {
		if (widget != null && !widget.isFullscreen()) {
			String imageFileName = "widgetBmp" + widget.getLayout().toString() + "_" + widget.getId() + "_";
			deleteCacheImages(context, imageFileName);
		}
	}

	/**
	 * Deletes every cache file whose name contains the filter anywhere; a null result from
	 * getListOfFiles deletes nothing.
	 */
	public static void deleteCacheImages(Context context, String fileFilter) {
		File[] files = RecastView.getListOfFiles(context, fileFilter);
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * Only a regular file is deleted; a missing name or a directory is left alone.
	 */
	public static void deleteCacheImage(Context context, String imageFileName) {
		String cacheDirFilePath = getCacheDir(context);
		if (!isEmpty(cacheDirFilePath)) {
			File file = new File(cacheDirFilePath, imageFileName);
			if (file.exists() && file.isFile()) {
				file.delete();
				Log.d("** RecastView **", "deleteCacheImage=" + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Returns null when there is no cache folder, it is not a directory, or it is empty. Otherwise
	 * it returns the files whose names contain fileFilter as a substring.
	 */
	public static File[] getListOfFiles(Context context, final String fileFilter) {
		String cacheDirFilePath = getCacheDir(context);
		if (!isEmpty(cacheDirFilePath)) {
			File dirFile = new File(cacheDirFilePath);
			if (dirFile.isDirectory()) {
				if (dirFile.list().length > 0) {
					FilenameFilter filter = new FilenameFilter() {
						public boolean accept(File dir, String name) {
							return name.contains(fileFilter);
						}
					};
					return dirFile.listFiles(filter);
				}
			}
		}
		return null;
	}

	/**
	 * Writes the bitmap as PNG, where the quality argument has no effect because PNG is lossless.
	 * The bitmap is not recycled, so the caller keeps ownership. Failures are only printed.
	 */
	public static void saveBitmapToFile(Context context, Bitmap bitmap, String imageFileName) {
		if (bitmap != null) {
			try {
				String cacheDirFilePath = getCacheDir(context);
				if (!isEmpty(cacheDirFilePath)) {
					File file = new File(cacheDirFilePath, imageFileName);
					OutputStream fOut = null;
					fOut = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Uri getUriFromFile(Context context, Bitmap bitmap, String imageFileName) {
		Uri content_uri = null;
		if (!(imageFileName == null || imageFileName.length() == 0)) {
			try {
				String cacheDirFilePath = getCacheDir(context);
				if (!isEmpty(cacheDirFilePath)) {
					File file = new File(cacheDirFilePath, imageFileName);
					OutputStream fOut = null;
					fOut = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					bitmap.recycle();
					bitmap = null;
					fOut.flush();
					fOut.close();
					if (file.exists()) {
						file.setReadable(true, false);
						content_uri = Uri.fromFile(file);
						//Verify that the image can be decoded from the uri
						InputStream in = context.getContentResolver().openInputStream(content_uri);
						Drawable d = Drawable.createFromStream(in, null);
						if (in != null) {
							in.read();
							in.close();
							in = null;
						}
						if (d == null) {
							Log.d("** getUriFromFile - resolveUri failed on bitmap uri**", content_uri.getPath());
							content_uri = null;
						}
					}
				}
			} catch (FileNotFoundException e) {
				content_uri = null;
				e.printStackTrace();
			} catch (IOException e) {
				content_uri = null;
				e.printStackTrace();
			} catch (Exception e) {
				content_uri = null;
				e.printStackTrace();
			}
		}
		return content_uri;
	}

	/**
	 * Prefers the app's external cache dir. If that is null, it uses a folder named after the
	 * package under external storage, and a leftover copy of that folder is deleted when the
	 * external cache dir exists. Read-only or missing external storage falls back to internal
	 * storage. An "images" subfolder is always appended; when it is first created, it gets full
	 * permissions and a .nomedia marker. Returns "" only when no base folder exists at all.
	 */
	public static String getCacheDir(Context context) {
		File folder = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			folder = context.getExternalCacheDir();
			String package_cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName();
			if(folder == null) {
				folder = new File(package_cacheDir);
				if (!folder.exists()) {
					Log.d("** getCacheDir **", "getExternalCacheDir is null. Creating another dir on SDCard - " + package_cacheDir);
					// If the fallback folder cannot be created, folder becomes null and the
					// internal files dir is used.
					if (!folder.mkdirs()) {
						folder = null;
					}
				}
			}
			else {
				File tmpDir = new File(package_cacheDir);
				if (tmpDir.exists()) {
					Log.d("** getCacheDir **", "DELETE the external temporary directory - " + package_cacheDir);
					AppUtils.deleteDirectory(tmpDir);
				}
			}
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			//Yeah, sure, read the contents from the memory card, but your "writes" will not work
			Log.e("** getCacheDir **", "External storage is available but READ ONLY!!");
		}
		// fall back to the internal files directory when no external directory is usable
		if (folder == null) {
			folder = context.getFilesDir();
			if (folder == null) {
				return "";
			}
		}
		File subfolder = new File(folder, "images");
		if (!subfolder.exists()) {
			subfolder.mkdirs();
			try {
				//Change the mode of the directory
				AppUtils.setFullPermissions(subfolder);
				//Do not let the gallery or media scanner parse the images
				File nomediaFile = new File(subfolder, ".nomedia");
				nomediaFile.createNewFile();
			}
			catch (IOException ioe) {
				Log.e("** getCacheDir **", "Failed to change mode or create .nomedia file" + ioe.getMessage());
			}
		}
		return subfolder.getAbsolutePath();
	}

	/**
	 * Only looks up an existing file and writes nothing; a missing file gives null.
	 */
	public static Uri getUriFromFile(Context context, String imageFileName) {
		Uri content_uri = null;
		String cacheDirFilePath = getCacheDir(context);
		if (!isEmpty(cacheDirFilePath)) {
			File file = new File(cacheDirFilePath, imageFileName);
			if (file.exists()) {
				content_uri = Uri.fromFile(file);
			}
		}
		return content_uri;
	}

	/**
	 * Decode a bitmap from the image cache directory
	 * @param imageFileName
	 * @return the bitmap, or null if it doesn't exist or can't be decoded
	 */
	public static Bitmap getBitmapFromFile(Context context, String imageFileName) {
		// Returns null when the file is missing, BitmapFactory cannot decode it, or memory runs
		// out; memory failures are also reported.
		Bitmap bmp = null;
		String cacheDirFilePath = getCacheDir(context);
		if (!isEmpty(cacheDirFilePath)) {
			try {
				File file = new File(cacheDirFilePath, imageFileName);
				if (file.exists()) {
					bmp = BitmapFactory.decodeFile(cacheDirFilePath + "/" + imageFileName);
				}
			} catch (Exception decodeException) {
				Log.e("** Recast View **", "getBitmapFromFile - decodeFile FAILED - " + cacheDirFilePath + "/" + imageFileName);
			} catch (OutOfMemoryError oom) {
				Log.e("** Recast View **", "getBitmapFromFile - out of memory ERROR - " + cacheDirFilePath + "/" + imageFileName);
				ErrorServiceConnection.getInstance(context, ServiceUtil.getDeviceId(context)).postError("outOfMemoryErrorCondition", "Recast getBitmapFromFile - DECODE failed", "Recast drawBattery - out of memory error");
			}
		}
		return bmp;
	}

	/**
	 * Renders either the normal bitmap or an error bitmap and writes it as
	 * "widgetBmp<layout>_<id>_<cacheId>". It then flips the cache id between 1 and 2 and deletes
	 * the file for the new id, so the returned path stays valid while the next render goes to the
	 * other name. For example, with cacheId 2 it writes …_2, switches to 1, deletes …_1, and
	 * returns the …_2 path. Any id other than 2 switches to 2.
	 */
	public static String createWidgetBitmap(Context context, Widget widget, Location location, String error_resid) {
		File file = null;
		Bitmap bitmapdata = null;
		try {
			if (error_resid == null || error_resid.length() == 0) {
				bitmapdata = RecastView.getWidgetBitmap(context, widget, location, null, false, false);
			}
			else {
				bitmapdata = RecastView.getErrorBitmap(context, widget, error_resid);
			}
			String cacheDirFileName = getCacheDir(context);
			if (!isEmpty(cacheDirFileName)) {
				String content_uri_string = "widgetBmp" + widget.getLayout().toString() + "_" + widget.getId() + "_" + widget.getCacheId();
				file = new File(cacheDirFileName, content_uri_string);
				OutputStream fOut = null;
				fOut = new FileOutputStream(file);
				bitmapdata.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
				//switch to the other cache id and delete that image file to save space
				if(widget.getCacheId() == 2) {
					widget.setCacheId(1);
				} else {
					widget.setCacheId(2);
				}
				content_uri_string = "widgetBmp" + widget.getLayout().toString() + "_" + widget.getId() + "_" + widget.getCacheId();	
				deleteCacheImage(context, content_uri_string);
			}
		} catch (Exception e) {
			//return an empty path on any failure
			if (bitmapdata != null) {
				bitmapdata.recycle();
			}
			return "";
		}
		if (bitmapdata != null) {
			bitmapdata.recycle();
			bitmapdata = null;
		}
		return file == null ? "" : file.getAbsolutePath();
	}

	/**
	 * The URI's authority is the package name, with the widget id and the raw file path as query
	 * parameters. An empty path only logs, leaving the views unchanged.
	 */
	public static void drawWidget(Context context, RemoteViews views, Widget widget, String imageFilePath) {
		if (imageFilePath == null || imageFilePath.length() == 0) {
			Log.e("** RecastView:drawWidget **", "File path is NULL!");
		}
		else {
			String uri_path = "content://" + context.getPackageName() + "/widget?id=" + widget.getId() +"&imageFilePath="+imageFilePath;			
			Log.d("** drawWidget **", uri_path);
			try {
				views.setImageViewUri(R.id.Widget, Uri.parse(uri_path));	        	
			} catch (Exception e) {
				Log.e("** RecastView:drawWidget **", "Exception in setImageViewUri = " + e.getMessage());
			}
		}
	}

	/**
	 * The size is the widget's cell count times the cell dp resources, converted to pixels. The
	 * message argument is passed on as the asset path of the icon, and the text is empty, so only
	 * an icon is drawn over the background. On out-of-memory the result is null; other exceptions
	 * return the partly drawn bitmap.
	 */
	public static Bitmap getErrorBitmap(Context context, Widget widget, String message) {
		
		//Size the bitmap from the widget's form factor in cells
		int w = RecastView.convertDpiToPixel(context, widget.getFormFactor().getWidth().intValue() * context.getResources().getInteger(R.integer.cellwidth));
		int h = RecastView.convertDpiToPixel(context, widget.getFormFactor().getHeight().intValue() * context.getResources().getInteger(R.integer.cellheight));

		Bitmap bitmapdata = null;
		try {
			Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
			bitmapdata = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap
			Canvas postit = new Canvas(bitmapdata);
			drawWidgetBackground(context, postit, widget.getBackground(), w, h);
			drawWidgetMessage(context, postit, null, w, h, message, "");
		} catch (Exception e) {
			//FALL THROUGH - returns whatever bitmap was created
		} catch (OutOfMemoryError e) {
			Log.e("Recast getErrorBitmap", "out of memory error. Widget Layout=" + widget.getLayout().toString() );
			ErrorServiceConnection.getInstance(context, ServiceUtil.getDeviceId(context)).postError("outOfMemoryErrorCondition", "Widget Layout=" + widget.getLayout().toString(),
					"Recast getErrorBitmap - out of memory error");
		}
		return bitmapdata;
	}

	public static Bitmap getWidgetBitmap(Context context, Widget widget, Location location, Position formFactor, boolean utilityNumbering, boolean ignoreErrors) {
		return getWidgetBitmap(context, widget, location, formFactor, utilityNumbering, ignoreErrors, true);		
	}
	
	/**
	 * Null widget, zero width or zero height, or an allocation failure returns null. Layers are
	 * drawn in order, so later ones cover earlier ones: background, utilities, dividers and
	 * location, then time, then weather.
	 */
	public static Bitmap getWidgetBitmap(Context context, Widget widget, Location location, Position formFactor, boolean utilityNumbering, boolean ignoreErrors, boolean useDpi) {
		int w, h;
		if (widget == null) {
			return null;
		}
		ColorSet colorSet = widget.getColorSet(context);

		Font f = widget.getFont(context);
		Typeface typeFace = null;
		//use the user's selected font name or the system default
		if (f != null) {
			typeFace = f.getTypeface(context);
		}
		boolean scaleForLivePreview = false;
		if (useDpi) {
			// Without a form factor, the size is cells times a per-layout dp cell size, converted
			// to pixels and then multiplied by 1.5. For example, 80 dp cells, 4 cells wide at
			// density 2.0 gives 640 px, then 960 px.
			if (formFactor == null) {
				int cell_x_length = widget.getFormFactor().getWidth().intValue();
				int cell_y_length = widget.getFormFactor().getHeight().intValue();	
				
				int ixCellWidth = context.getResources().getInteger(R.integer.cellwidth);
				int ixCellHeight = context.getResources().getInteger(R.integer.cellheight);
				WidgetLayout widgetLayout = widget.getLayout();
				
				if (widgetLayout == WidgetLayout.L1x4) {					
					ixCellWidth = context.getResources().getInteger(R.integer.cellwidth_1x4);
					ixCellHeight = context.getResources().getInteger(R.integer.cellheight_1x4);					
				}
				else if (widgetLayout == WidgetLayout.L4x1 || widgetLayout == WidgetLayout.L5x1) {					
					ixCellWidth = context.getResources().getInteger(R.integer.cellwidth_4x1);
					ixCellHeight = context.getResources().getInteger(R.integer.cellheight_4x1);					
				}
				else if (widgetLayout == WidgetLayout.L1x1) {					
					ixCellWidth = context.getResources().getInteger(R.integer.cellwidth_1x1);
					ixCellHeight = context.getResources().getInteger(R.integer.cellheight_1x1);					
				}
				else if (widgetLayout == WidgetLayout.L2x2) {					
					ixCellWidth = context.getResources().getInteger(R.integer.cellwidth_2x2);
					ixCellHeight = context.getResources().getInteger(R.integer.cellheight_2x2);					
				}
 					
				w = RecastView.convertDpiToPixel(context, cell_x_length * ixCellWidth);
				h = RecastView.convertDpiToPixel(context, cell_y_length * ixCellHeight);

				Log.d("** Recast View **", "layout="+widget.getLayout().toString() +
						 " densityDpi=" + context.getResources().getDisplayMetrics().densityDpi + 
						" Cell width=" + ixCellWidth + " Cell height=" + ixCellHeight +
						" width=" + w + " height=" + h);

				//render at a higher resolution than the cell size
				float densityMultiplier = 1.5f;
				
				w = (int)(w * densityMultiplier);
				h = (int)(h * densityMultiplier);
			} else {
				// A dp form factor marks a live preview, which lets text shrink below the minimum
				// size.
				scaleForLivePreview = true;
				w = RecastView.convertDpiToPixel(context, formFactor.getWidth().intValue());
				h = RecastView.convertDpiToPixel(context, formFactor.getHeight().intValue());
			}
		} else {
			// With useDpi false the form factor is already in pixels and must not be null.
			w = formFactor.getWidth().intValue();
			h = formFactor.getHeight().intValue(); 
		}

		if (w == 0 || h == 0) {
			return null;
		}

		String locationName = "";
		if (location != null) {
			locationName = location.getLocationAlias();
			if (locationName == null || locationName.length() == 0) {
				locationName = location.getLocationName();
			}
			// The default name is used only for the location with id 0; others may end up empty.
			if ((locationName == null || locationName.length() == 0) && location.getId() == 0){
				locationName = (String)context.getString(R.string.defaultLocationName);
			}
		}
		Bitmap bitmapdata = null;
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
		try {
			System.gc();
			bitmapdata = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap
		} catch (OutOfMemoryError e) {
			Log.e("Recast getWidgetBitmap", "out of memory error. Widget Layout=" + widget.getLayout().toString());
			ErrorServiceConnection.getInstance(context, ServiceUtil.getDeviceId(context)).postError("outOfMemoryErrorCondition", "Widget Layout=" + widget.getLayout().toString(),
					"Recast getWidgetBitmap - out of memory error");
			return null;
		}
		Canvas postit = new Canvas(bitmapdata);

		drawWidgetBackground(context, postit, widget.getBackground(), w, h);

		//Without weather data, either use sample data (ignoreErrors) or draw an error message instead of the widget
		boolean cleanupLocationWeatherSet = false;
		if (widget.hasWeather() && (location != null)) {
			// For previews, a location with no weather borrows sample data, which is cleared again
			// at the end. Otherwise missing weather returns the bitmap at once, showing only the
			// background and a no-network or no-weather message.
			if (ignoreErrors) {
				if (location.getWeatherSet() == null) {
					cleanupLocationWeatherSet = true;
					WeatherSet sample_weather = WeatherService.fetchWeatherFromLocalXML(context);
					if (sample_weather != null) {
						location.setWeatherSet(sample_weather, false);
					}
				}
			}
			else {
				if (location.getWeatherSet() == null) {
					if (!AppUtils.isNetworkConnected(context)) {
						drawWidgetMessage(context, postit, typeFace, w, h, "sharedimages/no_network_icon.svg", locationName);
						return bitmapdata;
					}
					else {
						drawWidgetMessage(context, postit, typeFace, w, h, "sharedimages/no_weather_icon.svg", locationName);
						return bitmapdata;
					}
				}
			}
		}

		// Numbers are handed out in list order starting at 1, shared across battery and other
		// utilities.
		int displayNumber = 1;
		ArrayList<ComponentItem> components = widget.getComponentItems();
		for(int i = 0; i < components.size(); i++) {
			ComponentItem c = components.get(i);
			if (c.isUtility()) {
				UtilityIconSet is = widget.getUtilityIconSet(context);
				if (c.getType().equals("batterylevel")) {
					int batteryNumber = -1;
					if (utilityNumbering) {
						batteryNumber = displayNumber++; 
					}
					drawBattery(context, postit, is, c, colorSet, typeFace, w, h, batteryNumber);
				}
				else {
					int utilityNumber = -1;
					if (utilityNumbering) {
						utilityNumber = displayNumber++; 
					}
					drawUtility(context, postit, is, c, colorSet, typeFace, w, h, utilityNumber);
				}
			}

			else if (c.isDivider()) {
				drawDivider(context, colorSet, (DividerComponentItem)c, postit, w, h);
			}

			else if (c.getType().equals("location")) {
				drawString(context, c, postit, locationName, typeFace, colorSet, w, h);				
			}
		}

		if (widget.hasTime()) {				
			RecastTimeView.drawTimeComponent(context, widget, location, postit, w, h);
		}		
		if (widget.hasWeather()) {				
			RecastWeatherView.drawWeatherComponent(context, widget, location, postit, w, h, scaleForLivePreview);
		}

		if (cleanupLocationWeatherSet) {
			location.setWeatherSet(null, true);
		}
		return bitmapdata;
	}

	/**
	 * For example, with h = 200 the icon is 120 px tall at y = 40, centred horizontally, and the
	 * text box starts at y = 170 and is 20 px tall. Any icon load or draw failure is swallowed so
	 * the text still appears; message must not be null.
	 */
	private static void drawWidgetMessage(Context context, Canvas canvas, Typeface typeFace, int w, int h, String image, String message) {

		//Hardcode the (0.02, 0.85) and the height to 0.1 of w and location
		int finalTextX = (int) (w * 0.02);
		int finalTextY = (int) (h * 0.85);
		int finalTextH = (int) (h * 0.1);

		int finalIconH = (int) (h * 0.6);
		try {
			SVG svg = SvgLoader.getSVGFromAsset(context.getAssets(), image, null, (finalIconH));
			double iconRatio = getSvgRatio(svg);
			int finalIconW = (int) (finalIconH * iconRatio);
			int finalIconX = (w - finalIconW) / 2;
			int finalIconY = (int) (h * 0.2);

			Picture picture = svg.getPicture();
			canvas.drawPicture(picture, new RectF(finalIconX, finalIconY, finalIconW + finalIconX, finalIconH + finalIconY));
		} catch (Exception e) {
			//FALL THROUGH - TEXT MESSAGE WILL BE DRAWN NEXT
		}

		if (message.length() > 0) {
			drawString(context, canvas, message, "center", "middle", finalTextX, finalTextY, w - finalTextX, finalTextH, "#838384", 0, 1, typeFace, "");
		}
	}

	/**
	 * A ColorSet style for the item's type replaces the item's own colour whenever the set has
	 * one. Unlike getShadow, this does not check whether the replacement is empty.
	 */
	public static String getFontColor(ColorSet set, ComponentItem item) {
		String color = item.getFontColor();
		if (set != null) {
			ItemStyle p = set.getItem(item.getType());
			if (p != null) {
				color = p.getFillColor();				
			}
		}
		return color;
	}
	 
	/**
	 * Return the item's shadow, or the colorset's shadow override for the item's type if there is one
	 * @param set
	 * @param item
	 * @return
	 */
	public static String getShadow(ColorSet set, ComponentItem item){
		// Empty or null overrides keep the item's shadow; a null item gives "".
		String result = "";
		if (item != null) {
			result = item.getShadow();
			if (set != null) {
				String overrideShadow = set.getShadowForItem(item.getType());
				if (overrideShadow != null && overrideShadow.length() > 0) {
					result = overrideShadow;
				}
			}
		}
		return result;
	}

	/**
	 * Only the fourth token (blur) of the shadow string is used. It is a fraction of the bitmap
	 * height and falls back to 0.02 above 0.25, so a 100 px bitmap with 0.025 blurs by 2.5 px. A
	 * blur token that is not a number throws NumberFormatException, which drawBattery and
	 * drawUtility catch. source_bitmap is always recycled.
	 */
	public static void applyImage(Bitmap source_bitmap, Canvas canvas, int startX, int startY, String shadow) {
		boolean retry_plain_shadow = false;
		if (shadow != null && shadow.length() > 0) {
			String[] shadow_values = shadow.split(" ");
			if (shadow_values != null) {
				String blurValue = "";
				float blur = 0.02f;
				if (shadow_values.length > 3) {
					blurValue = shadow_values[3];				
					blur = Float.parseFloat(blurValue);
				}
				if (blur > 0.25) {
					blur = 0.02f;
				}
				Paint shadowPaint = new Paint();
				BlurMaskFilter filter = new BlurMaskFilter(source_bitmap.getHeight() * blur, BlurMaskFilter.Blur.NORMAL);
				shadowPaint.setMaskFilter(filter);
				
				int[] offsetXY = new int[2];
				// The blurred alpha mask becomes the shadow, and offsetXY holds how far the blur
				// spreads past the original's top-left. Drawing the original at the negated offset
				// lines it up over its shadow. The icon itself therefore lands shifted right and
				// down by that spread relative to startX and startY.
				Bitmap shadow_alpha = source_bitmap.extractAlpha(shadowPaint, offsetXY);
				Bitmap shadow_image = shadow_alpha.copy(Bitmap.Config.ARGB_8888, true);
				Canvas shadow_canvas = new Canvas(shadow_image);
				shadow_canvas.drawBitmap(source_bitmap, -offsetXY[0], -offsetXY[1], null);
				canvas.drawBitmap(shadow_image, startX, startY, null);
				shadow_alpha.recycle();
				shadow_image.recycle();
				shadow_image = null;
			}
			else {
				retry_plain_shadow = true;
			}
		}
		if (shadow == null || shadow.length() == 0 || retry_plain_shadow) {
			canvas.drawBitmap(source_bitmap, startX, startY, null);
		}
		source_bitmap.recycle();
		source_bitmap = null;
	}
	
	/**
	 * Tokens are colour, x offset, y offset and radius, each a fraction of the text size. A
	 * missing number stays 0.02, and one above 0.25 is reset to 0.02; negative values are not
	 * changed, so negative offsets move the shadow up or left. For example, "#000000 0.025 0.025
	 * 0.025" at text size 40 gives a radius and offsets of 1 px. An empty shadow clears the layer.
	 */
	public static void applyShadow(Paint textPaint, String shadow, int textSize) {
		float shadowOffsetX = 0.02f;
		float shadowOffsetY = 0.02f;
		float shadowRadius = 0.02f;
		String shadowColor = "";
		if (textPaint != null && shadow != null && shadow.length() > 0) {
			String[] shadow_values = shadow.split(" ");
			if (shadow_values != null) {
				int currentIndex = 0;
				shadowColor = shadow_values[currentIndex++];
				if (shadow_values.length > 1) {
					shadowOffsetX = Float.parseFloat(shadow_values[currentIndex++]);
				}
				if (shadow_values.length > 2) {
					shadowOffsetY = Float.parseFloat(shadow_values[currentIndex++]);
				}
				if (shadow_values.length > 3) {
					shadowRadius = Float.parseFloat(shadow_values[currentIndex]);
				}

				//Sanity check high values and backoff of 0.02 which is considered nominal for shadows
				if (shadowRadius > 0.25) {
					shadowRadius = 0.02f;
				}
				if (shadowOffsetX > 0.25) {
					shadowOffsetX = 0.02f;
				}
				if (shadowOffsetY > 0.25) {
					shadowOffsetY = 0.02f;
				}
				//Scale the shadow values by the text size
				shadowRadius = shadowRadius * textSize;
				shadowOffsetX = shadowOffsetX * textSize;
				shadowOffsetY = shadowOffsetY * textSize;
				textPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, Color.parseColor(shadowColor));
			}
		}
		else {
			textPaint.clearShadowLayer(); //clear any leftover shadow from a previous call
		}
	}
	
/**************** OVERALL APPLICATION HELPER METHODS *********************/

	public static boolean isEmpty(String value) {
		// Both null and "" count as empty; whitespace does not.
		boolean result = false;
		if (value == null || value.length() == 0) {
			result = true;
		}
		return result;
	}
	


}
