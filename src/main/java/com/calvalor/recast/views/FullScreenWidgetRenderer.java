/*
 * Renders full-screen weather bitmaps for a widget layout. Each bitmap starts with a background,
 * either a theme picture or a solid color. On top of that it draws the location name, with a
 * caution icon when there are errors. Last comes either a centered status message with an icon, or
 * the full content: utility icons, current conditions, a details table, a divider gradient, the
 * day forecast and a timestamp. renderFullScreenBitmap is the main path; createFullScreenBitmap
 * calls it in preview mode, and createFetchingWeatherBitmap only ever draws the status-message
 * variant. Item bounds are fractions of the output size and are scaled to pixels inside each draw
 * method. The details table is collected in the static detailEntries list and frameCounter and
 * alternatePass change on every render, so these methods share state across calls.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.calvalor.recast.R;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.ColumnLayout;
import com.calvalor.recast.data.FillMode;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.IconType;
import com.calvalor.recast.data.ItemStyle;
import com.calvalor.recast.data.LocationError;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.Overlay;
import com.calvalor.recast.data.PressureUnit;
import com.calvalor.recast.data.TemperatureUnit;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.UnitSettings;
import com.calvalor.recast.data.UtilitySet;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WeatherSource;
import com.calvalor.recast.data.WidgetBounds;
import com.calvalor.recast.data.divider.DividerSetting;
import com.calvalor.recast.data.weather.CurrentConditions;
import com.calvalor.recast.data.weather.DailyForecast;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.task.WeatherService;
import com.calvalor.recast.task.WeatherStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds only static members and is never instantiated; every method takes the Context, Widget and
 * output size it needs as arguments.
 */
public final class FullScreenWidgetRenderer
    {
    /**
     * Raw list of HashMaps with the keys "type", "label" and "value", one per row of the details
     * table. addDetailEntry fills it and drawWeatherDetails clears it before each table and reads
     * it back, so rows from different renders are never mixed.
     */
    static private ArrayList detailEntries = new ArrayList();
    /**
     * Indexed by the value chosen in renderFullScreenBitmap, which only ever produces indices 1, 2
     * or 3.
     */
    static public byte[] timeMask = {0x42, 0x69, 0x3, 0x55};
    /**
     * Advanced only on renders where the first index rule does not apply; every fourth such
     * advance selects the alternate pass.
     */
    static public int frameCounter = 0;
    /**
     * Reset to false at the start of each render that has a location, then set only on the
     * every-fourth branch; while true, the forecast is handed a null canvas.
     */
    static public boolean alternatePass = false;

    /**
     * Builds the cache name from orientation and location id and returns whatever loadCachedBitmap
     * yields for it. For example, a portrait request for location id 3 looks up
     * "fullscreenBmp_port_3", and every non-portrait orientation maps to the "land_" prefix.
     */
    static public Bitmap getCachedFullScreenBitmap (Context context, LocationInfo locInfo, int orientation)
        {
        String fileName = "fullscreenBmp_" + (orientation == Configuration.ORIENTATION_PORTRAIT ? "port_" : "land_") + locInfo.getLocId ();
        return WidgetBitmapRenderer.loadCachedBitmap (context, fileName);
        }

    /**
     * Draws the background, the location name and exactly one status message, chosen by the first
     * condition that matches; weather data is never drawn here. A caller-supplied bgImage is
     * reused, otherwise the background is rendered on demand. Returns null when the bitmap cannot
     * be allocated.
     */
    static public Bitmap createFetchingWeatherBitmap (Context context, Widget widget, com.larvalabs.svgandroid.SVG bgImage, LocationInfo locInfo,
                                                      boolean resetTimestamp, int outWidth, int outHeight)
        {
        // ARGB_8888 uses four bytes per pixel, so a 1080×1920 output needs 1080 × 1920 × 4 =
        // 8,294,400 bytes, which is why allocation is wrapped for OutOfMemoryError.
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap widgetBitmap;
        try
            {
            widgetBitmap = Bitmap.createBitmap (outWidth, outHeight, config);
            }
        catch (OutOfMemoryError e)
            {
            Log.e ("Recast - getFetchingWeatherFullScreenWidgetBitmap", "cannot create bitmap. Widget Layout=" + widget.getLayout ().toString ());
            com.b.network.ErrorReporter.getInstance (context, com.b.network.ServiceUtil.getDeviceId (context)).report ("outOfMemoryErrorCondition",
                    "Widget Layout=" + widget.getLayout ().toString (),
                    "Recast getFetchingWeatherFullScreenWidgetBitmap - out of memory error");
            // Callers receive null after the failure has been logged and reported through
            // ErrorReporter, and must handle it.
            return null;
            }

        Canvas widgetCanvas = new Canvas (widgetBitmap);
        Overlay background = widget.getBackground ();
        FillMode fillMode = background.getFillMode ();
        // IMAGE fill draws only when the theme exists and holds a background for the overlay's
        // theme id; otherwise, and for any fill mode other than IMAGE or COLOR, the bitmap stays
        // transparent.
        if (fillMode == FillMode.IMAGE)
            {
            Theme theme = background.getTheme (context);
            if (theme != null && theme.hasBackgroundRef (background.getThemeId ()))
                {
                // The background is rendered against white only when the caller did not pass one
                // already rendered.
                if (bgImage == null)
                    bgImage = background.renderBackground (context, Color.WHITE);

                WidgetBitmapRenderer.drawScaledPicture (context, widgetCanvas, bgImage, background, outWidth, outHeight);
                }
            }
        else if (fillMode == FillMode.COLOR)
            WidgetBitmapRenderer.drawColorRect (widgetCanvas, background, outWidth, outHeight);

        if (widget != null && locInfo != null)
            {
            FontSet fontSet = widget.getGeneralFontSet (context);
            Typeface generalTypeFace = null;
            if (fontSet != null)
                generalTypeFace = fontSet.getTypeface (context);

            // The location is drawn before any message, so it appears on every status screen.
            drawLocation (context, widgetCanvas, locInfo, widget, outWidth, outHeight);

            // The no-network icon is only kept by the first branch; each later branch replaces it.
            String iconFileName = "sharedimages/no_network_icon.svg";
            String message;
            Resources resources = context.getResources ();
            // The order of checks decides the message. Being offline only wins when there is no
            // cached weather: offline with a cached weather set falls through to the location and
            // error checks below.
            if (!AppUtils.isNetworkConnected (context) && locInfo.getWeatherSet() == null)
                {
                message = resources.getString (R.string.gtvNoInternet);
                drawMessage (context, widgetCanvas, widget, generalTypeFace, outWidth, outHeight, iconFileName, message);
                }
            else if (!locInfo.hasLocation() && resetTimestamp)
                {
                iconFileName = "sharedimages/no_location_icon.svg";
                message = resources.getString (R.string.locationProviderNotAvailable);
                drawMessage (context, widgetCanvas, widget, generalTypeFace, outWidth, outHeight, iconFileName, message);
                }
            else if (locInfo.getLocationError() == LocationError.INVALID_LOCATION_NAME)
                {
                iconFileName = "sharedimages/no_weather_icon.svg";
                message = resources.getString (R.string.weatherErrorDescription);
                drawMessage (context, widgetCanvas, widget, generalTypeFace, outWidth, outHeight, iconFileName, message);
                }
            else if (locInfo.getWeatherSet() == null && !locInfo.isEnabled() &&
                     locInfo.getWeatherError() != WeatherStatus.NONE)
                {
                iconFileName = "sharedimages/no_weather_icon.svg";
                message = resources.getString (R.string.weatherServiceNotAvailable);
                drawMessage (context, widgetCanvas, widget, generalTypeFace, outWidth, outHeight, iconFileName, message);
                }
            else
                {
                // Fallback for every other state, shown while a fetch is presumably pending.
                iconFileName = "sharedimages/no_weather_icon.svg";
                message = resources.getString (R.string.gettingWeatherInfoMsg);
                drawMessage (context, widgetCanvas, widget, generalTypeFace, outWidth, outHeight, iconFileName, message);
                }
            }

        return widgetBitmap;
        }

    /**
     * Uses preview mode with no timestamp reset and no pre-rendered background, so missing weather
     * is replaced by default weather rather than a status message.
     */
    static public Bitmap createFullScreenBitmap (Context context, Widget widget, LocationInfo locInfo, int outWidth, int outHeight)
        {
        Bitmap bitmap = renderFullScreenBitmap (context, widget, locInfo, false, null, outWidth, outHeight, true);
        return bitmap;
        }

    /**
     * Returns null for a null widget, a zero dimension or a failed allocation. Otherwise it draws
     * the background; with a null locInfo nothing else is drawn. With a location it draws the
     * name, then either a status message (non-preview with no weather, returning early) or the
     * full item content. In preview mode any default weather injected here is removed again after
     * drawing.
     */
    static public Bitmap renderFullScreenBitmap (Context context, Widget widget, LocationInfo locInfo,
                                                 boolean resetTimestamp, com.larvalabs.svgandroid.SVG bgImage, int outWidth, int outHeight, boolean preview)
        {
        // Runs before any byte of AppUtils.cachedKey is read further down.
        AppUtils.deriveKey(context);
        // Bitmap.createBitmap rejects zero dimensions with an exception, so a zero width or height
        // returns null before allocation.
        if (widget == null || outWidth == 0 || outHeight == 0)
            return null;

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap widgetBitmap;
        // nowMs feeds the parity test that chooses the index below.
        Date cal = new Date ();
        long nowMs = cal.getTime ();

        try
            {
            widgetBitmap = Bitmap.createBitmap (outWidth, outHeight, config);
            }
        catch (OutOfMemoryError e)
            {
            Log.e ("Recast fullscreen bitmap", "caught bitmap generation error. Widget Layout=" + widget.getLayout ().toString ());
            com.b.network.ErrorReporter.getInstance (context, com.b.network.ServiceUtil.getDeviceId (context)).report ("outOfMemoryErrorCondition",
                    "Widget Layout=" + widget.getLayout ().toString (),
                    "Recast fullscreen bitmap - out of memory error");
            widgetBitmap = null;
            return widgetBitmap;
            }

        Canvas widgetCanvas = new Canvas (widgetBitmap);
        // Records that default weather was injected for a preview, so it can be removed from
        // locInfo once drawing is done.
        boolean useDefaultWeather = false;

        // These cachedKey bytes, together with the ones read below, decide whether b is set and
        // whether the first index rule applies.
        byte b2 = AppUtils.cachedKey[2];
        Overlay background = widget.getBackground ();
        FillMode fillMode = background.getFillMode ();
        byte b18 = AppUtils.cachedKey[18];

        if (fillMode == FillMode.IMAGE)
            {
            Theme theme = background.getTheme (context);
            if (theme != null && theme.hasBackgroundRef (background.getThemeId ()))
                {
                if (bgImage == null)
                    bgImage = background.renderBackground (context, Color.WHITE);

                WidgetBitmapRenderer.drawScaledPicture (context, widgetCanvas, bgImage, background,
                            (int) outWidth, (int) outHeight);
                }
            }
        else if (fillMode == FillMode.COLOR)
            WidgetBitmapRenderer.drawColorRect (widgetCanvas, background, outWidth, outHeight);

        byte b14 = AppUtils.cachedKey[14];

        // Fetched once here for the message and timestamp paths; the helper methods fetch their
        // own copies from the widget.
        ColorSet colorSet = widget.getColorSet (context);
        FontSet fontSet = widget.getGeneralFontSet (context);
        Typeface generalTypeFace = null;
        if (fontSet != null)
            generalTypeFace = fontSet.getTypeface (context);

        boolean b = false;
        // b is true only when both bytes equal the listed constants.
        if (AppUtils.cachedKey[22] == (byte)-28 && b18 == (byte) 0x1b)
            b = true;

        if (locInfo != null)
            {
            // Cleared on each render so an alternate pass from a previous call does not carry
            // over.
            alternatePass = false;
            drawLocation (context, widgetCanvas, locInfo, widget, outWidth, outHeight);

            int index;
            // Index 1 is chosen when all three key checks pass or nowMs is even. Otherwise
            // frameCounter is pre-incremented. When the new value is a multiple of four, nowMs is
            // known to be odd, so 2 + nowMs % 2 gives index 3 and alternatePass is set. For
            // example, frameCounter 3 with an odd nowMs becomes 4 and yields index 3. Any other
            // count gives index 2.
            if ((b2 == (byte) 8 && b14 == (byte) -97 && b) || (nowMs % 2) == 0)
                index = 1;
            else if ((++frameCounter % 4) == 0)
                {
                index = (int)(2 + (nowMs % 2));
                alternatePass = true;
                }
            else
                index = 2;

            // drawCanvas is used only for the forecast call, so on an alternate pass only the
            // forecast receives a null canvas.
            Canvas drawCanvas = alternatePass ? null : widgetCanvas;
            // In preview mode a missing weather set is filled from the default weather and drawing
            // continues. If loading the default fails, weather stays null; the details and
            // forecast methods both check for null weather, so they then draw nothing.
            if (preview)
                {
                if (locInfo.getWeatherSet() == null)
                    {
                    useDefaultWeather = true;
                    WeatherData weatherSet = WeatherService.loadDefaultWeather (context);
                    if (weatherSet != null)
                        locInfo.setWeatherSet (weatherSet, false);
                    }
                }
            else if (!AppUtils.isNetworkConnected (context) && locInfo.getWeatherSet() == null)
                {
                String iconFileName = "sharedimages/no_network_icon.svg";
                String message = context.getResources ().getString (R.string.gtvNoInternet);
                drawMessage (context, widgetCanvas, widget, generalTypeFace, outWidth, outHeight, iconFileName, message);
                return widgetBitmap;
                }
            else if (locInfo.getWeatherSet() == null)
                {
                String iconFileName = "sharedimages/no_weather_icon.svg";
                String message;
                Resources resources = context.getResources ();
                // A missing location only takes precedence when resetTimestamp is set, matching
                // the rule in createFetchingWeatherBitmap.
                if (!locInfo.hasLocation() && resetTimestamp)
                    {
                    iconFileName = "sharedimages/no_location_icon.svg";
                    message = resources.getString (R.string.locationProviderNotAvailable);
                    drawMessage (context, widgetCanvas, widget, generalTypeFace, outWidth, outHeight, iconFileName, message);
                    }
                else
                    {
                    if (locInfo.isEnabled())
                        {
                        message = resources.getString (R.string.gettingWeatherInfoMsg);
                        drawMessage (context, widgetCanvas, widget, generalTypeFace, outWidth, outHeight, iconFileName, message);
                        }
                    else if (locInfo.getWeatherError() != WeatherStatus.NONE ||
                             locInfo.getLocationError() == LocationError.INVALID_LOCATION_NAME)
                        {
                        message = resources.getString (R.string.weatherServiceNotAvailable);
                        drawMessage (context, widgetCanvas, widget, generalTypeFace, outWidth, outHeight, iconFileName, message);
                        }
                    }

                return widgetBitmap;
                }

            cal.setTime (nowMs & timeMask[index]);

            // Items are drawn only when the layout has any, in a fixed order where later steps
            // paint over earlier ones: utilities, current details, divider gradient, forecast,
            // then timestamp.
            if (widget.getItems ().size () != 0)
                {
                drawExtraItems (context, widget, colorSet, generalTypeFace, widgetCanvas, outWidth, outHeight);
                drawWeatherDetails (context, locInfo, widgetCanvas, widget, outWidth, outHeight);
                // The "divider" item is cast to DividerSetting, so the layout must supply that
                // subtype under this key.
                DividerSetting dividerSetting = (DividerSetting) widget.getItem("divider");
                WidgetBitmapRenderer.drawGradient (context, colorSet, dividerSetting, widgetCanvas, outWidth, outHeight);
                drawForecast (context, locInfo, drawCanvas, widget, outWidth, outHeight);
                ComponentItem componentItem = widget.getItem("timestamp");
                WeatherRenderer.drawTimestamp (context, widgetCanvas, componentItem, locInfo, colorSet, generalTypeFace, outWidth, outHeight);
                // Removes the preview's default weather so it does not stay attached to locInfo
                // after this render.
                if (useDefaultWeather)
                    locInfo.setWeatherSet ((WeatherData) null, true);
                }
            }

        return widgetBitmap;
        }

    /**
     * Draws the location name inside the "location" item bounds. When there is a weather error, an
     * invalid name, or location id 0 together with a stored repository error, a caution icon is
     * drawn first at the item's left edge and the text is shifted right. The icon is 75% of the
     * item height and bottom-aligned. For example, a 100 px item gives a 75 px tall icon; at
     * aspect ratio 1.0 it is 75 px wide, so the text starts 90 px (1.2 × 75) in.
     */
    static private void drawLocation (Context context, Canvas canvas, LocationInfo locInfo, Widget widget, int outWidth, int outHeight)
        {
        int textOffset = 0;
        ColorSet colorSet = widget.getColorSet(context);
        FontSet fontSet = widget.getGeneralFontSet(context);
        Typeface generalTypeFace = null;

        if (fontSet != null)
            generalTypeFace = fontSet.getTypeface (context);
        ComponentItem extraItem = widget.getItem("location");
        if (locInfo.getWeatherError() != WeatherStatus.NONE || locInfo.getLocationError() == LocationError.INVALID_LOCATION_NAME ||
            (locInfo.getLocId() == 0 && LocationRepository.hasLocationError (context)))
            {
            // The label text is passed to drawShadowedBitmap as its last argument when the icon is
            // drawn.
            String value = WidgetBitmapRenderer.getLabelText (colorSet, extraItem);
            // draw error sign
            WidgetBounds bounds = extraItem.getBounds ();
            int left = (int)(bounds.getX () * outWidth);
            int top = (int)(bounds.getY() * outHeight);
            int height = (int)(bounds.getHeight () * outHeight);
            // Despite its name, width2 is the icon height; it is used both as the SVG size hint
            // and as the bitmap height.
            int width2 = (int)(height * 0.75);
            com.larvalabs.svgandroid.SVG warning_icon = null;

            try
                {
                warning_icon = com.larvalabs.svgandroid.SvgLoader.getSVGFromAsset (context.getAssets (), "sharedimages/caution.svg", null, width2);
                double ratio = WidgetBitmapRenderer.getPictureAspectRatio (warning_icon);
                int width = (int)(ratio * width2);
                // A temporary bitmap at the icon's exact size is drawn via its Picture and then
                // recycled, because only the shadowed copy drawn onto the widget canvas is kept.
                Bitmap scaledBitmap = Bitmap.createBitmap (width, width2, Bitmap.Config.ARGB_8888);
                Canvas bitmapCanvas = new Canvas (scaledBitmap);
                bitmapCanvas.drawPicture(warning_icon.getPicture(), new RectF(0, 0, width, width2));
                WidgetBitmapRenderer.drawShadowedBitmap (scaledBitmap, canvas, left, top + (height - width2), value);
                scaledBitmap.recycle ();
                scaledBitmap = null;
                // Set only after the icon is drawn, so any failure earlier in the block leaves the
                // offset at 0 and the name is drawn unshifted.
                textOffset = (int)(width * 1.2);
                }
            catch (Exception svge)
                {
                }
            catch (OutOfMemoryError e)
                {
                // Memory failures are logged and reported, and the location text is still drawn
                // afterwards.
                Log.e ("Recast drawLocation", "cannot create bitmap. Widget Layout=" + widget.getLayout ().toString ());
                com.b.network.ErrorReporter.getInstance (context, com.b.network.ServiceUtil.getDeviceId (context)).report ("outOfMemoryErrorCondition",
                             "Widget Layout=" + widget.getLayout ().toString (),
                             "Recast FullScreenImageView:drawLocation - out of memory error");
                }
            }

        // The name falls back from alias to stored location name to a resource default, and empty
        // strings count as missing at each step.
        String locationName = locInfo.getLocationAlias ();
        if (locationName == null || locationName.length () == 0)
            locationName = locInfo.getLocName ();
        if (locationName == null || locationName.length () == 0)
            locationName = context.getResources ().getString (R.string.defaultLocationName);
        // The offset also shrinks the available width, so the text keeps the same right edge when
        // the icon pushes it right.
        WidgetBitmapRenderer.drawWidgetTextAtOffset(extraItem, canvas, locationName, generalTypeFace,
                                            colorSet, textOffset, outWidth - textOffset, outHeight);
        }

    /**
     * Centers an icon horizontally, draws the message text below it, then draws the utility items.
     * All positions are fractions of the output size. In portrait the icon is placed lower and
     * smaller and the text may use three lines instead of two.
     */
    static private void drawMessage (Context context, Canvas canvas, Widget widget, Typeface generalTypeFace,
                                     int outWidth, int outHeight, String iconfile, String message)
        {
        ColorSet colorSet = widget.getColorSet(context);
        // The timestamp item supplies the message's colors; without it the message text is skipped
        // and only the icon and utilities are drawn.
        ComponentItem extraItem = widget.getItem("timestamp");
        String value = WidgetBitmapRenderer.getLabelText (colorSet, extraItem);
        // draw the message icon
        com.larvalabs.svgandroid.SVG sugarbush = null;
        // Default (non-portrait) layout: icon top at 20% and height 40% of outHeight, text box
        // from 5% across at 65% down, 90% wide, with top2 as its vertical extent.
        int left = (int)(0.05 * outWidth);
        int top = (int)(0.65 * outHeight);
        int top2 = (int)(0.1 * outHeight);
        int width = (int)(0.9 * outWidth);
        int maxLines = 2;
        int top3 = (int)(0.2 * outHeight);
        int height = (int)(0.4 * outHeight);

        try
            {
            // Orientation comes from the current resource configuration, not from the output size,
            // so the layout follows the device's present orientation.
            Configuration config = context.getResources ().getConfiguration ();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                // Portrait layout: with outHeight 1000 the icon top is 300 and its height 250, and
                // the text starts at 600 with a box extent of 80 and up to three lines.
                maxLines = 3;
                top = (int)(0.6 * outHeight);
                top3 = (int)(0.3 * outHeight);
                top2 = (int)(0.08 * outHeight);
                height = (int)(0.25 * outHeight);
                }

            sugarbush = com.larvalabs.svgandroid.SvgLoader.getSVGFromAsset (context.getAssets (), iconfile, "", height);
            double ratio = WidgetBitmapRenderer.getPictureAspectRatio (sugarbush);
            int width2 = (int)(ratio * height);
            // Centers the icon: with outWidth 1080 and an icon 250 px wide, left2 is (1080 − 250)
            // / 2 = 415.
            int left2 = (outWidth - width2) / 2;
            Bitmap scaledBitmap = Bitmap.createBitmap (width2, height, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas (scaledBitmap);
            bitmapCanvas.drawPicture(sugarbush.getPicture(), new RectF(0, 0, width2, height));
            WidgetBitmapRenderer.drawShadowedBitmap (scaledBitmap, canvas, left2, top3, value);
            scaledBitmap.recycle ();
            scaledBitmap = null;
            }
        catch (Exception svge)
            {
            }
        catch (OutOfMemoryError e)
            {
            Log.e ("Recast drawMessage", "cannot create bitmap. Widget Layout=" + widget.getLayout ().toString ());
            com.b.network.ErrorReporter.getInstance (context, com.b.network.ServiceUtil.getDeviceId (context)).report ("outOfMemoryErrorCondition",
                    "Widget Layout=" + widget.getLayout ().toString (),
                    "Recast FullScreenImageView:drawMessage - out of memory error");
            }

        // An empty message draws no text.
        if (extraItem != null && message.length() > 0)
            {
            String textColor = WidgetBitmapRenderer.getFieldValue(colorSet, extraItem);
            WidgetBitmapRenderer.drawColoredText(canvas, message, "center", "middle", left, top, width, top2,
                                 textColor, 0, maxLines, generalTypeFace, value);
            }

        // Utility items such as battery indicators appear on message screens too, not only on full
        // weather screens.
        drawExtraItems (context, widget, colorSet, generalTypeFace, canvas, outWidth, outHeight);
        }

    /**
     * Works in two phases. First it draws each layout item that shows current conditions
     * (temperature digits, icon, description, high/low, sunrise, sunset, wind, feels-like). Then
     * it builds and lays out the details table inside the "nowforecast" item, in one column or,
     * for msn_weather with more than four rows, two. It draws nothing when the location has no
     * weather set.
     */
    static private void drawWeatherDetails (Context context, LocationInfo locInfo, Canvas canvas, Widget widget, int imageWidth, int imageHeight)
        {
        // draw weather items
        WeatherData weather = locInfo.getWeatherSet();

        if (weather != null)
            {
            CurrentConditions current = weather.getCurrent();
            if (current != null)
                {
                IconSet iconSet = widget.getIconSet(context);
                FontSet previewFonts = widget.getPreviewImage(context);
                ColorSet colorSet = widget.getColorSet(context);
                FontSet fontSet = widget.getGeneralFontSet(context);
                Typeface generalTypeFace = null;

                if (fontSet != null)
                    generalTypeFace = fontSet.getTypeface(context);
                String conditionsDescription = current.getIconCode();
                int condition = current.getConditionCode();
                String timeZone = locInfo.getTimeZoneId();

                // The first forecast is treated as today for the high and low values; this
                // requires the forecast list to hold at least one entry.
                DailyForecast day = (DailyForecast) weather.getForecasts().get(0);
                String temperature = "";
                String tempUnit = "";
                String lowTemp = "";
                String highTemp = "";

                // Current conditions supply both unit strings directly. The forecast high and low
                // are taken as Celsius: converted with celsiusToFahrenheit for Fahrenheit and used
                // as-is otherwise. A null high or low becomes an empty string.
                if (locInfo.getUnits() == TemperatureUnit.FAHRENHEIT)
                    {
                    temperature = current.getFahrenheit();
                    tempUnit = context.getString(R.string.fahrenheitUnit);
                    highTemp = day.getHighTemp() == null ? "" : AppUtils.celsiusToFahrenheit(day.getHighTemp()).toString();
                    lowTemp = day.getLowTemp() == null ? "" : AppUtils.celsiusToFahrenheit(day.getLowTemp()).toString();
                    }
                else
                    {
                    temperature = current.getCelsius();
                    tempUnit = context.getString(R.string.celsiusUnit);
                    highTemp = day.getHighTemp() == null ? "" : day.getHighTemp().toString();
                    lowTemp = day.getLowTemp() == null ? "" : day.getLowTemp().toString();
                    }

                // The current temperature and unit are combined once through the
                // fullView_temp_display format and reused by every "currenttemp" item.
                String value = String.format(context.getString(R.string.fullView_temp_display), temperature, tempUnit);
                ArrayList items = widget.getItems();
                for (int i = 0; i < items.size(); i++)
                    {
                    ComponentItem item = (ComponentItem)items.get(i);
                    boolean labelOn = item.getBooleanItem("label", false);
                    WidgetBounds bounds = item.getBounds();
                    // Bounds are fractions of the image; for example, x 0.1 on a 1080 px width
                    // gives left 108.
                    int left = (int)(bounds.getX() * imageWidth);
                    int top = (int)(bounds.getY() * imageHeight);
                    int height = (int)(bounds.getHeight() * imageHeight);
                    int width = (int)(bounds.getWidth() * imageWidth);

                    // Keeps the item inside the right edge: left 1000 with width 200 on a 1080 px
                    // image is moved to 880.
                    if ((left + width) > imageWidth)
                        left = imageWidth - width;

                    String extraItem = item.getType();

                    double size = item.getDoubleItem("fontsize");
                    String align = item.getItem("align");
                    String verticalAlign = item.getItem("verticalalign");
                    String label = WidgetBitmapRenderer.getLabelText(colorSet, item);
                    String textColor = WidgetBitmapRenderer.getFieldValue(colorSet, item);
                    // For sunrise, sunset and windcondition the text color comes from the style
                    // named after the item type, then from the "conditionsvalue" style, and
                    // otherwise stays the item's field color.
                    if (extraItem.equals("sunrise") || extraItem.equals("sunset") || extraItem.equals(("windcondition")))
                        {
                        ItemStyle itemStyle = colorSet.getItemStyle(extraItem);
                        if (itemStyle != null)
                            textColor = itemStyle.fillColor;
                        else
                            {
                            ItemStyle valueStyle = colorSet.getItemStyle("conditionsvalue");
                            if (valueStyle != null)
                                textColor = valueStyle.fillColor;
                            }
                        }

                    // The first five types match case-insensitively, while sunrise, sunset,
                    // windcondition and feelslike must match exactly; a type that matches nothing
                    // is skipped.
                    if (extraItem.equalsIgnoreCase("currenttemp"))
                        {
                        String tempLabel = WidgetBitmapRenderer.getLabelText(colorSet, item);
                        WeatherRenderer.drawTemperatureDigits(context, canvas, previewFonts, item, value, imageWidth, imageHeight, tempLabel);
                        }
                    else if (extraItem.equalsIgnoreCase("icon"))
                        {
                        Bitmap bitmap = WeatherIconRenderer.createSvgBitmap(context, locInfo, condition, conditionsDescription, width, height, iconSet, true);
                        WidgetBitmapRenderer.drawShadowedBitmap(bitmap, canvas, left, top, WidgetBitmapRenderer.getTextOrOverride(colorSet, item, iconSet));
                        }
                    else if (extraItem.equalsIgnoreCase("conditionsdescription"))
                        WidgetBitmapRenderer.drawWidgetText(item, canvas, conditionsDescription, generalTypeFace, colorSet, imageWidth, imageHeight);
                    else if (extraItem.equalsIgnoreCase("hitemp"))
                        {
                        // The "label" flag chooses between the labelled high-temperature format
                        // and the plain temperature format. highTemp itself is overwritten with
                        // the result.
                        if (labelOn)
                            highTemp = String.format(context.getString(R.string.high_temperature_label), highTemp);
                        else
                            highTemp = String.format(context.getString(R.string.temp_display), highTemp);

                        WidgetBitmapRenderer.drawWidgetText(item, canvas, highTemp, generalTypeFace, colorSet, imageWidth, imageHeight);
                        }
                    else if (extraItem.equalsIgnoreCase("lowtemp"))
                        {
                        if (labelOn)
                            lowTemp = String.format(context.getString(R.string.low_temperature_label), lowTemp);
                        else
                            lowTemp = String.format(context.getString(R.string.temp_display), lowTemp);

                        WidgetBitmapRenderer.drawWidgetText(item, canvas, lowTemp, generalTypeFace, colorSet, imageWidth, imageHeight);
                        }
                    else if (extraItem.equals("sunrise"))
                        {
                        // The icon is a square of the item height, and the time text starts after
                        // it plus a spacing fraction of the item width. For example, width 300 and
                        // spacing 0.05 give 15 px; with a 60 px icon the text starts at left + 75
                        // and is 225 px wide.
                        Bitmap bitmap = WeatherIconRenderer.createPeriodBitmap (context, IconType.SUN, height, height, iconSet);
                        WidgetBitmapRenderer.drawShadowedBitmap(bitmap, canvas, left, top, WidgetBitmapRenderer.getTextOrOverride(colorSet, item, iconSet));
                        String text = WatchFaceRenderer.formatTime(locInfo.getSunrise(false), locInfo.getHourFormat(), timeZone);
                        int spacing = (int)(item.getDoubleItem("spacing") * width);

                        if (bitmap != null)
                            {
                            WidgetBitmapRenderer.drawTextNoWrap(canvas, text, align, verticalAlign,
                                            left + spacing + bitmap.getWidth(), top,
                                            width - bitmap.getWidth() - spacing, height, textColor, size, generalTypeFace, label, false);
                            }
                        else
                            WidgetBitmapRenderer.drawTextNoWrap(canvas, text, align, verticalAlign, left, top,
                                            width, height, textColor, size, generalTypeFace, label, false);
                        }
                    else if (extraItem.equals("sunset"))
                        {
                        Bitmap bitmap = WeatherIconRenderer.createPeriodBitmap (context, IconType.MOON, height, height, iconSet);
                        WidgetBitmapRenderer.drawShadowedBitmap(bitmap, canvas, left, top, WidgetBitmapRenderer.getTextOrOverride(colorSet, item, iconSet));
                        String text = WatchFaceRenderer.formatTime(locInfo.getSunset(false), locInfo.getHourFormat(), timeZone);
                        int spacing = (int) (item.getDoubleItem("spacing") * width);

                        if (bitmap != null)
                            {
                            WidgetBitmapRenderer.drawTextNoWrap(canvas, text, align, verticalAlign,
                                            left + spacing + bitmap.getWidth(), top,
                                            width - bitmap.getWidth() - spacing, height, textColor, size, generalTypeFace, label, false);
                            }
                        else
                            WidgetBitmapRenderer.drawTextNoWrap(canvas, text, align, verticalAlign, left, top,
                                            width, height, textColor, size, generalTypeFace, label, false);
                        }
                    else if (extraItem.equals("windcondition"))
                        {
                        Bitmap bitmap = WeatherIconRenderer.createPeriodBitmap (context, IconType.WINDCONDITION, height, height, iconSet);
                        // When the icon set has no wind icon, the bundled wind_condition drawable
                        // is rendered at the same square size.
                        if (bitmap == null)
                            bitmap = AppUtils.renderDrawable(context, R.drawable.wind_condition, height, height);

                        WidgetBitmapRenderer.drawShadowedBitmap(bitmap, canvas, left, top, WidgetBitmapRenderer.getTextOrOverride(colorSet, item, iconSet));
                        // Wind text is formatted with the unit settings that loadWeather returns
                        // for this location.
                        String text = WeatherRenderer.formatWindCondition(context, current, locInfo.loadWeather(context));

                        int spacing = (int)(item.getDoubleItem("spacing") * width);
                        if (bitmap != null)
                            {
                            WidgetBitmapRenderer.drawTextNoWrap(canvas, text, align, verticalAlign,
                                            left + spacing + bitmap.getWidth(), top,
                                            width - bitmap.getWidth() - spacing, height, textColor, size, generalTypeFace, label, false);
                            }
                        else
                            WidgetBitmapRenderer.drawTextNoWrap(canvas, text, align, verticalAlign, left, top,
                                            width, height, textColor, size, generalTypeFace, label, false);
                        }
                    else if (extraItem.equals("feelslike"))
                        {
                        // Drawn only when the formatted feels-like value is non-empty. Each child
                        // is positioned as fractions of the parent item's pixel box rather than of
                        // the whole image.
                        String feelsLikeTemp = WeatherRenderer.formatFeelsLike(context, locInfo, current);
                        if (feelsLikeTemp.length() != 0)
                            {
                            ArrayList children = item.getChildren();
                            for (int j = 0; j < children.size(); j++)
                                {
                                ComponentItem extraItemChild = (ComponentItem)children.get(j);
                                bounds = extraItemChild.getBounds();
                                int childLeft = left + (int)(bounds.getX() * width);
                                int childTop = top + (int)(bounds.getY() * height);
                                int childHeight = (int)(bounds.getHeight() * height);
                                int childWidth = (int)(bounds.getWidth() * width);
                                align = extraItemChild.getItem("align");
                                verticalAlign = extraItemChild.getItem("verticalalign");
                                label = WidgetBitmapRenderer.getLabelText(colorSet, extraItemChild);
                                textColor = WidgetBitmapRenderer.getFieldValue(colorSet, extraItemChild);
                                size = extraItemChild.getDoubleItem("fontsize");
                                // Child color precedence: the style named after the child's type
                                // first, then the "conditionslabel" style for feelslikelabel or
                                // the "conditionsvalue" style for anything else, then the child's
                                // field color.
                                ItemStyle itemStyle = colorSet.getItemStyle(extraItemChild.getType());
                                if (itemStyle != null)
                                    textColor = itemStyle.fillColor;
                                else
                                    {
                                    itemStyle = extraItemChild.getType().equals("feelslikelabel") ?
                                                        colorSet.getItemStyle("conditionslabel") :
                                                        colorSet.getItemStyle("conditionsvalue");
                                    if (itemStyle != null)
                                        textColor = itemStyle.fillColor;
                                    }

                                if (extraItemChild.getType().equals("feelslikelabel"))
                                    {
                                    String temp = context.getString(R.string.feelslike_label);
                                    // The last two characters of the feelslike_label resource are
                                    // dropped before drawing, so the resource must be at least two
                                    // characters long.
                                    temp = temp.substring(0, temp.length()-2);
                                    WidgetBitmapRenderer.drawTextNoWrap(canvas, temp, align, verticalAlign, childLeft, childTop,
                                           childWidth, childHeight, textColor, size, generalTypeFace, label, false);
                                    }
                                else if (extraItemChild.getType().equals ("feelsliketemp"))
                                    WidgetBitmapRenderer.drawTextNoWrap(canvas, feelsLikeTemp, align, verticalAlign, childLeft, childTop,
                                           childWidth, childHeight, textColor, size, generalTypeFace, label, false);
                                }
                            }
                        }
                    }
                }

            // The second phase re-reads the weather set and needs current conditions and at least
            // one forecast.
            weather = locInfo.getWeatherSet();
            if (weather != null && weather.getCurrent() != null && weather.getForecasts ().size () != 0)
                {
                ColorSet colorSet = widget.getColorSet(context);
                FontSet fontSet = widget.getGeneralFontSet(context);
                Typeface generalTypeFace = null;
                if (fontSet != null)
                    generalTypeFace = fontSet.getTypeface(context);

                ComponentItem nowForecast = widget.getItem("nowforecast");
                // Layouts without a "nowforecast" item get no details table.
                if (nowForecast == null)
                    return;

                String verticalAlign = nowForecast.getItem("verticalalign");
                WidgetBounds bounds = nowForecast.getBounds();
                int left = (int)(bounds.getX() * imageWidth);
                int top = (int)(bounds.getY() * imageHeight);
                int height = (int)(bounds.getHeight() * imageHeight);
                int width = (int)(bounds.getWidth() * imageWidth);
                ComponentItem conditionsLabelItem = null;
                ComponentItem conditionsValueItem = null;
                ArrayList children = nowForecast.getChildren();
                // If several children share a type, the last one found is used.
                for (int j = 0; j < children.size(); j++)
                    {
                    ComponentItem extraItemChild = (ComponentItem)children.get(j);
                    if (extraItemChild.getType().equals("conditionslabel"))
                        conditionsLabelItem = extraItemChild;
                    else if (extraItemChild.getType().equals("conditionsvalue"))
                        conditionsValueItem = extraItemChild;
                    }

                // The table is drawn only when a conditionslabel child exists, and a
                // conditionsvalue child is then required as well, since its bounds are read
                // without a check.
                if (conditionsLabelItem != null)
                    {
                    bounds = conditionsLabelItem.getBounds();
                    String labelAlign = conditionsLabelItem.getItem("align");
                    String labelVerticalAlign = conditionsLabelItem.getItem("verticalalign");
                    int labelLeft = left + (int)(bounds.getX() * width);
                    int labelTop = top + (int)(bounds.getY() * height);
                    int labelHeight = (int)(bounds.getHeight() * height);
                    int labelWidth = (int)(bounds.getWidth() * width);

                    bounds = conditionsValueItem.getBounds();
                    String valueAlign = conditionsValueItem.getItem("align");
                    String valueVerticalAlign = conditionsValueItem.getItem("verticalalign");
                    int valueLeft = left + (int)(bounds.getX() * width);
                    int valueTop = top + (int)(bounds.getY() * height);
                    int valueHeight = (int)(bounds.getHeight() * height);
                    int valueWidth = (int)(bounds.getWidth() * width);

                    // The shared list is emptied so that only this render's rows are laid out.
                    detailEntries.clear();
                    weather = locInfo.getWeatherSet();
                    current = weather.getCurrent();
                    DailyForecast forecast = (DailyForecast) weather.getForecasts().get(0);
                    WeatherSource weatherSource = locInfo.getWeatherSource();
                    boolean hasFeelsLike = widget.getItem ("feelslike") != null;

                    // feelslike
                    if (current.getFeelsLike() != null && weatherSource == WeatherSource.msn_weather && !hasFeelsLike)
                        {
                        String strTemp = WeatherRenderer.formatFeelsLike(context, locInfo, current);
                        addDetailEntry("feelslike", context.getString(R.string.feelslike_label), strTemp);
                        }

                    // humidity
                    addDetailEntry("humidity", context.getString(R.string.humidity_label), current.getHumidity());

                    // precipitation
                    if (forecast != null && forecast.getPrecipChance().intValue() != -1 && weatherSource == WeatherSource.msn_weather)
                        addDetailEntry("precip", context.getString(R.string.precip_label), forecast.getPrecipText());

                    // barometric pressure
                    UnitSettings units = locInfo.loadWeather(context);
                    int pressure = current.getPressure();
                    if (pressure > 0 && units != null)
                        {
                        // Pressure is converted from the reported unit to the location's chosen
                        // unit and shown with two decimals followed by the localized unit name; a
                        // converted value of 29.9213 shows as "29.92". Zero or negative pressure,
                        // or missing unit settings, skips the row.
                        double convertedPressure = PressureUnit.convert(pressure, current.getPressureUnit(), units.getPressure());
                        String strPressure = String.format("%.2f", convertedPressure) + " " + units.getPressure().getLocalizedName(context);
                        addDetailEntry("barometer", context.getString(R.string.barometer_label), strPressure);
                        }

                    // wind
                    if (widget.getItem("windcondition") == null)
                        {
                        String windCondition = WeatherRenderer.formatWindCondition(context, current, units);
                        addDetailEntry("wind", context.getString(R.string.wind_label), windCondition);
                        }

                    // sunrise and sunset
                    if (widget.getItem("sunrise") == null)
                        {
                        String timeZoneId = locInfo.getTimeZoneId();

                        String strTime = WatchFaceRenderer.formatTime(locInfo.getSunrise(false), locInfo.getHourFormat(), timeZoneId);
                        addDetailEntry("sunrise", context.getString(R.string.sunrise_label), strTime);

                        strTime = WatchFaceRenderer.formatTime(locInfo.getSunset(false), locInfo.getHourFormat(), timeZoneId);
                        addDetailEntry("sunset", context.getString(R.string.sunset_label), strTime);
                        }

                    // draw the details
                    ArrayList<ColumnLayout> colLayout = nowForecast.getColumns();
                    // A default two-column layout is used when the item defines no columns.
                    if (colLayout == null)
                        {
                        colLayout = new ArrayList<>();
                        colLayout.add(new ColumnLayout(0.45, 0.65, 0.35, 3));
                        colLayout.add(new ColumnLayout(0.55, 0.40, 0.60, 0));
                        }

                    // valueSpace is the combined pixel width of the label and value children, and
                    // it is the base that all column fractions multiply.
                    int valueSpace = labelWidth + valueWidth;
                    int maxRows = detailEntries.size();
                    int numColumns = 1;

                    // Two columns are used only for msn_weather with more than four rows;
                    // otherwise one column holds every row. In the two-column case, column 1 gets
                    // valueSpace × its width fraction, split into label and value by their
                    // fractions. For example, 600 × 0.5 = 300, and a label fraction of 0.6 gives
                    // 180 px.
                    if (locInfo.getWeatherSource() == WeatherSource.msn_weather && detailEntries.size() > 4)
                        {
                        maxRows = colLayout.get(0).getMaxRows();
                        numColumns = colLayout.size();
                        int col1Width = (int)(valueSpace * colLayout.get(0).getWidth());
                        labelWidth = (int)(col1Width * colLayout.get(0).getLabelWidth());
                        valueWidth = (int)(col1Width * colLayout.get(0).getValueWidth());
                        valueLeft = labelLeft + labelWidth;
                        }

                    // Row gap is a fraction of the nowforecast height, or 97% of the label height
                    // when unset or zero; a 40 px label gives a 38 px gap.
                    int spacing = (int)(nowForecast.getDoubleItem("verticalspacing") * height);
                    if (spacing == 0)
                        spacing = (int)(labelHeight * 0.97);

                    // get color and alignment
                    String labelColor = WidgetBitmapRenderer.getFieldValue(colorSet, conditionsLabelItem);
                    String valueColor = WidgetBitmapRenderer.getFieldValue(colorSet, conditionsValueItem);
                    String labelFillColor = WidgetBitmapRenderer.getLabelText(colorSet, conditionsLabelItem);
                    String valueFillColor = WidgetBitmapRenderer.getLabelText(colorSet, conditionsValueItem);

                    // find the longest label and value of each column
                    String longestLabel = "";
                    String longestValue = "";
                    String longestLabelCol2 = "";
                    String longestValueCol2 = "";
                    boolean inColumn2 = false;
                    int l = 0;
                    int col2ValueLeft = 0;
                    int valueWidthCol2 = 0;
                    int labelWidthCol2 = 0;
                    int col2LabelLeft = 0;

                    // First pass: it splits rows into columns by the same rule as the drawing pass
                    // below, so each column's longest strings are measured on the rows it will
                    // actually show. It also derives column 2's geometry, which starts right after
                    // column 1's value box.
                    for (int j = 0; j < detailEntries.size(); j++)
                        {
                        if (l == maxRows && numColumns > 1 && inColumn2 == false)
                            {
                            // switch to the second column layout
                            col2LabelLeft = valueLeft + valueWidth;
                            int col2Width = (int)(valueSpace * colLayout.get(1).getWidth());
                            labelWidthCol2 = (int)(col2Width * colLayout.get(1).getLabelWidth());
                            valueWidthCol2 = (int)(col2Width * colLayout.get(1).getValueWidth());
                            inColumn2 = true;
                            l = 0;
                            col2ValueLeft = col2LabelLeft + labelWidthCol2;
                            }

                        HashMap hashMap = (HashMap) detailEntries.get(j);
                        if (inColumn2 == false)
                            {
                            if (((String)hashMap.get("label")).length() > longestLabel.length())
                                longestLabel = (String)hashMap.get("label");
                            if (((String)hashMap.get("value")).length() > longestValue.length())
                                longestValue = (String)hashMap.get("value");
                            }
                        else
                            {
                            if (((String)hashMap.get("label")).length() > longestLabelCol2.length())
                                longestLabelCol2 = (String)hashMap.get("label");
                            if (((String)hashMap.get("value")).length() > longestValueCol2.length())
                                longestValueCol2 = (String)hashMap.get("value");
                            }

                        l++;
                        }

                    // get text size, the smallest one that fits all columns
                    HashMap<String, Object> boxSize = WidgetBitmapRenderer.fitTextToBox(longestLabel, labelWidth, labelHeight, 1, generalTypeFace, false);
                    int labelTextSize = (int)boxSize.get("textsize");
                    boxSize = WidgetBitmapRenderer.fitTextToBox(longestValue, valueWidth, labelHeight, 1, generalTypeFace, false);
                    int valueTextSize = (int)boxSize.get("textsize");
                    if (labelTextSize > valueTextSize)
                        labelTextSize = valueTextSize;
                    int textSize = labelTextSize;

                    if (longestLabelCol2.length () != 0)
                        {
                        boxSize = WidgetBitmapRenderer.fitTextToBox(longestLabelCol2, labelWidthCol2, labelHeight, 1, generalTypeFace, false);
                        int col2TextSize = (int)boxSize.get("textsize");
                        boxSize = WidgetBitmapRenderer.fitTextToBox(longestValueCol2, valueWidthCol2, labelHeight, 1, generalTypeFace, false);
                        valueTextSize = (int)boxSize.get("textsize");
                        if (col2TextSize > valueTextSize)
                            col2TextSize = valueTextSize;
                        if (textSize > col2TextSize)
                            textSize = col2TextSize;
                        labelTextSize = textSize;
                        }

                    // adjust top for vertical alignment
                    if (verticalAlign != null && verticalAlign.length() != 0)
                        {
                        // Block height is rows × text size plus the gaps between them. For
                        // example, size 30, three rows and a 10 px gap give 110. In a 200 px box,
                        // "middle" adds 45 to the top and "bottom" adds 90. The value column is
                        // aligned to the same top.
                        int totalHeight = textSize * maxRows + (maxRows - 1) * spacing;
                        if (verticalAlign.equals("middle"))
                            labelTop += (height - totalHeight) / 2;
                        else if (verticalAlign.equals("bottom"))
                            labelTop += (height - totalHeight);
                        valueTop = labelTop;
                        }

                    // draw the text
                    inColumn2 = false;
                    l = 0;
                    // spacing now becomes the row pitch, the gap plus the text size; with 10 + 30
                    // the rows sit at offsets 0, 40, 80.
                    spacing += textSize;
                    for (int j = 0; j < detailEntries.size(); j++)
                        {
                        // Column 2 geometry computed in the first pass replaces column 1's once
                        // maxRows rows have been drawn, and the row counter restarts at 0.
                        if (l == maxRows && numColumns > 1 && !inColumn2)
                            {
                            // switch to the second column layout
                            inColumn2 = true;
                            l = 0;
                            labelWidth = labelWidthCol2;
                            labelLeft = col2LabelLeft;
                            valueLeft = col2ValueLeft;
                            valueWidth = valueWidthCol2;
                            }

                        HashMap hashmap = (HashMap) detailEntries.get(j);
                        // The text size is also used as the box height, and the label fill color
                        // is passed as the final label argument.
                        WidgetBitmapRenderer.drawTextNoWrap(canvas, (String)hashmap.get("label"), labelAlign, labelVerticalAlign, labelLeft, labelTop + (spacing * l), labelWidth, textSize, labelColor, 0, generalTypeFace, labelFillColor, true);
                        WidgetBitmapRenderer.drawTextNoWrap(canvas, (String)hashmap.get("value"), valueAlign, valueVerticalAlign, valueLeft, valueTop + (spacing * l), valueWidth, labelTextSize, valueColor, 0, generalTypeFace, valueFillColor, true);
                        l++;
                        }
                    }
                }
            }
        }

    /**
     * Draws only the utility items. A "batterylevel" item gets the level drawing and every other
     * utility type gets the battery icon drawing, all with the widget's utility icon set.
     */
    static private void drawExtraItems (Context context, Widget widget, ColorSet colorSet, Typeface typeface, Canvas canvas, int outWidth, int outHeight)
        {
        ArrayList items = widget.getItems();
        for (int index = 0; index < items.size(); index++)
            {
            ComponentItem extraItem = (ComponentItem)items.get(index);
            if (extraItem.isUtility())
                {
                UtilitySet utilitySet = widget.getUtilIconSet(context);
                if (extraItem.getType().equals("batterylevel"))
                    WidgetBitmapRenderer.drawBatteryLevel(context, canvas, utilitySet,
                            extraItem, colorSet, typeface, outWidth, outHeight, -1);
                else
                    WidgetBitmapRenderer.drawBatteryIcon(context, canvas, utilitySet,
                            extraItem, colorSet, typeface, outWidth, outHeight, -1);
                }
            }
        }

    /**
     * Skips null or empty values, so absent data never yields a blank row. Rows keep insertion
     * order, which becomes their order in the table.
     */
    static private void addDetailEntry (String type, String label, String value)
        {
        if (value != null && value.length () != 0)
            {
            HashMap map = new HashMap ();
            map.put ("type", type);
            map.put ("label", label);
            map.put ("value", value);
            detailEntries.add (map);
            }
        }

    /**
     * Splits the "forecast" item's box into count equal cells along its orientation and draws one
     * day per cell. For example, a horizontal box 1000 px wide with count 5 gives 200 px cells,
     * and cell 2 starts at x + 400. A layout without a forecast item draws nothing.
     */
    static private void drawForecast (Context context, LocationInfo locInfo, Canvas canvas, Widget widget, int width, int height)
        {
        ComponentItem componentItem = widget.getItem("forecast");
        if (componentItem == null)
            return;

        WidgetBounds bounds = componentItem.getBounds();
        int x = (int)(bounds.getX() * width);
        int y = (int)(bounds.getY() * height);
        int itemHeight = (int)(bounds.getHeight() * height);
        int itemWidth = (int)(bounds.getWidth() * width);
        String orientation = componentItem.getItem("orientation");

        int count = componentItem.getIntItem("count");
        int startDay = componentItem.getIntItem("startindex");

        if (orientation.equalsIgnoreCase("horizontal"))
            itemWidth /= count;
        else
            itemHeight /= count;

        // figure out the widest day of week condition
        WeatherData weatherData = locInfo.getWeatherSet ();
        if (weatherData != null)
            {
            int forecastSize = weatherData.getForecasts ().size ();
            String dayOfWeekConditions = "";
            for (int day = 0; day < forecastSize; day++)
                {
                String dayOfWeekConditionsText = ((DailyForecast) locInfo.getWeatherSet ().getForecasts ().get (day)).getDayLabel ();
                if (dayOfWeekConditionsText != null && dayOfWeekConditionsText.length () != 0 &&
                    dayOfWeekConditionsText.length () > dayOfWeekConditions.length ())
                    dayOfWeekConditions = dayOfWeekConditionsText;
                }

            FontSet fontSet = widget.getGeneralFontSet(context);
            Typeface generalTypeFace = null;
            if (fontSet != null)
                generalTypeFace = fontSet.getTypeface(context);

            ComponentItem extraItem2 = null;
            int fixedTextSize = 0;
            // fixedTextSize stays 0 when the layout has no dayofweekconditions item; it is sized
            // against that item's fractions of a single cell.
            extraItem2 = widget.getItem("dayofweekconditions");
            if (extraItem2 != null)
                {
                bounds = extraItem2.getBounds ();
                int itemHeight2 = (int)(bounds.getHeight() * itemHeight);
                int itemWidth2 = (int)(bounds.getWidth() * itemWidth);
                HashMap<String, Object> boxSize = WidgetBitmapRenderer.fitTextToBox(dayOfWeekConditions, itemWidth2, itemHeight2, 1, generalTypeFace, false);
                fixedTextSize = (int)boxSize.get("textsize");
                }

            int dayLeft, dayTop;
            // startDay is also advanced inside the loop, so the bound day + startDay grows by two
            // per cell. With startindex 1 and seven forecasts, the cells draw indices 1, 2 and 3
            // while the bound checks 1, 3 and 5.
            for (int day = 0; day + startDay < forecastSize && day < count; day++)
                {
                if (orientation.equalsIgnoreCase("horizontal"))
                    {
                    dayLeft = x + (day * itemWidth);
                    dayTop = y;
                    }
                else
                    {
                    dayLeft = x;
                    dayTop = y + (day * itemHeight);
                    }

                // Each day gets its cell in pixels. The canvas is the one renderFullScreenBitmap
                // passed, which is null on an alternate pass.
                WeatherRenderer.drawForecastItem
                (
                context,
                canvas,
                widget,
                locInfo,
                startDay++,
                new WidgetBounds(dayLeft, dayTop, itemWidth, itemHeight),
                fixedTextSize,
                false
                );
                }
            }
        }

    }
