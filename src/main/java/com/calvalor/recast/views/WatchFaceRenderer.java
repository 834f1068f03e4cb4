/*
 * Renders a watch face widget onto an Android Canvas by walking the widget's component items and
 * drawing each one inside its bounds, which are stored as fractions of the target width and
 * height. Time, hour, minute, separator and AM/PM items are drawn as per-character SVG glyphs from
 * a font set. The glyph height is found by shrinking it 2% at a time until the measured row fits
 * the part width. Date, weekday and month items are formatted with SimpleDateFormat and passed to
 * inherited text drawing. Drawn values come from the current clock, in the location's time zone
 * when one applies and otherwise the device default.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Alignment2;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ComponentUnit;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.Character.CharType;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.SymbolMapper;
import com.calvalor.recast.data.TimeFormat;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetBounds;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.Size;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class WatchFaceRenderer extends WidgetBitmapRenderer {
	/**
	 * When true, formatTime and formatDate format an instant one hour earlier than the real one:
	 * formatTime subtracts two hours and adds one back, and formatDate subtracts one.
	 */
	public static boolean debugShift = false;

	/**
	 * Reports whether the current moment is before or after noon. The location's own zone is used
	 * only when settings exist, are not the current location and the id is non-empty; otherwise
	 * Calendar.getInstance() uses the device default zone. Calendar.AM_PM is 0 for AM, so any
	 * other value maps to PM.
	 */
	private static CharType getAmPm(LocationInfo clockSettings) {
		String time_zone_id = "";
		if (clockSettings != null && !clockSettings.isCurrentLocation())
			time_zone_id = clockSettings.getTimeZoneId();

		Calendar calendar = Calendar.getInstance();
		if (time_zone_id.length() > 0)
			calendar = Calendar.getInstance(TimeZone.getTimeZone(time_zone_id));

		int amPm = calendar.get(Calendar.AM_PM);
		return amPm == 0 ? CharType.AM : CharType.PM;
	}

	/**
	 * Formats the given epoch milliseconds as a clock time: "HH:mm" for 24-hour format, otherwise
	 * "h:mm a" with the marker, so 14:05 becomes "2:05 PM". time_zone_id must be non-null because
	 * its length is read; an empty id leaves the formatter on the device default zone.
	 */
	public static String formatTime(long sysTime, TimeFormat time_format, String time_zone_id) {
		String amPmFormat = "h:mm a";
		if (debugShift)
			sysTime -= 2 * 60 * 60 * 1000;

		String time_format_str = time_format == TimeFormat.format_24hrs ? "HH:mm" : amPmFormat;

		Calendar calendar = Calendar.getInstance();
		if (time_zone_id.length() > 0)
			calendar = Calendar.getInstance(TimeZone.getTimeZone(time_zone_id));

		Date date = calendar.getTime();
		if (debugShift)
			sysTime += 1 * 60 * 60 * 1000;

		// Only the instant matters here: the Calendar merely supplies a Date object, and its zone
		// never changes the instant the Date holds, so the zone shown comes solely from the
		// formatter.
		date.setTime(sysTime);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(time_format_str);
		if (time_zone_id.length() > 0)
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone(time_zone_id));

		return simpleDateFormat.format(date);
	}

	/**
	 * Formats the current moment with the caller's pattern, such as "h:mm" or "mm". As in getAmPm,
	 * the location's zone is applied only for a non-current location with a non-empty id, and only
	 * through the formatter.
	 */
	private static String formatDate(LocationInfo clockSettings, String dateFormat) {
		String timeZone = "";
		if (clockSettings != null && !clockSettings.isCurrentLocation())
			timeZone = clockSettings.getTimeZoneId();

		Calendar calendar = Calendar.getInstance();
		if (timeZone.length() > 0)
			calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));

		Date date = calendar.getTime();

		long sysTime = date.getTime();
		if (debugShift)
			sysTime -= 1 * 60 * 60 * 1000;

		date.setTime(sysTime);

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		if (timeZone.length() > 0)
			formatter.setTimeZone(TimeZone.getTimeZone(timeZone));

		return formatter.format(date);
	}

	/**
	 * Draws the time as a row of digit glyphs plus an optional AM/PM marker glyph inside the
	 * item's bounds; without settings the format defaults to 12-hour. The item's "ampm" unit
	 * configures the marker: getAlign gives the side it sits on, its "align" value the alignment
	 * along that side, and its offset a gap as a fraction of the part width for left or right, or
	 * of the part height otherwise. The marker is drawn only in 12-hour format when that unit
	 * exists.
	 */
	public static void drawTime(Context context, LocationInfo clockSettings,
								Canvas canvas, FontSet fontSet, ColorSet cset, ComponentItem timeItem,
								int destinationWidth, int destinationHeight) {
		WidgetBounds bounds = timeItem.getBounds();
		// Bounds are fractions of the destination, so x = 0.25 on a 400 px width puts the part at
		// 100 px, truncated toward zero.
		int partLeft = (int) (bounds.getX().doubleValue() * (double) destinationWidth);
		int partTop = (int) (bounds.getY().doubleValue() * (double) destinationHeight);
		int destinationPartWidth = (int) (bounds.getWidth().doubleValue() * (double) destinationWidth);
		int destinationPartHeight = (int) (bounds.getHeight().doubleValue() * (double) destinationHeight);
		String labelColor = getLabelText(cset, timeItem);
		TimeFormat timeFormat = TimeFormat.format_12hrs;
		if (clockSettings != null)
			timeFormat = clockSettings.getHourFormat();
		// A non-zero fontsize scales the glyph height from the part height, so 0.5 of a 120 px
		// part gives 60 px; zero keeps the full part height.
		double part_font_size = timeItem.getDoubleItem("fontsize");
		int glyphHeight = destinationPartHeight;
		if (part_font_size != 0.0D)
			glyphHeight = (int) ((double) destinationPartHeight * part_font_size);
		CharType amPmGlyph = getAmPm(clockSettings);

		ComponentUnit amPmComp = timeItem.getUnit("ampm");
		Alignment2 amPmLoc = Alignment2.RIGHT;
		Alignment2 amPmAlign = Alignment2.RIGHT;
		int amPmOffset = 0;
		if (amPmComp != null) {
			amPmLoc = amPmComp.getAlign();
			amPmAlign = Alignment2.parse(amPmComp.getItemValue("align"));
			if (amPmLoc == Alignment2.LEFT || amPmLoc == Alignment2.RIGHT)
				amPmOffset = (int) ((double) destinationPartWidth * amPmComp.getOffset().doubleValue());
			else
				amPmOffset = (int) ((double) destinationPartHeight * amPmComp.getOffset().doubleValue());
		}
		// The marker is not part of this string; it is drawn as its own glyph after the digits.
		String timeStr = formatDate(clockSettings, timeFormat == TimeFormat.format_24hrs ? "HH:mm" : "h:mm");
		Size atdimentions = new Size(0, 0);

		// Shrink the glyphs until the time and a side AM/PM marker fit into the part width
		int counterAmPm = destinationPartWidth;
		// Starting the counter at the part width forces at least one pass. Each pass sums every
		// character's width plus the digit gap, including a gap after the last character, and adds
		// the marker width and offset for a side marker. The height then drops 2% with truncation
		// (100, 98, 96, 94), so it always falls by at least one pixel and the loop ends. The final
		// height is one step below the first height that fit. A zero part width shrinks it to 0.
		while (counterAmPm >= destinationPartWidth && glyphHeight > 0) {
			counterAmPm = 0;
			for (int counter = 0; counter < timeStr.length(); counter++) {
				CharType glyph = SymbolMapper.toSymbol(timeStr.charAt(counter));
				// getDimension returns pixels for the current display; the gap is truncated to
				// whole pixels before it is added.
				float timeGap = context.getResources().getDimension(R.dimen.time_digit_gap);
				int partWidth = (int) (glyphHeight * getElementAspectRatio(context, glyph, fontSet));
				counterAmPm += partWidth + (int) timeGap;
			}
			if (amPmComp != null && timeFormat == TimeFormat.format_12hrs) {
				// The marker height is the unit's height fraction of the current glyph height, and
				// its width follows from the marker's aspect ratio. The size is overwritten on
				// every pass, so the last pass's size is kept.
				int partHeight = (int) (glyphHeight * amPmComp.getSize().getHeight().doubleValue());
				int partWidth = (int) (partHeight * getElementAspectRatio(context, amPmGlyph, fontSet));
				atdimentions.setHeight(partHeight);
				atdimentions.setWidth(partWidth);
				if (amPmLoc == Alignment2.LEFT || amPmLoc == Alignment2.RIGHT)
					counterAmPm += partWidth + amPmOffset;
			}
			glyphHeight *= .98;
		}

		// A marker above or below takes room from the digits: glyphHeight loses the marker height
		// minus the offset. Without an ampm unit the location stays RIGHT, so this never applies
		// then.
		if (timeFormat == TimeFormat.format_12hrs)
			if ((amPmLoc == Alignment2.TOP) || (amPmLoc == Alignment2.BOTTOM))
				glyphHeight -= atdimentions.getHeight() - amPmOffset;

		// left becomes the total row width at the final height, including a trailing gap; a side
		// marker widens it below.
		int left = 0;
		for (int counter = 0; counter < timeStr.length(); counter++) {
			CharType glyph = SymbolMapper.toSymbol(timeStr.charAt(counter));
			float timeGap = context.getResources().getDimension(R.dimen.time_digit_gap);
			int partWidth = (int) (getElementAspectRatio(context, glyph, fontSet) * glyphHeight);
			left += partWidth + (int) timeGap;
		}

		int top;
		if (amPmComp != null && timeFormat == TimeFormat.format_12hrs) {
			if (amPmLoc != Alignment2.LEFT && amPmLoc != Alignment2.RIGHT) {
				// A marker above or below is stacked with the digits and the offset, and the stack
				// is centered vertically; a 100 px part with 60 px digits, a 20 px marker and a 4
				// px offset gives top 8.
				top = (destinationPartHeight - glyphHeight - atdimentions.getHeight() - amPmOffset) / 2;
				top += partTop;
			} else {
				left += amPmOffset + atdimentions.getWidth();
				top = partTop + (destinationPartHeight - glyphHeight) / 2;
			}
		} else {
			top = partTop + (destinationPartHeight - glyphHeight) / 2;
		}

		String aligntStr = timeItem.getItem("align");
		int counterPartLeft;
		// Null, empty or "center" centers the whole block (digits plus any side marker) in the
		// part; "right" puts its right edge on the part's right edge; any other value keeps it at
		// the part's left edge.
		if (aligntStr == null || aligntStr.length() == 0 || aligntStr.compareToIgnoreCase("center") == 0) {
			counterPartLeft = partLeft + (destinationPartWidth - left) / 2;
		} else if (aligntStr.compareToIgnoreCase("right") == 0) {
			counterPartLeft = partLeft + (destinationPartWidth - left);
		} else {
			counterPartLeft = partLeft;
		}

		int glyphLeft = counterPartLeft;
		// A left marker pushes the digits right by its width and offset; a top marker pushes them
		// down by its height and offset, so they sit below it in the stack.
		if (amPmComp != null && timeFormat == TimeFormat.format_12hrs) {
			if (amPmLoc == Alignment2.LEFT)
				glyphLeft += atdimentions.getWidth() + amPmOffset;
			else if (amPmLoc == Alignment2.TOP)
				top += atdimentions.getHeight() + amPmOffset;
		}

		// Drawn widths use each SVG picture's own aspect ratio, which can differ from the ratio
		// used to measure. A missing glyph logs and ends the digit row, though the marker is still
		// attempted.
		for (int counter = 0; counter < timeStr.length(); counter++) {
			CharType glyph = SymbolMapper.toSymbol(timeStr.charAt(counter));
			com.larvalabs.svgandroid.SVG imageRef = fontSet.getGlyphImage(context, glyph, "time", labelColor, glyphHeight);
			if (imageRef == null) {
				Log.e("Render time", "Cannot render time, missing font svg: " + glyph.toString());
				break;
			}

			int partWidth = (int) (getPictureAspectRatio(imageRef) * glyphHeight);
			canvas.drawPicture(imageRef.getPicture(), new RectF(glyphLeft, top, glyphLeft + partWidth, top + glyphHeight));

			float timeGap = context.getResources().getDimension(R.dimen.time_digit_gap);
			glyphLeft += partWidth + (int) timeGap;
		}

		// glyphLeft now points past the last digit and its trailing gap. For a marker above or
		// below, RIGHT ends the marker at that point, LEFT keeps it at the block's left edge, and
		// anything else centers it in the part width. top then moves back above the digits or down
		// below them, separated by the offset.
		if (amPmComp != null && timeFormat == TimeFormat.format_12hrs) {
			if (amPmLoc == Alignment2.TOP || amPmLoc == Alignment2.BOTTOM) {
				if (amPmAlign == Alignment2.RIGHT)
					counterPartLeft = glyphLeft - atdimentions.getWidth();
				else if (amPmAlign != Alignment2.LEFT)
					counterPartLeft = partLeft + (destinationPartWidth - atdimentions.getWidth()) / 2;

				if (amPmLoc == Alignment2.TOP)
					top = top - atdimentions.getHeight() - amPmOffset;
				else
					top = top + glyphHeight + amPmOffset;
			}
			else {
				// For a side marker, CENTER centers it vertically in the part, TOP aligns it with
				// the digit tops, and any other alignment lines its bottom up with the digit
				// bottoms. Any location other than LEFT places it the offset past the digits; a
				// left marker stays at the block's left edge.
				if (amPmAlign == Alignment2.CENTER)
					top = partTop + ((destinationPartHeight - atdimentions.getHeight()) / 2);
				else if (amPmAlign != Alignment2.TOP)
					top += glyphHeight - atdimentions.getHeight();

				if (amPmLoc != Alignment2.LEFT)
					counterPartLeft = glyphLeft + amPmOffset;
			}

			// The marker glyph is requested at the marker height kept from the last measuring
			// pass.
			com.larvalabs.svgandroid.SVG imageRef = fontSet.getGlyphImage(context, amPmGlyph, "ampm", labelColor, atdimentions.getHeight().floatValue());
			if (imageRef != null)
				canvas.drawPicture(imageRef.getPicture(),
						new RectF(counterPartLeft, top, counterPartLeft + atdimentions.getWidth(), top + atdimentions.getHeight())
				);
			else
				Log.e("Render time", "Cannot render time, missing font svg: AMPM");
		}
	}

	/**
	 * Draws every component in list order, so later items paint over earlier ones where they
	 * overlap. "divider" items are skipped by an exact, case-sensitive match, and unmatched types
	 * draw nothing; all other type checks ignore case. The typeface for text items stays null when
	 * the widget has no general font set.
	 */
	public static void drawWatchFace(Context context, Widget wf, LocationInfo clockSettings,
									 Canvas canvas,int scaled_width, int scaled_height) {

		FontSet font_set = wf.getPreviewImage(context);
		ColorSet cset = wf.getColorSet(context);
		FontSet general_font_set = wf.getGeneralFontSet(context);
		Typeface typeface = null;
		if (general_font_set != null)
			typeface = general_font_set.loadTypeface(context);

		ArrayList<ComponentItem> wfItems = wf.getItems();
		for (int index = 0; index < wfItems.size(); index++) {
			ComponentItem widgetItem = wfItems.get(index);
			if (!widgetItem.getType().equals("divider")) {
				String widget_item_type = widgetItem.getType();
				if (widget_item_type.equalsIgnoreCase("time")) {
					// The time item is looked up by name rather than taken from the current list
					// element, so that item's settings are drawn each time a "time" entry is met.
					ComponentItem timeItem = wf.getItem("time");
					drawTime(context, clockSettings, canvas, font_set, cset, timeItem, scaled_width, scaled_height);
				} else if (widget_item_type.equalsIgnoreCase("hour") || widget_item_type.equalsIgnoreCase("minutes")) {
					WidgetBounds bounds = widgetItem.getBounds();
					int partLeft = (int) (bounds.getX().doubleValue() * (double) scaled_width);
					int partTop = (int) (bounds.getY().doubleValue() * (double) scaled_height);
					int partWidth = (int) (bounds.getWidth().doubleValue() * (double) scaled_width);
					int partHeight = (int) (bounds.getHeight().doubleValue() * (double) scaled_height);
					double part_font_size = widgetItem.getDoubleItem("fontsize");
					int glyphHeight = partHeight;
					if (part_font_size != 0.0D)
						glyphHeight = (int) ((double) partHeight * part_font_size);

					// Shrink the glyphs until two digits fit into the part width
					int left = partWidth;
					// Sizing uses the reference string "99" rather than the real value, so hour
					// and minute parts get a height fitted to a fixed two-digit width. As in
					// drawTime, the height ends one 2% step below the first fitting size.
					while (left >= partWidth && glyphHeight > 0) {
						left = 0;
						for (int counter = 0; counter < 2; counter++) {
							CharType glyph = SymbolMapper.toSymbol("99".charAt(counter));
							float timeGap = context.getResources().getDimension(R.dimen.time_digit_gap);
							int glyphWidth = (int) (glyphHeight * getElementAspectRatio(context, glyph, font_set));
							left += glyphWidth + (int) timeGap;
						}
						glyphHeight = (int) (glyphHeight * .98);
					}
					String label_color = getLabelText(cset, widgetItem);
					TimeFormat timeFormat = TimeFormat.format_12hrs;
					if (clockSettings != null)
						timeFormat = clockSettings.getHourFormat();
					// Without a dateformat, hours use "h" (giving "9") or "HH" for 24-hour
					// settings (giving "09"), and minutes use "mm"; a given dateformat is used as
					// is, ignoring the hour format. The else binds to the inner if, so it fires
					// only for minutes.
					String dateformat = widgetItem.getItem("dateformat");
					if (dateformat == null || dateformat.length() == 0)
						if (widget_item_type.equalsIgnoreCase("hour")) {
							dateformat = "h";
							if (timeFormat == TimeFormat.format_24hrs)
								dateformat = "HH";
						} else
							dateformat = "mm";
					String dayStr = formatDate(clockSettings, dateformat);

					left = 0;
					int counter = 0;
					// The real string is measured at the chosen height for alignment; a one-digit
					// hour such as "9" is narrower than the "99" reference, so centering or right
					// alignment shifts it.
					for (counter = 0; counter < dayStr.length(); counter++) {
						CharType glyph = SymbolMapper.toSymbol(dayStr.charAt(counter));
						float timeGap = context.getResources().getDimension(R.dimen.time_digit_gap);
						int glyphWidth = (int) (glyphHeight * getElementAspectRatio(context, glyph, font_set));
						left += glyphWidth + (int) timeGap;
					}
					String aligntStr = widgetItem.getItem("align");
					if (aligntStr == null || aligntStr.length() == 0 || aligntStr.compareToIgnoreCase("center") == 0) {
						partLeft += (partWidth - left) / 2;
					} else if (aligntStr.compareToIgnoreCase("right") == 0) {
						partLeft += partWidth - left;
					}
					int top = partTop + (partHeight - glyphHeight) / 2;
					for (counter = 0; counter < dayStr.length(); counter++) {
						CharType glyph = SymbolMapper.toSymbol(dayStr.charAt(counter));
						com.larvalabs.svgandroid.SVG imageRef = font_set.getGlyphImage(context, glyph, widgetItem.getType(), label_color, glyphHeight);
						// A missing glyph is logged and skipped without advancing, so the next
						// glyph takes its place.
						if (imageRef != null) {
							int glyphWidth = (int) (glyphHeight * getPictureAspectRatio(imageRef));
							canvas.drawPicture(imageRef.getPicture(), new RectF(partLeft, top, partLeft + glyphWidth, top + glyphHeight));
							float timeGap = context.getResources().getDimension(R.dimen.time_digit_gap);
							partLeft += glyphWidth + (int) timeGap;
						} else {
							Log.e("Render time", "Cannot render time, missing font svg: " + glyph.toString());
						}
					}
				} else if (widget_item_type.equalsIgnoreCase("timeseparator")) {
					WidgetBounds bounds = widgetItem.getBounds();
					int partLeft = (int) (bounds.getX().doubleValue() * (double) scaled_width);
					int partTop = (int) (bounds.getY().doubleValue() * (double) scaled_height);
					int partWidth = (int) (bounds.getWidth().doubleValue() * (double) scaled_width);
					int partHeight = (int) (bounds.getHeight().doubleValue() * (double) scaled_height);
					// The separator is neither scaled by fontsize nor shrunk: it fills the full
					// part height, which is why top needs no centering. Its width follows from the
					// colon's aspect ratio, so a height of 50 with ratio 0.3 gives 15 px.
					int ampmPartWidth = (int) (partHeight * getElementAspectRatio(context, CharType.COLON, font_set));
					String labelColor = getLabelText(cset, widgetItem);
					String alignStr = widgetItem.getItem("align");
					if (alignStr == null || alignStr.length() == 0 || alignStr.compareToIgnoreCase("center") == 0) {
						partLeft += (partWidth - ampmPartWidth) / 2;
					} else if (alignStr.compareToIgnoreCase("right") == 0) {
						partLeft += partWidth - ampmPartWidth;
					}
					int top = partTop;
					com.larvalabs.svgandroid.SVG amPmMarkerRef = font_set.getGlyphImage(context, CharType.COLON, "timeseparator", labelColor, partHeight);
					if (amPmMarkerRef != null) {
						canvas.drawPicture(amPmMarkerRef.getPicture(), new RectF(partLeft, top, partLeft + ampmPartWidth, top + partHeight));
					} else
						Log.e("drawAMPMComp time", "Cannot render ampmMarker, missing font svg: AMPM");
				} else if (widget_item_type.equalsIgnoreCase("ampm")) {
					drawAmPm(context, clockSettings, canvas, font_set, cset, widgetItem, scaled_width, scaled_height);
				} else if (widget_item_type.equalsIgnoreCase("dateinmonth")) {
					Calendar calendar;
					// Unlike formatDate, these branches use the location's zone whenever its id is
					// non-empty, whether or not it is the current location; otherwise they use the
					// device default zone. debugShift does not affect them.
					String timeZone = clockSettings != null && clockSettings.getTimeZoneId().length() > 0 ? clockSettings.getTimeZoneId() : TimeZone.getDefault().getID();
					calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					// The day is drawn as plain digits with no padding, so 7 stays "7", not "07".
					drawDigitText(context, canvas, font_set, cset, widgetItem, Integer.valueOf(day).toString(), scaled_width, scaled_height);
				} else if (widget_item_type.equalsIgnoreCase("date")) {
					String timeZone = clockSettings != null && clockSettings.getTimeZoneId().length() > 0 ? clockSettings.getTimeZoneId() : TimeZone.getDefault().getID();
					String dateFormat = widgetItem.getItem("dateformat");
					// The default pattern gives an abbreviated weekday, an abbreviated month, the
					// day and a four-digit year.
					if (dateFormat == null || dateFormat.length() == 0)
						dateFormat = "EE, MMM d, yyyy";
					SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
					formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
					long timestamp = Calendar.getInstance(TimeZone.getTimeZone(timeZone)).getTimeInMillis();
					// SimpleDateFormat.format accepts a Number as epoch milliseconds, so the
					// timestamp is formatted directly.
					String formatedDate = formatter.format(timestamp);
					drawWidgetText(widgetItem, canvas, formatedDate, typeface, cset, scaled_width, scaled_height);
				} else if (widget_item_type.equalsIgnoreCase("dayofweek")) {
					Calendar calendar;
					String timeZone = clockSettings != null && clockSettings.getTimeZoneId().length() > 0 ? clockSettings.getTimeZoneId() : TimeZone.getDefault().getID();
					calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
					Date date = calendar.getTime();
					String dateFormat = widgetItem.getItem("dateformat");
					// The default "EEEE" gives the full weekday name in the device locale.
					if (dateFormat == null || dateFormat.length() == 0)
						dateFormat = "EEEE";
					SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
					formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
					String formatedDate = formatter.format(date);
					drawWidgetText(widgetItem, canvas, formatedDate, typeface, cset, scaled_width, scaled_height);
				} else if (widget_item_type.equalsIgnoreCase("month")) {
					Calendar calendar;
					String timeZone = clockSettings != null && clockSettings.getTimeZoneId().length() > 0 ? clockSettings.getTimeZoneId() : TimeZone.getDefault().getID();
					calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
					Date date = calendar.getTime();
					String dateFormat = widgetItem.getItem("dateformat");
					// The default "MMMM" gives the full month name in the device locale.
					if (dateFormat == null || dateFormat.length() == 0)
						dateFormat = "MMMM";
					SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
					formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
					String formatedDate = formatter.format(date);
					drawWidgetText(widgetItem, canvas, formatedDate, typeface, cset, scaled_width, scaled_height);
				}
			}
		}
	}

	/**
	 * Draws a standalone AM/PM marker glyph in its own part. It draws nothing without settings or
	 * in 24-hour format, whereas drawTime treats missing settings as 12-hour.
	 */
	private static void drawAmPm(Context context, LocationInfo clockSettings,
								 Canvas canvas, FontSet fontSet, ColorSet cset, ComponentItem amPmComp,
								 int scaled_width, int scaled_height) {
		if (clockSettings == null || clockSettings.getHourFormat() == TimeFormat.format_24hrs)
			return;

		WidgetBounds bounds = amPmComp.getBounds();
		int partLeft = (int) (bounds.getX().doubleValue() * (double) scaled_width);
		int partTop = (int) (bounds.getY().doubleValue() * (double) scaled_height);
		int partWidth = (int) (bounds.getWidth().doubleValue() * (double) scaled_width);
		int partHeight = (int) (bounds.getHeight().doubleValue() * (double) scaled_height);
		String label_color = getLabelText(cset, amPmComp);
		CharType glyph = getAmPm(clockSettings);
		double part_font_size = amPmComp.getDoubleItem("fontsize");
		int glyphHeight = partHeight;
		if (part_font_size != 0.0D)
			glyphHeight = (int) ((double) partHeight * part_font_size);
		// Shrink the marker until it fits into the part width
		int left = partWidth;
		// left holds the marker width measured before each 2% drop, so the drawn box keeps the
		// last measured width while its height is one step smaller. If the starting height is
		// already 0, the loop is skipped and left stays the full part width.
		while (left >= partWidth && glyphHeight > 0) {
			int glyphWidth = (int) (glyphHeight * getElementAspectRatio(context, glyph, fontSet));
			left = glyphWidth;
			glyphHeight = (int) (glyphHeight * .98);
		}

		String alignStr = amPmComp.getItem("align");
		// Alignment uses the measured width left; a value other than center or right leaves the
		// marker at the part's left edge.
		if (alignStr == null || alignStr.length() == 0 || alignStr.compareToIgnoreCase("center") == 0) {
			partLeft += (partWidth - left) / 2;
		} else if (alignStr.compareToIgnoreCase("right") == 0) {
			partLeft += partWidth - left;
		}
		// The marker is centered vertically within the part.
		int top = partTop + (partHeight - glyphHeight) / 2;
		com.larvalabs.svgandroid.SVG imageRef = fontSet.getGlyphImage(context, glyph, "ampm", label_color, glyphHeight);
		if (imageRef != null) {
			canvas.drawPicture(imageRef.getPicture(), new RectF(partLeft, top, partLeft + left, top + glyphHeight));
		} else
			Log.e("drawAMPMComp time", "Cannot render ampmMarker, missing font svg: AMPM");
	}
}
