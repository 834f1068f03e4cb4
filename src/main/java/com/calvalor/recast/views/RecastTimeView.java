/*
 * Draws a widget's clock and calendar components onto an Android Canvas. Digits, the colon and the
 * AM/PM marker are drawn as per-character SVG glyphs from a FontSet, and dates are drawn as
 * strings through RecastView's drawString. drawTimeComponent walks the widget's component items
 * and sends each one, by its type string, to drawTime, drawIndividualTimeComp,
 * drawTimeSeparatorComp, drawAMPMComp or a date helper. Each drawer turns the item's fractional
 * position into pixels using the widget size, picks a glyph height, aligns the result inside that
 * box and draws it. The string helpers format the current instant with SimpleDateFormat in the
 * location's time zone. All members are static, so no state is kept between calls.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.calvalor.recast.R;
import com.calvalor.recast.data.Character.CharType;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.ComponentUnit;
import com.calvalor.recast.data.Alignment2;
import com.calvalor.recast.data.Const.HourFormat;
import com.calvalor.recast.data.Font;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.Location;
import com.calvalor.recast.data.Size;
import com.calvalor.recast.data.Widget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RecastTimeView extends RecastView {
	/**
	 * SimpleDateFormat patterns: h is the unpadded 12-hour hour, HH the padded 24-hour hour, mm
	 * the padded minutes and a the AM/PM text. So 15:07 formats as 3:07, 15:07 or 3:07 PM.
	 */
	public static final String FORMAT_12_HRS = "h:mm";
	public static final String FORMAT_24_HRS = "HH:mm";
	public static final String FORMAT_12_HRS_AMPM = "h:mm a";
	/**
	 * Single-field patterns for when the hour and the minutes are drawn as separate components.
	 */
	private static final String HOUR_24_HRS_FORMAT = "HH";
	private static final String HOUR_12_HRS_FORMAT = "h";
	private static final String MINUTE_FORMAT = "mm";
	
	/**
	 * Sample strings whose glyph widths are measured while shrinking the height to fit the box.
	 * defaultTime has the five-character H:MM layout and defaultHr a two-digit field.
	 */
	private static final String defaultTime = "99:99";
	private static final String defaultHr = "99";
	
	/**
	 * Formats the current instant with the given pattern. A zone id is read only for a non-null
	 * location that is not the current one. With an empty id, both the Calendar and the formatter
	 * keep the device's default zone.
	 */
	private static String getTime(Location loc, String formatter) {
		
		String timeZoneID = "";
		if (loc != null && loc.isCurrentLocation() == false) {
			timeZoneID = loc.getTimeZoneId();
		}
		Calendar now = Calendar.getInstance();
		if (timeZoneID.length() > 0) {
			now = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID));
		}
		
		Date d = now.getTime();
		SimpleDateFormat fmt = new SimpleDateFormat(formatter);  
		if (timeZoneID.length() > 0) {
			fmt.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		}
		String timeText = fmt.format(d);
        
		return timeText;
	}
	
	/**
	 * Formats the given epoch-millisecond instant rather than now. The 24-hour check runs last, so
	 * it overrides getMarker, and the marker appears only in 12-hour mode. timeZoneID must be
	 * non-null; an empty id keeps the default zone.
	 */
	public static String getTime(long timeInMs, HourFormat format, String timeZoneID, boolean getMarker) {
		
		// If " a" is added at end of the string, 12 hours format will display 
		// the AM and PM as well. Notice the space before a.
		//
		String formatter = FORMAT_12_HRS;
		if (getMarker == true) {
			formatter = FORMAT_12_HRS_AMPM;
		}
		if (format == HourFormat.format_24hrs) {
			formatter = FORMAT_24_HRS;
		}
		
		Calendar now = Calendar.getInstance();
		if (timeZoneID.length() > 0) {
			now = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID));
		}
		
		Date d = now.getTime();
		// The Calendar's instant is replaced here, so the Calendar's zone has no effect. Only the
		// formatter's zone decides the printed fields.
		d.setTime(timeInMs);
		
		SimpleDateFormat fmt = new SimpleDateFormat(formatter);
		if (timeZoneID.length() > 0) {
			fmt.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		}
		String timeText = fmt.format(d);
        
		return timeText;
	}

	/**
	 * Formats today's date. When the pattern is null or empty, it uses abbreviated weekday, month,
	 * day and year.
	 */
	public static String getDate(String timeZoneID, String format) {
		
		String dateFormatter = format;
		if (dateFormatter == null || dateFormatter.length() == 0) {
			dateFormatter = "EE, MMM d, yyyy";
		}

		SimpleDateFormat dateFmt = new SimpleDateFormat(dateFormatter);
		if (timeZoneID.length() > 0) {
			dateFmt.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		}
		// A millisecond count is the same in every zone, so the formatter's zone alone decides the
		// printed date. DateFormat.format accepts the long, boxed as a Number.
		String curDate = dateFmt.format(Calendar.getInstance(TimeZone.getTimeZone(timeZoneID)).getTimeInMillis());
		
		return curDate;
	}
	
	/**
	 * Current month name in the full form unless a pattern is given. The zone is handled as in
	 * getDate.
	 */
	private static String getMonth(String timeZoneID, String format) {
		
		String dateFormatter = format;
		if (dateFormatter == null || dateFormatter.length() == 0) {
			dateFormatter = "MMMM";
		}
		
		SimpleDateFormat dateFmt = new SimpleDateFormat(dateFormatter);
		if (timeZoneID.length() > 0) {
			dateFmt.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		}
		String curMonth = dateFmt.format(Calendar.getInstance(TimeZone.getTimeZone(timeZoneID)).getTime());
	
		return curMonth;
	}
	
	/**
	 * Current weekday name in the full form unless a pattern is given. The zone is handled as in
	 * getDate.
	 */
	private static String getDayOfWeek(String timeZoneID, String format) {
		
		String dateFormatter = format;
		if (dateFormatter == null || dateFormatter.length() == 0) {
			dateFormatter = "EEEE";
		}
		
		SimpleDateFormat dateFmt = new SimpleDateFormat(dateFormatter);
		if (timeZoneID.length() > 0) {
			dateFmt.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		}
		String dayOfWeek = dateFmt.format(Calendar.getInstance(TimeZone.getTimeZone(timeZoneID)).getTime());
	
		return dayOfWeek;
	}

	/**
	 * Day of the month in the given zone as an unpadded number, such as 7 rather than 07.
	 */
	private static String getDateInMonth(String timeZoneID) {
		Integer date = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID)).get(Calendar.DATE);
		return date.toString();
	}
	
	/**
	 * Chooses the zone the same way as getTime(Location, String), so the marker matches the digits
	 * formatted for the same location.
	 */
	private static CharType getAMPMCharType(Location loc) {
		String timeZoneID = "";
		if (loc != null && loc.isCurrentLocation() == false) {
			timeZoneID = loc.getTimeZoneId();
		}
		Calendar now = Calendar.getInstance();
		if (timeZoneID.length() > 0) {
			now = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID));
		}
		
		int currentAMPMMarker = now.get(Calendar.AM_PM);
		
		if (currentAMPMMarker == Calendar.AM) {
			return CharType.AM;
		} else {
			return CharType.PM;
		}
	}
	
	/**
	 * Draws just the hour or just the minutes. The item's type selects the pattern and is also the
	 * style key for the glyphs.
	 */
	public static void drawIndividualTimeComp(Context con, Location loc, Canvas canvas, FontSet fontSet, ColorSet colorSet, ComponentItem item, int widgetW, int widgetH) {
		int time_x = (int) (item.getPosition().getX() * widgetW);
		int time_y = (int) (item.getPosition().getY() * widgetH);			
		int time_w = (int) (item.getPosition().getWidth() * widgetW);
		int time_h = (int) (item.getPosition().getHeight() * widgetH);
		
		// A non-zero fontsize is a fraction of the box height; for example, 0.8 on a 100 px box
		// starts at 80 px.
		int charheight = time_h;
		double f = item.getItemDoubleValue("fontsize");
		if (f != 0) {
			charheight = (int) (time_h * f);
		}
		
		// Shrinks the height by 2% per pass until two digit widths plus gaps fit under time_w.
		// With height 100, ratio 0.5, gap 4 and width 100: 108, 106, 104, 102, 100, then 98 fits.
		// The height is cut once more after that last measurement, ending at 88. The loop ends
		// only once the measured width is under time_w.
		int actualTimeW = time_w;
		while (actualTimeW >= time_w) {
			actualTimeW = 0;
			for (int i=0; i<defaultHr.length(); i++) {
				// Every pass measures the first sample character.
				CharType type = com.calvalor.recast.data.Character.getCharacterType(defaultHr.charAt(0));
				double ratio = com.calvalor.recast.views.RecastView.getSvgRatio(con, type, fontSet);
				int charWidth = (int) (charheight * ratio);
				// getDimension returns a float, so the compound += truncates each running sum back
				// to int.
				actualTimeW += charWidth + con.getResources().getDimension(R.dimen.time_digit_gap);
			}
			charheight = (int) (charheight * 0.98);
		}
		
		String fgColorStr = com.calvalor.recast.views.RecastView .getShadow(colorSet, item);
		
		// With no location, the hour is formatted in 12-hour style.
		HourFormat format = HourFormat.format_12hrs;
		if (loc != null) {
			format = loc.getHourFormat();
		}
		
		String formatter;
		String type = item.getType();
		// Any type other than hour, including minutes, is formatted as two-digit minutes.
		if (type.equalsIgnoreCase("hour")) {
			formatter = HOUR_12_HRS_FORMAT;
			if (format == HourFormat.format_24hrs) {
				formatter = HOUR_24_HRS_FORMAT;
			}
		}
		else {
			formatter = MINUTE_FORMAT;					
		}
		
		String timeText = getTime(loc, formatter);

		// Measures again with the real text at the final height, so alignment uses the width that
		// will be drawn.
		actualTimeW = 0;
		for (int i=0; i<timeText.length(); i++) {
			CharType type1 = com.calvalor.recast.data.Character.getCharacterType(timeText.charAt(i));
			double ratio = com.calvalor.recast.views.RecastView.getSvgRatio(con, type1, fontSet);
			int charWidth = (int) (charheight * ratio);
			actualTimeW += charWidth + con.getResources().getDimension(R.dimen.time_digit_gap);
		}

		String alignStr = item.getItemStringValue("align");
		// A missing, empty or "center" align centres the text, "right" right-aligns it, and any
		// other value leaves it at the box's left edge.
		if (alignStr == null || alignStr.length() == 0 || alignStr.compareToIgnoreCase("center") == 0) {
			time_x += (time_w - actualTimeW) / 2;
		} 
		else if (alignStr.compareToIgnoreCase("right") == 0) {
			time_x += time_w - actualTimeW;
		}

		// Centres the shrunken glyph height vertically in the box.
		time_y += (time_h - charheight) / 2;
		
		for (int i=0; i<timeText.length(); i++) {
			CharType type1 = com.calvalor.recast.data.Character.getCharacterType(timeText.charAt(i));
			
			com.larvalabs.svgandroid.SVG timeSVG = fontSet.getCharSVG(con, type1, type, fgColorStr, charheight);
			if (timeSVG != null) {
				// The width comes from the loaded glyph's own ratio, not from the measurement
				// above.
				double ratio = com.calvalor.recast.views.RecastView.getSvgRatio(timeSVG);
				int charWidth = (int) (charheight * ratio);
				android.graphics.RectF rect = new android.graphics.RectF(time_x, time_y, time_x + charWidth, time_y + charheight);
				
				canvas.drawPicture(timeSVG.getPicture(), rect);
				
				time_x += charWidth + con.getResources().getDimension(R.dimen.time_digit_gap);
			}
			else {
				// A missing glyph is logged and skipped without advancing x, so the following
				// characters close up.
				Log.e("Render time", "Cannot render time, missing font svg: " + type1.toString());				
			}
		}			
	}
	
	/**
	 * Draws a colon at the full box height, with no fontsize scaling and no shrinking. Its width
	 * comes from the colon glyph's ratio.
	 */
	public static void drawTimeSeparatorComp(Context con, Canvas canvas, FontSet fontSet, ColorSet colorSet, ComponentItem item, int widgetW, int widgetH) {
		int time_x = (int) (item.getPosition().getX() * widgetW);
		int time_y = (int) (item.getPosition().getY() * widgetH);			
		int time_w = (int) (item.getPosition().getWidth() * widgetW);
		int time_h = (int) (item.getPosition().getHeight() * widgetH);
	
		int charheight = time_h;
		
		int timeSeparatorW = (int) (time_h * getSvgRatio(con, CharType.COLON, fontSet));
		
		String fgColorStr = getShadow(colorSet, item);
		
		String alignStr = item.getItemStringValue("align");
		if (alignStr == null || alignStr.length() == 0 || alignStr.compareToIgnoreCase("center") == 0) {
			time_x += (time_w - timeSeparatorW) / 2;
		} 
		else if (alignStr.compareToIgnoreCase("right") == 0) {
			time_x += time_w - timeSeparatorW;
		}

		// charheight equals time_h here, so this adds nothing.
		time_y += (time_h - charheight) / 2;					
			
		com.larvalabs.svgandroid.SVG timeSVG = fontSet.getCharSVG(con, CharType.COLON, "timeseparator", fgColorStr, charheight);
		if (timeSVG != null) {
			android.graphics.RectF rect = new android.graphics.RectF(time_x, time_y, time_x + timeSeparatorW, time_y + charheight);
			canvas.drawPicture(timeSVG.getPicture(), rect);
		}
		else {
			Log.e("drawAMPMComp time", "Cannot render ampmMarker, missing font svg: " + "AMPM");			
		}
	}

	/**
	 * Draws the marker alone. Nothing is drawn when loc is null or the location uses 24-hour
	 * format.
	 */
	public static void drawAMPMComp(Context con, Location loc, Canvas canvas, FontSet fontSet, ColorSet colorSet, ComponentItem item, int widgetW, int widgetH) {
		
		HourFormat format = HourFormat.format_12hrs;
		if (loc != null) {
			format = loc.getHourFormat();
		}
		
		if (loc != null && format != HourFormat.format_24hrs) {
			int ampm_x = (int) (item.getPosition().getX() * widgetW);
			int ampm_y = (int) (item.getPosition().getY() * widgetH);			
			int ampm_w = (int) (item.getPosition().getWidth() * widgetW);
			int ampm_h = (int) (item.getPosition().getHeight() * widgetH);
			
			String fgColorStr = getShadow(colorSet, item);

			CharType ampmMarkerType = getAMPMCharType(loc);

			// AMPM marker
			//
			int charheight = ampm_h;			
			double f = item.getItemDoubleValue("fontsize");
			if (f != 0) {
				charheight = (int) (ampm_h * f);
			}
			// Each pass measures the width before shrinking the height. The rect therefore uses
			// the last measured width with a height one 2% step smaller.
			int actualAMPMW = ampm_w;
			while (actualAMPMW >= ampm_w) {
				double ratio = com.calvalor.recast.views.RecastView.getSvgRatio(con, ampmMarkerType, fontSet);
				actualAMPMW = (int) (charheight * ratio);
				charheight = (int) (charheight * 0.98);
			}
			String ampmAlignStr = item.getItemStringValue("align");
			if (ampmAlignStr == null || ampmAlignStr.length() == 0 || ampmAlignStr.compareToIgnoreCase("center") == 0) {
				ampm_x += (ampm_w - actualAMPMW) / 2;
			} 
			else if (ampmAlignStr.compareToIgnoreCase("right") == 0) {
				ampm_x += ampm_w - actualAMPMW;
			}
	
			ampm_y += (ampm_h - charheight) / 2;
			
			com.larvalabs.svgandroid.SVG ampmMarkerSVG = fontSet.getCharSVG(con, ampmMarkerType, "ampm", fgColorStr, charheight);
			if (ampmMarkerSVG != null) {
				android.graphics.RectF rect = new android.graphics.RectF(ampm_x, ampm_y, ampm_x + actualAMPMW, ampm_y + charheight);
				canvas.drawPicture(ampmMarkerSVG.getPicture(), rect);
			}
			else {
				Log.e("drawAMPMComp time", "Cannot render ampmMarker, missing font svg: " + "AMPM");			
			}
		}
	}
	
	/**
	 * Draws the full time as one group, optionally with an AM/PM marker on any side of the digits.
	 * The group is sized to fit the box, aligned as a whole, and then the digits and the marker
	 * are placed inside it.
	 */
	public static void drawTime(Context con, Location loc, Canvas canvas, FontSet fontSet, ColorSet colorSet, ComponentItem item, int widgetW, int widgetH) {

		int time_x = (int) (item.getPosition().getX() * widgetW);
		int time_y = (int) (item.getPosition().getY() * widgetH);			
		int time_w = (int) (item.getPosition().getWidth() * widgetW);
		int time_h = (int) (item.getPosition().getHeight() * widgetH);
		// Copies of the original box, because time_x and time_y are moved below.
		int timeCompItem_w = time_w;
		int timeCompItem_h = time_h;
		int timeCompItem_x = time_x;
		int timeCompItem_y = time_y;		
		
		String fgColorStr = getShadow(colorSet, item);

		HourFormat format = HourFormat.format_12hrs;
		if (loc != null) {
			format = loc.getHourFormat();
		}
			
		int charheight = time_h;
		
		double f = item.getItemDoubleValue("fontsize");
		if (f != 0) {
			charheight = (int) (time_h * f);
		}
		
		CharType ampmMarkerType = getAMPMCharType(loc);

		// The optional ampm unit gives the marker's side relative to the digits (getAlign) and its
		// alignment along that side (its align value).
		ComponentUnit ampmUnit = item.getUnit("ampm");
		int ampmUnitOffset = 0;
		// Without an ampm unit, these defaults are never used for drawing, because every marker
		// step also requires the unit.
		Alignment2 alignAMPMMarkerToTime = Alignment2.RIGHT;
		Alignment2 ampmMarkerAlign = Alignment2.RIGHT;
		if (ampmUnit != null) {
			alignAMPMMarkerToTime = ampmUnit.getAlign();
			ampmMarkerAlign = Alignment2.parse(ampmUnit.getItemStringValue("align"));

			// The offset is a fraction of box width for a marker beside the digits and of box
			// height for one above or below. For example, 0.05 of a 200 px width is 10 px.
			if (alignAMPMMarkerToTime == Alignment2.LEFT || alignAMPMMarkerToTime == Alignment2.RIGHT) {
				ampmUnitOffset = (int) (ampmUnit.getOffset() * timeCompItem_w);
			}
			else {
				ampmUnitOffset = (int) (ampmUnit.getOffset() * timeCompItem_h);
			}
		}
		
		Size ampmCharSize = new Size(0,0);
		int actualTimeW = timeCompItem_w;
		// Same 2% shrink loop as drawIndividualTimeComp, measured on 99:99. In 12-hour mode, the
		// marker's width plus the offset is added when the marker sits beside the digits.
		while (actualTimeW >= timeCompItem_w) {
			actualTimeW = 0;
			for (int i=0; i<defaultTime.length(); i++) {
				CharType type = com.calvalor.recast.data.Character.getCharacterType(defaultTime.charAt(i));
				double ratio = com.calvalor.recast.views.RecastView.getSvgRatio(con, type, fontSet);
				int charWidth = (int) (charheight * ratio);
				actualTimeW += charWidth + con.getResources().getDimension(R.dimen.time_digit_gap);
			}
			if (ampmUnit != null && format == HourFormat.format_12hrs) {				
				// Marker height is the unit's size fraction of the current digit height.
				// ampmCharSize keeps the size measured on the final pass.
				int ampmMarkerH = (int) (ampmUnit.getSize().getHeight() * charheight);
				int ampmMarkerW = (int) (ampmMarkerH * getSvgRatio(con, ampmMarkerType, fontSet));
				ampmCharSize.setHeight(ampmMarkerH);
				ampmCharSize.setWidth(ampmMarkerW);
				if (alignAMPMMarkerToTime == Alignment2.LEFT || alignAMPMMarkerToTime == Alignment2.RIGHT) {
					actualTimeW += ampmMarkerW + ampmUnitOffset;
				}
			}
			charheight = (int) (charheight * 0.98);
		}
		
		// && binds tighter than ||, so this applies to a TOP marker in 12-hour mode or to any
		// BOTTOM marker. Height 80, marker 24 and offset 4 give 80 - (24 - 4) = 60.
		if (format == HourFormat.format_12hrs && alignAMPMMarkerToTime == Alignment2.TOP || 
				alignAMPMMarkerToTime == Alignment2.BOTTOM) {
			charheight = charheight - (ampmCharSize.getHeight() - ampmUnitOffset);
		}
		
		// The marker is drawn as its own glyph, so the 12-hour pattern has no a field.
		String formatter;
		if (format == HourFormat.format_24hrs) {
			formatter = FORMAT_24_HRS;
		}
		else {
			formatter = FORMAT_12_HRS;					
		}
		
		String timeText = getTime(loc, formatter);
		
		int totalActualWidth = 0;
		actualTimeW = 0;
		for (int i=0; i<timeText.length(); i++) {
			CharType type1 = com.calvalor.recast.data.Character.getCharacterType(timeText.charAt(i));
			double ratio = com.calvalor.recast.views.RecastView.getSvgRatio(con, type1, fontSet);
			int charWidth = (int) (charheight * ratio);
			actualTimeW += charWidth + con.getResources().getDimension(R.dimen.time_digit_gap);
		}
		
		totalActualWidth = actualTimeW;
		// A marker beside the digits widens the group and the digits are centred in the box
		// height. A marker above or below is centred as a stack of marker, offset and digits.
		if (ampmUnit != null && format == HourFormat.format_12hrs) {
			if (alignAMPMMarkerToTime == Alignment2.LEFT || alignAMPMMarkerToTime == Alignment2.RIGHT) {
				totalActualWidth = ampmCharSize.getWidth() + actualTimeW + ampmUnitOffset;
				time_y += (time_h - charheight) / 2;
			}
			else {
				time_y += (timeCompItem_h - charheight - ampmCharSize.getHeight() - ampmUnitOffset) / 2;
			}
		}
		else {			
			time_y += (time_h - charheight) / 2;
		}
		
		String align = item.getItemStringValue("align");
		if (align == null || align.length() == 0 || align.compareToIgnoreCase("center") == 0) {
			// Need to take the whole rect into consideration for alignment, regardless of the ampm unit
			//
			time_x += (timeCompItem_w - totalActualWidth) / 2;
		} 
		else if (align.compareToIgnoreCase("right") == 0) {
			time_x += timeCompItem_w - totalActualWidth;
		}
	
		// startTime_x is the group's left edge; the marker may be placed there.
		int startTime_x = time_x;
		if (ampmUnit != null && format == HourFormat.format_12hrs) {
			// A LEFT marker pushes the digits right by its width and offset. A TOP marker pushes
			// them down by its height and offset.
			if (alignAMPMMarkerToTime == Alignment2.LEFT) {
				time_x += ampmCharSize.getWidth() + ampmUnitOffset;
			}
			else if (alignAMPMMarkerToTime == Alignment2.TOP) {
				time_y += ampmCharSize.getHeight() + ampmUnitOffset;
			}
		}
		
		for (int i=0; i<timeText.length(); i++) {
			CharType type1 = com.calvalor.recast.data.Character.getCharacterType(timeText.charAt(i));
			// "time" is the glyph style key for the combined clock.
			String type = "time";
			
			com.larvalabs.svgandroid.SVG timeSVG = fontSet.getCharSVG(con, type1, type, fgColorStr, charheight);
			if (timeSVG != null) {
				double ratio = com.calvalor.recast.views.RecastView.getSvgRatio(timeSVG);
				int charWidth = (int) (charheight * ratio);
				android.graphics.RectF rect = new android.graphics.RectF(time_x, time_y, time_x + charWidth, time_y + charheight);
				canvas.drawPicture(timeSVG.getPicture(), rect);
				time_x += charWidth + con.getResources().getDimension(R.dimen.time_digit_gap);
			}
			else {
				Log.e("Render time", "Cannot render time, missing font svg: " + type1.toString());
				
				// Unlike drawIndividualTimeComp, a missing glyph stops the row. After the loop,
				// time_x is the end of the last drawn digit plus one gap.
				break;
			}
		}
		
		// AM PM (e.g. PM, AM)
		//
		if (ampmUnit != null && format == HourFormat.format_12hrs) {
						
			int ampmMarker_x;
			int ampmMarker_y;
		
			// Above or below the digits, ampmMarkerAlign picks x: left at the group's start, right
			// ending at time_x, otherwise centred in the whole item box.
			if (alignAMPMMarkerToTime == Alignment2.TOP || alignAMPMMarkerToTime == Alignment2.BOTTOM) {
				if (ampmMarkerAlign == Alignment2.LEFT) {
					ampmMarker_x = startTime_x;
				}
				else if (ampmMarkerAlign== Alignment2.RIGHT) {
					ampmMarker_x = time_x - ampmCharSize.getWidth();
				}
				else {
					ampmMarker_x = timeCompItem_x + (timeCompItem_w - ampmCharSize.getWidth()) / 2;
				}
				// TOP places the marker its height plus the offset above the digits. BOTTOM places
				// it the offset below the digits' bottom edge.
				if (alignAMPMMarkerToTime == Alignment2.TOP) {
					ampmMarker_y = time_y - ampmCharSize.getHeight() - ampmUnitOffset;
				}
				else {
					ampmMarker_y = time_y + charheight + ampmUnitOffset;
				}
			}
			else {
				// Any side other than TOP or BOTTOM lands here. The marker aligns with the digits'
				// top, centres in the item box, or by default sits on the digits' bottom edge.
				if (ampmMarkerAlign== Alignment2.TOP) {
					ampmMarker_y = time_y;
				}
				else if (ampmMarkerAlign == Alignment2.CENTER) {
					ampmMarker_y = timeCompItem_y + (timeCompItem_h - ampmCharSize.getHeight()) / 2;
				}
				else {
					ampmMarker_y = (int) time_y + charheight - ampmCharSize.getHeight();
				}
				// LEFT uses the group's start, which the digits were shifted past. Every other
				// side puts the marker the offset after the digits.
				if (alignAMPMMarkerToTime== Alignment2.LEFT) {
					ampmMarker_x = startTime_x;
				}
				else {
					ampmMarker_x = time_x + ampmUnitOffset;
				}
			}

			// Uses the "ampm" glyph style at the marker height worked out in the shrink loop.
			com.larvalabs.svgandroid.SVG ampmMarkerSVG = fontSet.getCharSVG(con, ampmMarkerType, "ampm", fgColorStr, ampmCharSize.getHeight());
			if (ampmMarkerSVG != null) {
				android.graphics.RectF rect = new android.graphics.RectF(ampmMarker_x, ampmMarker_y, ampmMarker_x + ampmCharSize.getWidth(), ampmMarker_y + ampmCharSize.getHeight());
				canvas.drawPicture(ampmMarkerSVG.getPicture(), rect);
			}
			else {
				Log.e("Render time", "Cannot render time, missing font svg: " + "AMPM");
			}
		}
	}
	
	/**
	 * Loads the widget's glyph set, colours and optional text typeface once, then draws each
	 * component item in list order. Types that match no branch are ignored.
	 */
	public static void drawTimeComponent(Context con, Widget w, Location loc, Canvas canvas, int widgetW, int widgetH) {
	
		FontSet fontSet = w.getFontSet(con);
		ColorSet colorSet = w.getColorSet(con);
        Font font = w.getFont(con);
        Typeface typeface = null;

        if (font != null) {
            typeface = font.getTypeface(con);
        }

		ArrayList<ComponentItem> items = w.getComponentItems();
		
		for (int i=0; i<items.size(); i++) {
			
			ComponentItem item = items.get(i);
			
			// Matched case-sensitively, unlike the case-insensitive type checks below.
			if (item.getType().equals("divider")) {
				continue;
			}
			
			String type = item.getType();
			
			if (type.equalsIgnoreCase("time")) {
				// Draws the widget's item looked up by the type "time", not the loop's own item.
				ComponentItem timeItem = w.getComponentItem("time");
				drawTime(con, loc, canvas, fontSet, colorSet, timeItem, widgetW, widgetH);
			}
			else if (type.equalsIgnoreCase("hour") || 
					type.equalsIgnoreCase("minutes")) {
				drawIndividualTimeComp(con, loc, canvas, fontSet, colorSet, item, widgetW, widgetH);					
			}	
			else if (type.equalsIgnoreCase("timeseparator")) {
				drawTimeSeparatorComp(con, canvas, fontSet, colorSet, item, widgetW, widgetH);
			}
			else if (type.equalsIgnoreCase("ampm")) {
				drawAMPMComp(con, loc, canvas, fontSet, colorSet, item, widgetW, widgetH);
			}
			else if (type.equalsIgnoreCase("dateinmonth")) {
				// The date branches call loc.getTimeZoneId() directly, so these types need a
				// non-null location. They use its zone id whether or not it is the current
				// location.
				String dateString = getDateInMonth(loc.getTimeZoneId());
				// The day number goes through the glyph-set drawString overload. The other date
				// strings use the typeface overload.
				drawString(con, canvas, fontSet, colorSet, item, dateString, widgetW, widgetH);
			}
			else if (type.equalsIgnoreCase("date")) {
				String dateString = getDate(loc.getTimeZoneId(), item.getItemStringValue("dateformat"));
				drawString(con, item, canvas, dateString, typeface, colorSet, widgetW, widgetH);
			}
			else if (type.equalsIgnoreCase("dayofweek")) {
				String dayOfWeek = getDayOfWeek(loc.getTimeZoneId(), item.getItemStringValue("dateformat"));
				drawString(con, item, canvas, dayOfWeek, typeface, colorSet, widgetW, widgetH);			
			}
			else if (type.equalsIgnoreCase("month")) {
				String monthString = getMonth(loc.getTimeZoneId(), item.getItemStringValue("dateformat"));
				drawString(con, item, canvas, monthString, typeface, colorSet, widgetW, widgetH);
			}
		}
	}


}
