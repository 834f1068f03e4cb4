/*
 * Draws a widget's weather components onto a canvas. drawWeatherComponent reads the location's
 * weather set and builds the current, high and low temperature strings in the location's display
 * unit. It then walks the widget's component items and handles each by its type string. The
 * current temperature goes to drawCurrentTemp, which draws one SVG glyph per character. Icons come
 * from WeatherConditionImage bitmaps, plain text goes through the inherited drawString, and a
 * forecast strip calls drawForecastDayInfo once per day cell. Item positions are fractions of the
 * widget or cell size, multiplied into pixels.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.larvalabs.svgandroid.SVG;
import com.calvalor.recast.R;
import com.calvalor.recast.data.Character;
import com.calvalor.recast.data.Character.CharType;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.ComponentUnit;
import com.calvalor.recast.data.Alignment2;
import com.calvalor.recast.data.Const;
import com.calvalor.recast.data.Font;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.Location;
import com.calvalor.recast.data.Position;
import com.calvalor.recast.data.WeatherIconSet;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.weather.WeatherForecastCondition;
import com.calvalor.recast.data.weather.WeatherSet;
import com.calvalor.recast.support.AppUtils;

import java.util.ArrayList;

public class RecastWeatherView extends RecastView {
	/**
	 * Draws the text as SVG glyphs from the font set. It shrinks the glyphs until they fit the
	 * item width, then aligns the run and places the unit glyph according to the "temp" unit
	 * sub-item.
	 */
	public static void drawCurrentTemp(Context context, Canvas canvas,
			FontSet fontSet, ComponentItem compItem, String text,
			int widget_width, int widget_height, String shadow) {

		// Without a font set there are no glyphs, so nothing is drawn.
		if (fontSet == null) {
			return;
		}

		// The "temp" unit sub-item controls whether the Fahrenheit or Celsius glyph is drawn, and
		// sets its size and side; when it is null, those characters are dropped from the layout.
		ComponentUnit tempUnit = compItem.getUnit("temp");
		double fontsize = 0;

		Position itemPos = compItem.getPosition();

		// Position values are fractions of the widget, so an x of 0.1 on a 400 px wide widget
		// gives 40 px.
		int x = (int) (itemPos.getX() * widget_width);
		int y = (int) (itemPos.getY() * widget_height);
		int height = (int) (itemPos.getHeight() * widget_height);
		int width = (int) (itemPos.getWidth() * widget_width);
		// Despite its name, charWidht is used as the glyph height: it becomes the height of each
		// draw rectangle, and each width comes from the glyph's ratio. It starts at the item
		// height and is scaled by fontsize when one is set, so fontsize 0.8 with a 100 px item
		// gives 80.
		int charWidht = height;

		if ((fontsize = compItem.getItemDoubleValue("fontsize")) != 0) {
			charWidht = (int) (fontsize * height);
		}

		// These are parallel lists that share the same index per kept character, holding the
		// glyph's width-to-height ratio and its character type.
		ArrayList<Double> charRatios = new ArrayList<Double>();
		ArrayList<CharType> charTypes = new ArrayList<CharType>();
		// Seeding totalWidth with the item width makes the fitting loop below measure at least
		// once.
		int totalWidth = width;
		for (int i = 0; i < text.length(); i++) {
			CharType charType = Character.getCharacterType(text.charAt(i));
			Double ratio = getSvgRatio(context, charType, fontSet);
			boolean addChar = true;
			if (tempUnit == null
					&& (charType == CharType.FARENHEIT || charType == CharType.CELCIUS)) {
				addChar = false;
			}

			if (addChar) {
				charRatios.add(ratio);
				charTypes.add(charType);
			}

		}

		// Shrink the character height until the whole text fits into the item width
		while (totalWidth >= width) {
			// Each pass sums every glyph's width at the current height, plus one time_digit_gap
			// after each glyph. A unit glyph is measured at its reduced height, which is the unit
			// size fraction of charWidht.
			totalWidth = 0;
			for (int i = 0; i < charRatios.size(); i++) {
				CharType charType = charTypes.get(i);
				if (charType != CharType.FARENHEIT && charType != CharType.CELCIUS) {
					totalWidth = (int) ((int) (charWidht * charRatios.get(i))
							+ context.getResources().getDimension(R.dimen.time_digit_gap) + totalWidth);
				} else {
					int unitHeight = (int) (tempUnit.getSize().getHeight() * charWidht);
					totalWidth = (int) ((int) (unitHeight * charRatios.get(i))
							+ context.getResources().getDimension(R.dimen.time_digit_gap) + totalWidth);
				}
			}
			// The shrink happens after measuring, so once the loop exits, charWidht is 2% below
			// the height that produced the fitting totalWidth, and the drawn run comes out
			// slightly narrower than totalWidth. Empty text measures 0 on the first pass and exits
			// at once.
			charWidht *= 0.98;
		}

		// "center" and "right" shift the start by the spare width, and any other value keeps left
		// alignment. For example, width 200 and totalWidth 150 with center gives x += 25.
		String alignStr = compItem.getItemStringValue("align");

		if (alignStr != null && alignStr.length() > 0) {
			if (alignStr.equalsIgnoreCase("center")) {
				x += (width - totalWidth) / 2;
			} else if (alignStr.equalsIgnoreCase("right")) {
				x += (width - totalWidth);
			}
		}


		// tempUnit_align is the side of the digits the unit sits on, and posAlign, parsed from the
		// unit's "align" value, is its vertical placement. Without a unit item they default to
		// right and top.
		Alignment2 tempUnit_align = Alignment2.RIGHT;
		Alignment2 posAlign = Alignment2.TOP;
		if (tempUnit != null) {
			tempUnit_align = tempUnit.getAlign();
			posAlign = Alignment2.parse(tempUnit.getItemStringValue("align"));
		}

		// offset_x is the running pen position that each drawn glyph advances.
		int offset_x = x;
		
		// A unit placed left of the temperature pushes the digits to the right
		if (tempUnit != null && tempUnit_align == Alignment2.LEFT) {
			// With the unit on the left, the digits start after the unit's width plus a gap sized
			// as a fraction of totalWidth. For example, totalWidth 150 and offset 0.1 give 15, and
			// a unit 40 high with ratio 0.5 adds 20, so the pen moves 35.
			int offsetWidth = (int) (tempUnit.getOffset() * totalWidth);
			CharType charType;
			for (int i = 0; i < charRatios.size(); i++) {
				charType = charTypes.get(i);
				if (charType == CharType.FARENHEIT
						|| charType == CharType.CELCIUS) {
					int unitWidth = (int) (tempUnit.getSize().getHeight() * charWidht);
					offset_x += (int) (charRatios.get(i) * unitWidth)
							+ offsetWidth;
				}
			}
		}

		// Centres the glyph height inside the item box, so height 100 with charWidht 80 starts 10
		// px below y.
		int offset_y = y + (int) ((height - charWidht) / 2);

		for (int i = 0; i < charRatios.size(); i++) {
			int resultCharWidth = charWidht;
			int resultOffset_y = offset_y;
			
			// Digits use the "currenttemp" glyph theme, while the degree sign and unit glyphs use
			// the "temp" theme.
			String theme = "currenttemp";
			CharType charType = charTypes.get(i);

			if (charType == CharType.FARENHEIT || charType == CharType.CELCIUS) {
				theme = "temp";
				if (tempUnit == null) {
					continue;
				}
				// The unit glyph is drawn at the unit size fraction of the digit height. With
				// charWidht 80 and size 0.5 it is 40 high, and BOTTOM moves it down 40, CENTER
				// moves it down 20, and anything else keeps the tops level.
				resultCharWidth = (int) (charWidht * tempUnit.getSize()
						.getHeight());
				if (posAlign == Alignment2.BOTTOM) {
					resultOffset_y += (charWidht - resultCharWidth);
				} else if (posAlign == Alignment2.CENTER) {
					resultOffset_y += (charWidht - resultCharWidth) / 2;
				}

				// Moves the pen back to the item's left edge so the unit lands in the space
				// reserved before the digits.
				if (tempUnit_align == Alignment2.LEFT) {
					offset_x = x;
				}
			} else if (charType == CharType.DEGREE) {
				theme = "temp";
			}

			SVG mySVG = fontSet.getCharSVG(context, charType, theme, shadow,
					resultCharWidth);

			if (mySVG != null) {
				// The width is recomputed from the SVG actually fetched at this height. The pen
				// advances by that width plus the gap, and a missing SVG neither draws nor
				// advances.
				int curCharWidht = (int) (resultCharWidth * getSvgRatio(mySVG));
				canvas.drawPicture(mySVG.getPicture(), new RectF(offset_x,
						resultOffset_y, offset_x + curCharWidht, resultOffset_y
								+ resultCharWidth));
				offset_x += curCharWidht
						+ context.getResources().getDimension(
								R.dimen.time_digit_gap);
			}

		}
	}

	/**
	 * Nothing is drawn without a location or without at least one forecast entry; the first entry
	 * is treated as today.
	 */
	public static void drawWeatherComponent(final Context context,
			final Widget widget, final Location location, final Canvas canvas,
			final int widget_width, final int widget_height,
			final boolean imgForPreview) {

		if (location == null) {
			return;
		}

		final WeatherIconSet weatherIconSet = widget.getWeatherIconSet(context);
		final FontSet fontSet = widget.getFontSet(context);
		final ColorSet colorSet = widget.getColorSet(context);
		final Font font = widget.getFont(context);

		Typeface typeFace = null;
		if (font != null) {
			typeFace = font.getTypeface(context);
		}

		final WeatherSet ws = location.getWeatherSet();
		if (ws == null || ws.getWeatherForecastConditions().size() == 0) {
			return;
		}

		Const.TemperatureDisplayUnit tempDisplayUnit = location
				.getTemperatureUnits();

		String curTempStr = "";
		String tempMaxStr = "";
		String tempMinStr = "";
		String tempUnitStr = "";

		ArrayList<WeatherForecastCondition> wcondList = ws.getWeatherForecastConditions();
		WeatherForecastCondition todayCond = (WeatherForecastCondition) wcondList
				.get(0);

		// The current temperature comes ready-formatted from the current condition. The high and
		// low are stored in Celsius and converted through AppUtils when needed, and a missing
		// value becomes an empty string.
		if (tempDisplayUnit == Const.TemperatureDisplayUnit.FAHRENHEIT) {
			curTempStr = ws.getWeatherCurrentCondition()
					.getTempFahrenheitString();
			tempMaxStr = todayCond.getTempMaxCelsius() == null ? "" : AppUtils.celsiusToFahrenheit(
					todayCond.getTempMaxCelsius()).toString();
			tempMinStr = todayCond.getTempMinCelsius() == null ? "" : AppUtils.celsiusToFahrenheit(
					todayCond.getTempMinCelsius()).toString();
			tempUnitStr = context.getString(R.string.fahrenheitUnit);
		} else {
			curTempStr = ws.getWeatherCurrentCondition()
					.getTempCelciusString();
			tempMaxStr = todayCond.getTempMaxCelsius() == null ? "" : todayCond.getTempMaxCelsius().toString();
			tempMinStr = todayCond.getTempMinCelsius() == null ? "" : todayCond.getTempMinCelsius().toString();
			tempUnitStr = context.getString(R.string.celsiusUnit);
		}

		// Fills the [temperature] and [temperatureUnit] placeholders of the display template, in
		// that order.
		curTempStr = context.getString(R.string.fullView_temp_display)
				.replace("[temperature]", curTempStr);
		curTempStr = curTempStr.replace("[temperatureUnit]",
				tempUnitStr);

		String weatherCondition = ws.getWeatherCurrentCondition()
				.getCondition();

		ArrayList<ComponentItem> componentItems = widget.getComponentItems();
		ComponentItem compItem;
		for (int i = 0; i < componentItems.size(); i++) {
			compItem = componentItems.get(i);
			Position componentPos = compItem.getPosition();

			// This pixel box is used directly by the icon and forecast types, while drawString and
			// drawCurrentTemp read the position again from the item itself.
			int x = (int) (componentPos.getX() * widget_width);
			int y = (int) (componentPos.getY() * widget_height);

			int height = (int) (componentPos.getHeight() * widget_height);

			int width = (int) (componentPos.getWidth() * widget_width);

			boolean showLabel = compItem
					.getItemBooleanValue("label");
			String type = compItem.getType();

			if (type.equalsIgnoreCase("currenttemp")) {
				String shadow = getShadow(colorSet, compItem);
				drawCurrentTemp(context, canvas, fontSet, compItem, curTempStr,
						widget_width, widget_height, shadow);
			} else if (type.equalsIgnoreCase("icon")) {
				Bitmap weatherimage = null;

				// The current icon uses the current condition text with a final flag of true.
				weatherimage = WeatherConditionImage.getWeatherBitmap(context,
						location, weatherCondition, width, height, 1.0F,
						weatherIconSet, true);

				applyImage(weatherimage, canvas, x, y, getShadow(colorSet,
						compItem));
			} else if (type.equalsIgnoreCase("hitemp")) {

				// The label template wraps the value with a high-temperature label, and the plain
				// template wraps only the value; both replace [temperature].
				if (showLabel) {
					tempMaxStr = context.getString(R.string.high_temperature_label).replace("[temperature]", tempMaxStr);
				} else {
					tempMaxStr = context.getString(R.string.temp_display).replace("[temperature]", tempMaxStr);
				}

				drawString(context, compItem, canvas, tempMaxStr, typeFace, colorSet,
						widget_width, widget_height);
			} else if (type.equalsIgnoreCase("lowtemp")) {

				if (showLabel) {
					tempMinStr = context
							.getString(R.string.low_temperature_label)
							.replace(
									"[temperature]",
									tempMinStr);
				} else {
					tempMinStr = context.getString(R.string.temp_display).replace(
							"[temperature]", tempMinStr);
				}

				drawString(context, compItem, canvas, tempMinStr, typeFace,
						colorSet, widget_width, widget_height);
			} else if (type.equalsIgnoreCase("conditionsdescription")) {
				drawString(context, compItem, canvas, weatherCondition,
						typeFace, colorSet, widget_width, widget_height);
			} else if (type.equalsIgnoreCase("forecasticon")) {
				Bitmap weatherimage = null;

				// The forecast icon at this level shows the first forecast entry's condition and
				// passes false as the final flag.
				weatherimage = WeatherConditionImage.getWeatherBitmap(context,
						location, todayCond.getCondition(), width, height,
						1F, weatherIconSet, false);

				applyImage(weatherimage, canvas, x, y, getShadow(colorSet,
						compItem));
			} else if (type.equalsIgnoreCase("forecast")) {
				String orientation = compItem
						.getItemStringValue("orientation");

				int count = compItem.getItemIntValue("count");
				int startIdx = compItem.getItemIntValue("startindex");

				int elem_x = x;
				int elem_y = y;
				int elem_width;
				int elem_height;

				// The box is split into count equal cells along the orientation, and any
				// orientation other than "horizontal" stacks the cells vertically. For example,
				// width 300 with count 3 horizontal gives 100 px cells.
				if (orientation.equalsIgnoreCase("horizontal")) {
					elem_width = width / count;
					elem_height = height;
				} else {
					elem_width = width;
					elem_height = height / count;
				}

				int forecastCnt = ws.getWeatherForecastConditions().size();
				int idx = 0;

				// idx2 walks the days from startindex to the end of the list, and idx counts the
				// filled cells up to count. With 5 days, startindex 1 and count 3, days 1, 2 and 3
				// go into cells 0, 1 and 2.
				for(int idx2 = 0 ; idx2 + startIdx < forecastCnt ; idx2++) {
					if (idx > count - 1) {
						break;
					}

					elem_x = x;
					elem_y = y;

					if (orientation.equalsIgnoreCase("horizontal")) {
						elem_x += elem_width * idx;
					} else {
						elem_y += elem_height * idx;
					}
					idx++;
					drawForecastDayInfo(context, canvas, widget, location,
							idx2 + startIdx, elem_x, elem_y, elem_width,
							elem_height, imgForPreview);

				}

			}
		}
	}

	/**
	 * Draws one forecast day into the given cell. The index must be valid in the forecast list,
	 * and each sub-item's position is a fraction of the cell, not of the widget.
	 */
	public static void drawForecastDayInfo(Context context, Canvas canvas,
			Widget widget, Location location, int nWeatherForecastCondLoc,
			int x, int y, int width, int height, boolean imgForPreview) {

		WeatherSet ws = location.getWeatherSet();
		if (ws == null ||ws.getWeatherForecastConditions().size() == 0) {
			return;
		}
		
		WeatherForecastCondition wcondForCurrentDayItem = (WeatherForecastCondition) location.getWeatherSet().getWeatherForecastConditions().get(nWeatherForecastCondLoc);
		final WeatherIconSet weatherIconSet = widget.getWeatherIconSet(context);
		
		final ColorSet colorSet = widget.getColorSet(context);
		final Font font = widget.getFont(context);

		Typeface typeFace = null;
		if (font != null) {
			typeFace = font.getTypeface(context);
		}
		
		// Both the high and the low must be present to show either one; otherwise both stay empty
		// before their templates are applied.
		Integer maxTemp = wcondForCurrentDayItem.getTempMaxCelsius();
		Integer minTemp = wcondForCurrentDayItem.getTempMinCelsius();

		String strMaxTemp = "";
		String strMinTemp = "";

		if (maxTemp != null && minTemp != null) {
			
			Const.TemperatureDisplayUnit tempDisplayUnit = location
					.getTemperatureUnits();
			
			if (tempDisplayUnit == Const.TemperatureDisplayUnit.FAHRENHEIT) {
				strMaxTemp = AppUtils.celsiusToFahrenheit(maxTemp).toString();
				strMinTemp = AppUtils.celsiusToFahrenheit(minTemp).toString();
			} else {
				strMaxTemp = maxTemp.toString();
				strMinTemp = minTemp.toString();
			}
		}

		
		// The layout always comes from the widget's "forecast" component, so every day cell is
		// drawn with the same sub-items.
		ComponentItem compItem = widget.getComponentItem("forecast");


		ArrayList<ComponentItem> componentItems = compItem.getComponentItems();
		
		for (int j = 0; j < componentItems.size(); j++) {
			ComponentItem subItem = componentItems.get(j);

			
			String align = subItem.getItemStringValue("align");
			String verticalAlign = subItem.getItemStringValue("verticalalign");
			double fontsize = subItem.getItemDoubleValue("fontsize");
			boolean showLabel = subItem
					.getItemBooleanValue("label");
			int numLines = 1;
			
			
			String fontcolor = RecastView.getFontColor(colorSet, subItem);
			String shadowcolor = RecastView.getShadow(colorSet, subItem);

			String dateFormat = subItem
					.getItemStringValue("dateformat");

			Position itemPos = subItem.getPosition();

			int subItem_x = x + (int) (itemPos.getX() * width);
			int subItem_y = y + (int) (itemPos.getY() * height);

			int subItem_height = (int) (itemPos.getHeight() * height);

			int subItem_width = (int) (itemPos.getWidth() * width);

			String type = subItem.getType();

			if (type.equalsIgnoreCase("forecasticon")) {
				Bitmap weatherimage = null;

				weatherimage = WeatherConditionImage.getWeatherBitmap(context,
						location, wcondForCurrentDayItem.getCondition(), subItem_width, subItem_height,
						1F, weatherIconSet, false);

				applyImage(weatherimage, canvas, subItem_x, subItem_y, getShadow(colorSet,
						compItem));
			} else if (type.equalsIgnoreCase("dayofweek")) {
				String dayOfWeekStr = wcondForCurrentDayItem.getDayofWeek();
				// The first forecast entry always reads as the today label. A dateformat of at
				// most three characters containing "E", such as "EEE", selects the short day name,
				// and anything else keeps the full name.
				if (nWeatherForecastCondLoc == 0) {
					dayOfWeekStr = context.getString(R.string.todayLabel);
				} else if (dateFormat != null && dateFormat.contains("E")
						&& dateFormat.length() <= 3) {
					dayOfWeekStr = wcondForCurrentDayItem.getDayofWeek_short();
				}

				drawString(context, canvas, dayOfWeekStr, align, verticalAlign, subItem_x,
						subItem_y, subItem_width,subItem_height, fontcolor, fontsize, numLines,
						typeFace, shadowcolor, imgForPreview);
			} else if (type.equalsIgnoreCase("hitemp")) {

				// strMaxTemp is rewritten in place here, so a later hitemp sub-item in the same
				// cell receives the already-templated string.
				if (showLabel) {
					strMaxTemp = context.getString(R.string.high_temperature_label).replace("[temperature]", strMaxTemp);
				} else {
					strMaxTemp = context.getString(R.string.temp_display).replace("[temperature]", strMaxTemp);
				}

				drawString(context, canvas, strMaxTemp, align, verticalAlign, subItem_x,
						subItem_y, subItem_width,subItem_height, fontcolor, fontsize, numLines,
						typeFace, shadowcolor, imgForPreview);
			} else if (type.equalsIgnoreCase("lowtemp")) {
				if (showLabel) {
					strMinTemp = context
							.getString(R.string.low_temperature_label)
							.replace(
									"[temperature]",
									strMinTemp);
				} else {
					strMinTemp = context.getString(R.string.temp_display).replace(
							"[temperature]", strMinTemp);
				}
				
				drawString(context, canvas, strMinTemp, align, verticalAlign, subItem_x,
						subItem_y, subItem_width,subItem_height, fontcolor, fontsize, numLines,
						typeFace, shadowcolor, imgForPreview);
			} else if (type.equalsIgnoreCase("tempdivider")) {
				// The divider and the conditions text use the drawString overload that takes no
				// preview flag.
				drawString(context, canvas, context.getString(R.string.temp_separator), align,
						verticalAlign, subItem_x, subItem_y, subItem_width,subItem_height, fontcolor,
						fontsize, numLines, typeFace, shadowcolor);
			} else if (type.equalsIgnoreCase("dayofweekconditions")) {
				if (numLines <= 0) {
					numLines = 1;
				}
				
				// The day's condition text is drawn within at most numLines lines, which is 1 as
				// set above.
				drawString(context, canvas, wcondForCurrentDayItem.getCondition(), align, verticalAlign, subItem_x,
						subItem_y, subItem_width,subItem_height, fontcolor, fontsize, numLines,
						typeFace, shadowcolor);
			} 
		}
	}
}
