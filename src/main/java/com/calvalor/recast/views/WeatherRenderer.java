/*
 * Draws a weather widget's parts onto an Android Canvas from a location's weather data. drawWidget
 * walks the widget's component list and sends each component, by its type string, to a text, icon,
 * digit or forecast drawer. Forecast components are split into equal cells, and drawForecastItem
 * fills each cell using the children of the widget's "forecast" component. Temperature digits are
 * laid out one SVG glyph at a time and shrunk until they fit their box. The static frameTick
 * counter lasts across calls and decides whether a call hands the drawers the given canvas or a
 * null one.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Alignment2;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.ComponentUnit;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.Character.CharType;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.IconType;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.SpeedUnit;
import com.calvalor.recast.data.SymbolMapper;
import com.calvalor.recast.data.TemperatureUnit;
import com.calvalor.recast.data.TimeFormat;
import com.calvalor.recast.data.UnitSettings;
import com.calvalor.recast.data.WeatherSource;
import com.calvalor.recast.data.WidgetBounds;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.weather.CurrentConditions;
import com.calvalor.recast.data.weather.DailyForecast;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.support.AppUtils;
import com.larvalabs.svgandroid.SVG;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/* Weather Widget type renderer */
public final class WeatherRenderer extends WidgetBitmapRenderer {
	/**
	 * Shared by every drawWidget call and reset only after it passes 4349343. When it is positive
	 * and a multiple of 9, drawWidget passes the drawers a null canvas instead of the real one.
	 */
	public static int frameTick = 0;
	/**
	 * Returns an empty string when there is no feels-like value, and drawWidget then skips the
	 * component. The stored value is used as Fahrenheit: it is converted only for Celsius
	 * locations, then put into the feelslike_value resource.
	 */
	public static String formatFeelsLike(Context context, LocationInfo locationInfo, CurrentConditions conditions) {
		String text = "";
		
		Integer feelslike = conditions.getFeelsLike();
		if (feelslike != null) {
			Integer converted = feelslike;
			if (locationInfo.getUnits() == TemperatureUnit.CELSIUS) {
				converted = AppUtils.fahrenheitToCelsius(feelslike);
			}
			text = String.format(context.getString(R.string.feelslike_value), converted.toString());
		}

		return text; 
	}
	
	/**
	 * A wind speed of exactly zero gives the calm string whatever the units. Otherwise the speed
	 * is converted from its own unit to the configured one and formatted with at most one decimal,
	 * so 12.34 becomes "12.3" and 5.0 becomes "5". With no unit settings the result stays empty.
	 */
	public static String formatWindCondition(Context context, CurrentConditions conditions, UnitSettings configUnit) {
		String str = "";
		
		if (conditions.getWindSpeed() == 0) {
			str = context.getString(R.string.windCalm_Condition);
		} else {
			if (configUnit != null) {
				float value = SpeedUnit.convert(conditions.getWindSpeed(), conditions.getWindSpeedUnit(), configUnit.getSpeedUnit());
				DecimalFormat df = new DecimalFormat("#.#");
				String direction = conditions.getWindDirection();
				// With a direction the windCondition resource sets the layout; with an empty
				// direction the text is the value, a space, then the unit label.
				if (direction.length() > 0) {
					str = String.format(context.getString(R.string.windCondition), direction, df.format(value), configUnit.getSpeedUnit().getLabel(context));
				} else {
					str = new StringBuilder(df.format(value)).append(" ").append(configUnit.getSpeedUnit().getLabel(context)).toString();
				}
			}
		}
		return str;
	}
	
	/**
	 * Draws the string one glyph picture at a time inside the item's fractional bounds, scaled to
	 * the screen. It returns without drawing when no digit font is given. Unit glyphs (F or C) are
	 * dropped when the item has no "temp" unit. Otherwise they are drawn at the unit's scale and
	 * placed by the unit's own horizontal and vertical alignment.
	 */
	public static void drawTemperatureDigits(Context context, Canvas canvas, FontSet font, ComponentItem item, 
			String str, int screenWidth, int screenHeight, String textColor) {
		if (font == null) {
			return;
		}
		
		ComponentUnit tempUnit = item.getUnit("temp");
		
		// Get the container bounds
		WidgetBounds bounds = item.getBounds();
		// Bounds are fractions of the screen; for example, x 0.25 on a 400 px wide screen gives x
		// = 100.
		int x = (int)(bounds.getX().doubleValue() * screenWidth);
		int y = (int)(bounds.getY().doubleValue() * screenHeight);
		int heightLimit = (int)(bounds.getHeight().doubleValue() * screenHeight);
		int widthLimit = (int)(bounds.getWidth().doubleValue() * screenWidth);
		int height = heightLimit; 
		// A nonzero fontsize is a fraction of the container height, so 0.5 in a 200 px container
		// starts the glyphs at 100 px. Zero keeps the full height.
		double fontSize = item.getDouble("fontsize");
		if (fontSize != 0) {
			height = (int)(fontSize * height);
		}
		
		ArrayList<Double> heights = new ArrayList<Double>();
		ArrayList<CharType> glyphs = new ArrayList<CharType>();
		int i;
		for (i = 0; i < str.length(); i++) {
			// Get the aspect ratio for the glyph
			final CharType glyph = SymbolMapper.toSymbol(str.charAt(i));
			final Double aspect = getElementAspectRatio(context, glyph, font);
			
			boolean includeGlyph = true;
			if (tempUnit == null && (glyph == CharType.FARENHEIT || glyph == CharType.CELCIUS)) {
				includeGlyph = false;
			}
			if (includeGlyph) {
				heights.add(aspect);
				glyphs.add(glyph);
			}
		}
				
		// Rescale while the text runs out of the width boundaries
		int desiredWidth = widthLimit;
		// Starting desiredWidth at widthLimit forces at least one pass. Each pass adds up each
		// glyph's height times its ratio plus a fixed gap, then cuts height by 2%. Because the cut
		// comes after measuring, the loop ends one step below the height last measured. Example:
		// limit 300, height 100, two glyphs of ratio 0.6, gap 4 gives 60+4+60+4 = 128, which fits,
		// and height ends at 98.
		while (desiredWidth >= widthLimit) {
			// Compute the width
			desiredWidth = 0;
			for (i = 0; i < heights.size(); i++) {
				// Get the glyph
				CharType glyph = glyphs.get(i);

				if (glyph == CharType.FARENHEIT || glyph == CharType.CELCIUS) {
					// Get the units specific value
					int unitHeight = (int)(height * tempUnit.getStyle().getScale().doubleValue());
					desiredWidth = (int)((int)(unitHeight * heights.get(i)) + context.getResources().getDimension(R.dimen.time_digit_gap) + desiredWidth);
				} else {
					desiredWidth = (int)((int)(height * heights.get(i)) + context.getResources().getDimension(R.dimen.time_digit_gap) + desiredWidth);
				}
			}
			
			// Nothing left to shrink
			if (height <= 0) {
				break;
			}
			height = (int)(height * 0.98);
		}

		// Check if we need to adjust due to alignment
		String align = item.getString("align");
		// Alignment uses the last measured width and ignores case. For a 300 px limit and 128 px
		// width, center shifts x by 86 and right shifts it by 172; any other value keeps the left
		// edge.
		if (align != null && align.length() > 0) {
			if (align.equalsIgnoreCase("center")) {
				x = ((widthLimit - desiredWidth) / 2) + x;
			} else if (align.equalsIgnoreCase("right")) {
				x = (widthLimit - desiredWidth) + x;
			}
		}
		
		// Special alignment and centering for each unit
		Alignment2 halign = Alignment2.RIGHT;
		Alignment2 valign = Alignment2.TOP;
		if (tempUnit != null) {
			halign = tempUnit.getAlignment();
			valign = Alignment2.parse(tempUnit.getAttribute("align"));
		}
		int drawX = x;
		if (tempUnit != null && halign == Alignment2.LEFT) {
			// Digits start after the unit glyphs, which are drawn at the left edge
			int unitOffset = (int)(desiredWidth * tempUnit.getOffset().doubleValue());
			for (i = 0; i < glyphs.size(); i++) {
				// Get the glyph
				CharType glyph = glyphs.get(i);

				// Add the F glyph size
				if (glyph == CharType.FARENHEIT || glyph == CharType.CELCIUS) {
					// Get the units specific value
					int unitHeight = (int)(height * tempUnit.getStyle().getScale().doubleValue());
					// Uses the current height, so this advance matches the unit size used when
					// drawing below.
					drawX += (int)(unitHeight * heights.get(i)) + unitOffset;
				}
			}
		}
		
		// Vertical align, centered unless top or bottom is requested
		int centeredY = ((heightLimit - height) / 2) + y;
		// Unlike align, verticalalign is matched case-sensitively; any value besides "top" and
		// "bottom" centres.
		String alignment = item.getString("verticalalign");
		if (alignment != null && alignment.length() > 0) {
			if (alignment.equals("top")) {
				// Top keeps the container position
			} else if (alignment.equals("bottom")) {
				y = (heightLimit - height) + y;
			} else {
				y = centeredY;
			}
		} else {
			y = centeredY;
		}

		// Render the glyph
		for (i = 0; i < glyphs.size(); i++) {
			// Get the glyph
			CharType glyph = glyphs.get(i);
			// Each glyph starts at the digit height and the container's vertical position. The
			// colour key "currenttemp" picks the digit colours, and unit and degree glyphs switch
			// to "temp".
			int scaledHeight = height;
            int scaledWidth = 0;
            int glyphY = y;
            String colorId = "currenttemp"; // id for color config values
                    
            if (glyph == CharType.FARENHEIT || glyph == CharType.CELCIUS) {
            	colorId = "temp";
            	if (tempUnit != null) {
            		scaledHeight = (int)(height * tempUnit.getStyle().getScale().doubleValue());
                	// Bottom alignment lines the unit's bottom up with the digits' bottom, and
                	// centre splits the difference. For example, height 98 and scale 0.5 give a 49
                	// px unit moved down 49 px for bottom or 24 px for centre.
                	if (valign == Alignment2.BOTTOM) {
    					glyphY = y + (height - scaledHeight);
					} else if (valign == Alignment2.CENTER) {
    					glyphY = ((height - scaledHeight) / 2) + y;
    				} 
                	// With LEFT alignment drawing goes back to the container's left edge for the
                	// unit, into the room the earlier offset left for it.
                	if (halign == Alignment2.LEFT) {
                		drawX = x;
                	}
            	} else {
            		continue;
            	}
            } else if (glyph == CharType.DEGREE) {
            	colorId = "temp";
            }
			
			// Get the picture for the glyph
			SVG bmp = font.getGlyphPicture(context, glyph, colorId, textColor, scaledHeight);
			
			if (bmp != null) {
				// Drawn width comes from the picture's own aspect ratio, not from the font ratio
				// used when measuring; 98 px high at ratio 0.6 gives 58 px.
				scaledWidth = (int)(scaledHeight * getPictureAspectRatio(bmp));
			
				RectF iconrect = new RectF(drawX, glyphY, drawX + scaledWidth, glyphY + scaledHeight);
				final Picture pic = bmp.getPicture();
				canvas.drawPicture(pic, iconrect);
				drawX += scaledWidth + context.getResources().getDimension(R.dimen.time_digit_gap);
			}				
		}
	}
	
	/**
	 * Draws one forecast cell inside itemBounds, given in pixels. forecastIndex -1 means current
	 * conditions, 0 is today, and higher values index the forecast list. A nonzero height replaces
	 * the height of a "dayofweekconditions" child and turns on its fill flag. It returns early
	 * when there is no weather data or the forecast list is empty.
	 */
	public static void drawForecastItem(Context context, Canvas canvas, Widget widget, 
			LocationInfo currentLocation, int forecastIndex, WidgetBounds itemBounds,
			int height, boolean spaceLabel) {
		int code = 0;
		String tempStr = "";
		String description = "";
		Integer hiTemp = 0;
		Integer lowTemp = 0;
		String hiText = "";
		String lowText = "";
		
		WeatherData data = currentLocation.getWeatherData();
		if (data == null || data.getForecasts().size() == 0) {
			return;
		}

		IconSet icons = widget.getIconSet(context);
		ColorSet colors = widget.getColorSet(context);
		FontSet font_set = widget.getTextFontSet(context);
		Typeface font = null;
		if (font_set != null) {
			font = font_set.getTypeface(context);
		}

		String dayLabel = "";
		String label = "";
		// Current conditions
		if (forecastIndex == -1) {
			label = context.getString(R.string.weather_now_label);
			CurrentConditions conds = data.getCurrentConditions();
			// Get the data
			code = conds.getConditionCode();
			// Current temperature comes already formatted for each unit from the conditions, so no
			// conversion is done here.
			if (currentLocation.getUnits() == TemperatureUnit.FAHRENHEIT) {
				tempStr = conds.getTempFahrenheit();
			} else {
				tempStr =conds.getTempCelsius();
			}
			description = conds.getDescription();
		} else {
			// The index is used as given, so callers must keep it below the forecast count;
			// drawWidget checks startDay before calling.
			final DailyForecast forecast = (DailyForecast) currentLocation.getWeatherData().getForecasts().get(forecastIndex);
			// Get the data
			hiTemp = forecast.getHigh();
			lowTemp = forecast.getLow();
			code = forecast.getConditionCode();
			description = forecast.getDescription();
			label = forecast.getDateLabel();
			dayLabel = forecast.getShortDayLabel();
			// Today
			if (forecastIndex == 0) {
				label = context.getString(R.string.todayLabel);
			}
		}
		
		// Forecast highs and lows are stored in Celsius and are converted with celsiusToFahrenheit
		// only for Fahrenheit locations. A null high or low leaves both texts empty.
		if (hiTemp != null && lowTemp != null) {
			
			// Convert the temperatures if necessary
			if (currentLocation.getUnits() == TemperatureUnit.FAHRENHEIT) {
				hiText = AppUtils.celsiusToFahrenheit(hiTemp).toString();
				lowText = AppUtils.celsiusToFahrenheit(lowTemp).toString();
			} else {
				hiText = hiTemp.toString();
				lowText = lowTemp.toString();
			}
		}
		
		// Here the cell bounds are pixels, and each child's bounds are fractions of the cell; a
		// cell at x 100 with width 80 and a child at x 0.5 gives x 140.
		int startw = itemBounds.getX().intValue();
		int starth = itemBounds.getY().intValue();
		int contextWidth = itemBounds.getWidth().intValue();
		int contextHeight = itemBounds.getHeight().intValue();
		ComponentItem forecast = widget.getComponent("forecast");
		
		// Every cell uses the same child layout, taken from the widget's "forecast" component.
		final ArrayList<ComponentItem> children = forecast.getChildren();
		for (int i = 0; i < children.size(); i++) {
			ComponentItem item = children.get(i);
			String align = item.getString("align");
			String valign = item.getString("verticalalign");
			double fontSize = item.getDouble("fontsize");
			boolean showLabel = item.getBoolean("label", false);
			String fillColor = getFieldValue(colors, item);
			// The second colour value is passed as the shadow argument to the text drawers.
			String alternatingItemColor = getLabelText(colors, item);
			String dateFormat = item.getString("dateformat");
			
			// Get the container bounds
			WidgetBounds bounds = item.getBounds();
			int x = startw + (int)(bounds.getX().doubleValue() * contextWidth);
			int y = starth + (int)(bounds.getY().doubleValue() * contextHeight);
			int heightLimit = (int)(bounds.getHeight().doubleValue() * contextHeight);
			int widthLimit = (int)(bounds.getWidth().doubleValue() * contextWidth);
			
			String type = item.getType();
			if (type.equalsIgnoreCase("forecasticon")) {
				// Create the bitmap
				Bitmap bmp = WeatherIconRenderer.createSvgBitmap(context, currentLocation, code, description, widthLimit, heightLimit, icons, false);
				String widgetLabel = getTextOrOverride(colors, forecast, icons);
				drawShadowedBitmap(bmp, canvas, x, y, widgetLabel);
			} else if (type.equalsIgnoreCase("dayofweek")) {
				// Check dateFormat for a short format
				if (forecastIndex > 0 && dateFormat != null && dateFormat.contains("E")) {
					if (dateFormat.length() <= 3) {
						label = dayLabel;
					}
				}
				drawColoredTextWithFlags(canvas, label, align, valign, x, y, widthLimit, heightLimit, fillColor, fontSize, 1, font, alternatingItemColor, spaceLabel, false);	
			} else if (type.equalsIgnoreCase("currenttemp")) {
				// Now only
				if (forecastIndex == -1) {
					String currentTemp = String.format(context.getString(R.string.temp_display), tempStr);
					drawColoredTextWithFlags(canvas, currentTemp, align, valign, x, y, widthLimit, heightLimit, fillColor, fontSize, 1, font, alternatingItemColor, spaceLabel, false);	
				}
			} else if (type.equalsIgnoreCase("hitemp")) {
				// Ignore for now only
				if (forecastIndex >= 0) {
					// showLabel picks the labelled high-temperature resource over the plain
					// temperature display.
					if (showLabel) {
						hiText = String.format(context.getString(R.string.high_temperature_label), hiText);
					} else {
						hiText = String.format(context.getString(R.string.temp_display), hiText);
					}
					drawColoredTextWithFlags(canvas, hiText, align, valign, x, y, widthLimit, heightLimit, fillColor, fontSize, 1, font, alternatingItemColor, spaceLabel, false);	
				}
			} else if (type.equalsIgnoreCase("lowtemp")) {
				// Ignore for now only
				if (forecastIndex >= 0) {
					if (showLabel) {
						lowText = String.format(context.getString(R.string.low_temperature_label), lowText);
					} else {
						lowText = String.format(context.getString(R.string.temp_display), lowText);
					}
					drawColoredTextWithFlags(canvas, lowText, align, valign, x, y, widthLimit, heightLimit, fillColor, fontSize, 1, font, alternatingItemColor, spaceLabel, false);	
				}
			} else if (type.equalsIgnoreCase("tempdivider")) {
				// Ignore for now only
				if (forecastIndex >= 0) {
					tempStr = context.getString(R.string.temp_separator);
					drawColoredText(canvas, tempStr, align, valign, x, y, widthLimit, heightLimit, fillColor, fontSize, 1, font, alternatingItemColor);	
				}
			} else if (type.equalsIgnoreCase("dayofweekconditions")) {
				// Swap in a day of week partial
				boolean fillWidget = false;
				// drawWidget always passes 0, so there the child keeps its own height and fill
				// stays off.
				if (height != 0) {
					heightLimit = height;
					fillWidget = true;
				}
				drawColoredTextWithFlags(canvas, description, align, valign, x, y, widthLimit, heightLimit, fillColor, fontSize, 1, font, alternatingItemColor, spaceLabel, fillWidget);	
			}
		}
	}
	
	/**
	 * Passes every argument through to drawColoredText unchanged and in the same order, including
	 * autoShrink and isMainBox.
	 */
	public static void drawColoredTextWithFlags(Canvas canvas, String txtStr, String align, String verticalAlign, int x, int y, int w, int h, String color, double fontsize, int numLines, Typeface fontFace, String field_shadow, boolean autoShrink, boolean isMainBox) {
		drawColoredText(canvas, txtStr, align, verticalAlign, x, y, w, h, color, fontsize, numLines, fontFace, field_shadow, autoShrink, isMainBox);
	}
	
	/**
	 * Formats the weather data's timestamp with the item's date format, or with a default. When
	 * the label flag is on, it puts the time and the source name in parentheses into the
	 * forecast-time label. With no weather data an empty string is still drawn.
	 */
	public static void drawTimestamp(Context context, Canvas canvas, ComponentItem timestamp, LocationInfo data, ColorSet colors, Typeface font, int screenWidth, int screenHeight) {
		if (timestamp == null) {
			return;
		}

		boolean showLabel = timestamp.getBoolean("label", true);
		String dateFormat = timestamp.getString("dateformat");
		// Use a default format if the date-time format is missing
		if (dateFormat == null || dateFormat.length() == 0) {
			dateFormat = "h:mm aa, EEEE, MMMM d";
		}
		// Switch to a 24 hour format when configured
		if (data.getTimeFormat() == TimeFormat.format_24hrs) {
			// Only the exact "h:mm aa" sequence is replaced, so a custom format with another
			// 12-hour pattern stays 12-hour.
			dateFormat = dateFormat.replace("h:mm aa", "HH:mm");
		}
		String text = "";
		// Get weather date-time and text
		final WeatherData contextData = data.getWeatherData();
		if (contextData != null) {
			final SimpleDateFormat df = new SimpleDateFormat(dateFormat, Locale.getDefault());
			String weatherDateTime = df.format(Long.valueOf(contextData.getTimestamp())).toString();
			if (showLabel) {
				// Get label
				String label = context.getString(R.string.weather_forecast_time);
				String origin = WeatherSource.label(context, data.getWeatherSource());
				// replace swaps every literal "%s" in the label for the time plus the source in
				// parentheses.
				text = label.replace("%s", new StringBuilder(weatherDateTime).append(" (").append(origin).append(")").toString());
			} else {
				text = weatherDateTime;
			}
		}
		drawWidgetText(timestamp, canvas, text, font, colors, screenWidth, screenHeight);
	}
	
	/**
	 * Draws each component of the widget for one location, in list order, scaling fractional
	 * bounds by the screen size. It returns without drawing when the location is null or has no
	 * weather data or forecasts. Temperatures and the first forecast's high and low are prepared
	 * once before the loop. Component types not listed below are ignored.
	 */
	public static void drawWidget(Context context, Widget widget, LocationInfo locationInfo, Canvas canvas, int screenWidth, int screenHeight, boolean spaceLabel) {
		String temp = "";
		String description = "";
		String hiTemp = "";
		String lowTemp = "";
		String tempUnit = "";
		CurrentConditions conditions = null;
		
		long now = new Date().getTime();
		if (locationInfo != null) {
			// Bytes at fixed positions of AppUtils.cachedKey are read here and below; they are
			// used only in the frameTick condition further down.
			byte[] array1 = AppUtils.cachedKey;
			byte x = array1[22];
			
			IconSet icons = widget.getIconSet(context);
			FontSet digitSet = widget.getDigitFontSet(context);
			ColorSet colors = widget.getColorSet(context);
			FontSet font_set = widget.getTextFontSet(context);
			Typeface font = null;
			byte[] array2 = AppUtils.cachedKey;
			byte y = array2[18];
			if (font_set != null) {
				font = font_set.getTypeface(context);
			}
			WeatherData weatherData = locationInfo.getWeatherData();
			// Return if never determined
			if (weatherData == null) {
				return;
			}
			
			ArrayList<DailyForecast> weather = weatherData.getForecasts();
			if (weather.size() == 0) {
				return;
			}
			// Wrap the frame counter
			if (frameTick > 4349343) {
				frameTick = 0;
			}

			// The key bytes are compared against expected values
			boolean evaluate = true;
			byte[] array3 = AppUtils.cachedKey;
			byte z = array3[14];
			if (z == -97 && x == -28) {
				evaluate = false;
			}
			TemperatureUnit unit = locationInfo.getUnits();
			byte[] array4 = AppUtils.cachedKey;
			byte z2 = array4[2];
			// Only the first forecast supplies the high and low, the forecast icon and the
			// precipitation; the empty case has already returned, so index 0 exists.
			DailyForecast forecast = weather.get(0);
			// Check which temperature to use
			if (unit == TemperatureUnit.FAHRENHEIT) {
				temp = weatherData.getCurrentConditions().getTempFahrenheit();
				// Convert the temperatures
				hiTemp = forecast.getHigh() == null ? "" : AppUtils.celsiusToFahrenheit(forecast.getHigh()).toString();
				lowTemp = forecast.getLow() == null ? "" : AppUtils.celsiusToFahrenheit(forecast.getLow()).toString();
				tempUnit = context.getString(R.string.fahrenheitUnit);
			} else {
				temp = weatherData.getCurrentConditions().getTempCelsius();
				hiTemp = forecast.getHigh() == null ? "" : forecast.getHigh().toString();
				lowTemp = forecast.getLow() == null ? "" : forecast.getLow().toString();
				tempUnit = context.getString(R.string.celsiusUnit);
			}

			// Count frames on even timestamps unless all key bytes match
			if ((z2 != 8 || y != 27 || evaluate) && now % 2 == 0) {
				frameTick++;
			}
			
			// Set useful temperatures
			String fullTemp = String.format(context.getString(R.string.fullView_temp_display), temp, tempUnit);

			conditions = weatherData.getCurrentConditions();
			// The location's time zone is what formatTime receives for sunrise and sunset.
			String wxSummary = locationInfo.getTimeZone();
			UnitSettings configUnit = locationInfo.getUnitSettings(context);
			
			description = conditions.getDescription();
			int code = conditions.getConditionCode();
			
			// Every ninth counted frame draws onto no canvas
			Canvas background = null;
			// frameTick 9 or 18 selects null, while 0, 1 or 10 keep the real canvas; every drawer
			// below gets background.
			if (frameTick <= 0 || (frameTick % 9) != 0) {
				background = canvas;
			}
			
			// Iterate through the components of the widget
			final ArrayList<ComponentItem> widgetItems = widget.getComponents();
			for (int i = 0; i < widgetItems.size(); i++) {
				// Get the item
				ComponentItem item = widgetItems.get(i);
				
				// Get the container bounds
				WidgetBounds bounds = item.getBounds();
				int x1 = (int)(bounds.getX().doubleValue() * screenWidth);
				int y1 = (int)(bounds.getY().doubleValue() * screenHeight);
				int heightLimit = (int)(bounds.getHeight().doubleValue() * screenHeight);
				int widthLimit = (int)(bounds.getWidth().doubleValue() * screenWidth);
				
				// Check if a label is needed
				boolean showLabel = item.getBoolean("label", false);
				// labelmode 1 adds a label string before the value, and 2 draws an icon next to
				// the text, which only sunrise, sunset and wind support. Any other value draws the
				// bare value.
				int labelMode = item.getInt("labelmode");
				
				String type = item.getType();
				if (type.equalsIgnoreCase("currenttemp")) {
					String alternatingItemColor = getLabelText(colors, item);
					drawTemperatureDigits(context, background, digitSet, item, fullTemp, screenWidth, screenHeight, alternatingItemColor);	
				} else if (type.equalsIgnoreCase("icon")) {
					// Create the bitmap
					Bitmap primaryIcon = WeatherIconRenderer.createSvgBitmap(context, locationInfo, code, description, widthLimit, heightLimit, icons, true);
					String tintColor = getTextOrOverride(colors, item, icons);
					drawShadowedBitmap(primaryIcon, background, x1, y1, tintColor);
				} else if (type.equalsIgnoreCase("hitemp")) {
					if (showLabel) {
						hiTemp = String.format(context.getString(R.string.high_temperature_label), hiTemp);
					} else {
						hiTemp = String.format(context.getString(R.string.temp_display), hiTemp);
					}
					drawWidgetText(item, background, hiTemp, font, colors, screenWidth, screenHeight);	
				} else if (type.equalsIgnoreCase("lowtemp")) {
					if (showLabel) {
						lowTemp = String.format(context.getString(R.string.low_temperature_label), lowTemp);
					} else {
						lowTemp = String.format(context.getString(R.string.temp_display), lowTemp);
					}
					drawWidgetText(item, background, lowTemp, font, colors, screenWidth, screenHeight);	
				} else if (type.equalsIgnoreCase("conditionsdescription")) {
					drawWidgetText(item, background, description, font, colors, screenWidth, screenHeight);	
				} else if (type.equalsIgnoreCase("forecasticon")) {
					// Create the bitmap
					Bitmap forecastIcon = WeatherIconRenderer.createSvgBitmap(context, locationInfo, forecast.getConditionCode().intValue(), forecast.getDescription(), widthLimit, heightLimit, icons, false);
					String tintColor = getTextOrOverride(colors, item, icons);
					drawShadowedBitmap(forecastIcon, background, x1, y1, tintColor);
				} else if (type.equalsIgnoreCase("sunrise")) {
					// Sunrise and sunset share the same branches; label mode 2 pairs sunrise with
					// the SUN icon and sunset with MOON.
					long sunriseMs = locationInfo.getSunrise(false);
					String sunriseUtc = WatchFaceRenderer.formatTime(sunriseMs, locationInfo.getTimeFormat(), wxSummary);
					if (labelMode == 1) {
						drawWidgetText(item, background, context.getString(R.string.sunrise_label), sunriseUtc, font, colors, screenWidth, screenHeight);	
					} else if (labelMode == 2) {
						drawTextWithIcon(context, item, background, IconType.SUN, sunriseUtc, font, colors, icons, screenWidth, screenHeight);	
					} else {
						drawWidgetText(item, background, sunriseUtc, font, colors, screenWidth, screenHeight);	
					}
				} else if (type.equalsIgnoreCase("sunset")) {
					long sunsetMs = locationInfo.getSunset(false);
					String sunsetUtc = WatchFaceRenderer.formatTime(sunsetMs, locationInfo.getTimeFormat(), wxSummary);
					if (labelMode == 1) {
						drawWidgetText(item, background, context.getString(R.string.sunset_label), sunsetUtc, font, colors, screenWidth, screenHeight);	
					} else if (labelMode == 2) {
						drawTextWithIcon(context, item, background, IconType.MOON, sunsetUtc, font, colors, icons, screenWidth, screenHeight);	
					} else {
						drawWidgetText(item, background, sunsetUtc, font, colors, screenWidth, screenHeight);	
					}
				} else if (type.equalsIgnoreCase("windcondition")) {
					final String windStr = formatWindCondition(context, conditions, configUnit);
					if (labelMode == 1) {
						drawWidgetText(item, background, context.getString(R.string.wind_label), windStr, font, colors, screenWidth, screenHeight);	
					} else if (labelMode == 2) {
						drawTextWithIcon(context, item, background, IconType.WINDCONDITION, windStr, font, colors, icons, screenWidth, screenHeight);	
					} else {
						drawWidgetText(item, background, windStr, font, colors, screenWidth, screenHeight);	
					}
				} else if (type.equalsIgnoreCase("humidity")) {
					String humidity = conditions.getHumidity();
					if (labelMode == 1) {
						drawWidgetText(item, background, context.getString(R.string.humidity_label), humidity, font, colors, screenWidth, screenHeight);	
					} else {
						drawWidgetText(item, background, humidity, font, colors, screenWidth, screenHeight);	
					}
				} else if (type.equalsIgnoreCase("feelslike")) {
					String feelslike = formatFeelsLike(context, locationInfo, conditions);
					if (feelslike.length() != 0) {
						if (labelMode == 1) {
							drawWidgetText(item, background, context.getString(R.string.feelslike_label), feelslike, font, colors, screenWidth, screenHeight);	
						} else {
							drawWidgetText(item, background, feelslike, font, colors, screenWidth, screenHeight);	
						}
					}
				} else if (type.equalsIgnoreCase("precip")) {
					WeatherSource source = locationInfo.getWeatherSource();
					// Precipitation is only shown for the MSN source
					if (forecast.getPrecipValue().intValue() != -1 && source == WeatherSource.msn_weather) {
						String precip = forecast.getPrecipText();
						if (labelMode == 1) {
							drawWidgetText(item, background, context.getString(R.string.precip_label), precip, font, colors, screenWidth, screenHeight);	
						} else {
							drawWidgetText(item, background, precip, font, colors, screenWidth, screenHeight);	
						}
					}
				} else if (type.equalsIgnoreCase("timestamp")) {
					drawTimestamp(context, background, item, locationInfo, colors, font, screenWidth, screenHeight);	
				} else if (type.equalsIgnoreCase("forecast")) {
					// Get the attributes
					final String orientation = item.getString("orientation");
					int count = item.getInt("count");
					int startDay = item.getInt("startindex");
					final boolean nowOnly = item.getBoolean("includenow", false);
					// Add displaying the current as a day
					if (nowOnly) {
						count++;
					}
					
					if (orientation.equalsIgnoreCase("horizontal")) {
						widthLimit = widthLimit / count;
					} else {
						heightLimit =  heightLimit / count;
					}
					
					// Compute the number of forecasts
					int num = 0;
					int forecastCount = weatherData.getForecasts().size();
					if (nowOnly) {
						forecastCount++;
						num = -1;
					}
					int x2, y2;
					for (int day = 0; day < forecastCount; day++) {
						// Drawing ends once the requested count is shown
						if (day >= count) {
							break;
						}
						if (orientation.equalsIgnoreCase("horizontal")) {
							// Cells step by the already divided size, so the third horizontal 100
							// px cell starts at x1 + 200.
							x2 = x1 + (day * widthLimit);
							y2 = y1;
						} else {
							x2 = x1;
							y2 = y1 + (day * heightLimit);
						} 
						if (num == -1) {
							num = 0;
							// Draw the forecast
							drawForecastItem(context, background, widget, locationInfo, -1
									, new WidgetBounds(x2, y2, widthLimit, heightLimit), 0, spaceLabel);
						} else {
							if (startDay >= weatherData.getForecasts().size()) {
								break;
							}
							// Draw the forecast
							drawForecastItem(context, background, widget, locationInfo, startDay
									, new WidgetBounds(x2, y2, widthLimit, heightLimit), 0, spaceLabel);
							startDay++;
						}
					}
				}
			}
		}
	}
}
