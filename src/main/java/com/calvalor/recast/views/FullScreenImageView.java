/*
 * Renders a full-screen weather widget into an ARGB_8888 bitmap and reads cached copies of it,
 * keyed by orientation and location id. The main renderer draws the background and the location
 * name. It then draws either one status message (no network, no location, fetching, service error)
 * or the full layout: utility items, current conditions with a detail table, divider, forecast
 * days and a timestamp. A second renderer draws only the background, the location and one message.
 * DrawImageTask runs a fresh render or a cache read off the main thread, saves fresh renders that
 * have weather, and notifies a listener once.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;
import com.p2i.statsreporter.ErrorServiceConnection;
import com.p2i.statsreporter.Util;
import com.calvalor.recast.R;
import com.calvalor.recast.RecastActivity;
import com.calvalor.recast.data.Background;
import com.calvalor.recast.data.BackgroundInfo;
import com.calvalor.recast.data.BackgroundInfo.BackgroundFormat;
import com.calvalor.recast.data.ColorSet;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.Const.HourFormat;
import com.calvalor.recast.data.Const.TemperatureDisplayUnit;
import com.calvalor.recast.data.Const.WeatherSource;
import com.calvalor.recast.data.Font;
import com.calvalor.recast.data.FontSet;
import com.calvalor.recast.data.Location;
import com.calvalor.recast.data.LocationManager;
import com.calvalor.recast.data.MetricSetting;
import com.calvalor.recast.data.MetricSetting.Pressure;
import com.calvalor.recast.data.MetricSetting.Speed;
import com.calvalor.recast.data.Position;
import com.calvalor.recast.data.UtilityIconSet;
import com.calvalor.recast.data.WeatherIconSet;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.ui.DividerComponentItem;
import com.calvalor.recast.data.weather.WeatherCurrentCondition;
import com.calvalor.recast.data.weather.WeatherForecastCondition;
import com.calvalor.recast.data.weather.WeatherSet;
import com.calvalor.recast.util.RecastUtils;
import com.calvalor.recast.weather.WeatherService;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FullScreenImageView {

    /**
     * Asset paths of SVG icons loaded through SvgLoader.getSVGFromAsset. CAUTION is drawn beside
     * the location name; the three NO_ paths are the centered status icons that drawMessage draws.
     */
    public final static String RIGHT_ARROW = "sharedimages/right_arrow.svg";
    public final static String LEFT_ARROW = "sharedimages/left_arrow.svg";
    public final static String CAUTION = "sharedimages/caution.svg";
    public final static String NO_NETWORK = "sharedimages/no_network_icon.svg";
    public final static String NO_LOCATION = "sharedimages/no_location_icon.svg";
    public final static String NO_WEATHER = "sharedimages/no_weather_icon.svg";

    /**
     * Task type strings for DrawImageTask. NEWIMAGE renders the widget; any other value, such as
     * CACHEIMAGE, reads the stored bitmap file instead.
     */
    final public static String NEWIMAGE = "newImage";
    final public static String CACHEIMAGE = "cacheImage";


    /**
     * Loads the cached bitmap for a location from a file named "fullscreenBmp_", then "land_" or
     * "port_", then the location id; for example, portrait with id 3 gives "fullscreenBmp_port_3".
     * When ignoreOrientation is true the landscape name is always used. The result is whatever
     * RecastView.getBitmapFromFile returns for that name.
     */
    public static Bitmap getFullScreenWidgetBitmap(Context context, Location location, int orientation, boolean ignoreOrientation) {

        final Bitmap fullscreenBmp;
        // Landscape is the default, so any orientation value other than portrait, including
        // undefined, maps to "land_".
        String orientationStr = "land_";

        if (!ignoreOrientation && orientation == Configuration.ORIENTATION_PORTRAIT)
            orientationStr = "port_";


        // This name must match the one DrawImageTask.onPostExecute builds when it saves a fresh
        // render, otherwise cache reads will not find the saved image.
        String cacheImageFileName = "fullscreenBmp_" + orientationStr +
                                    location.getId();
        fullscreenBmp = RecastView.getBitmapFromFile(context, cacheImageFileName);

        return fullscreenBmp;
    }

    /**
     * Overload that passes false for locationProviderError and otherwise behaves like the full
     * renderer below.
     */
    public static Bitmap getFullScreenWidgetBitmap(Context context, Widget widget, Location formatLocation, SVG bkgrndSvg, int width, int height, boolean ignoreError) {
        return getFullScreenWidgetBitmap(context, widget, formatLocation, false, bkgrndSvg, width, height, ignoreError);
    }

    /**
     * Returns null for a null widget, for a zero dimension, or when allocation runs out of memory.
     * Otherwise it returns a bitmap holding the background only, the background plus location and
     * message, or the full layout. With ignoreError true, a location without weather is drawn with
     * sample data read from local XML instead of a status message, so a preview can show a
     * complete layout.
     */
    public static Bitmap getFullScreenWidgetBitmap(Context context, Widget widget, Location formatLocation, boolean locationProviderError, SVG bkgrndSvg, int width, int height, boolean ignoreError) {
        // Bitmap.createBitmap rejects zero sizes, so these cases are filtered out before
        // allocation.
        if (widget == null || width == 0 || height == 0)
            return null;


        Bitmap fullscreenBmp;

        final Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
        // An OutOfMemoryError during allocation is logged, posted to the error service together
        // with the widget layout, and turned into a null result.
        try {
            fullscreenBmp = Bitmap.createBitmap(width, height, cfg);
        } catch (OutOfMemoryError e) {
            Log.e("Recast fullscreen bitmap", "caught bitmap generation error. Widget Layout=" + widget.getLayout().toString());
            ErrorServiceConnection serviceConnection = ErrorServiceConnection.getInstance(context, Util.getDeviceId(context));
            serviceConnection.postError("outOfMemoryErrorCondition",
                    "Widget Layout=" + widget.getLayout().toString(),
                    "Recast fullscreen bitmap - out of memory error");
            return null;
        }

        // Every drawing step below paints onto this one canvas, so later steps cover earlier ones
        // where their areas overlap.
        final Canvas layoutCanvas = new Canvas(fullscreenBmp);

        BackgroundInfo fullscreenBack = widget.getBackground();

        // Only two cases paint anything: IMAGE backgrounds backed by an SVG, and COLOR
        // backgrounds. Any other format, or an image that is not an SVG, leaves the bitmap
        // transparent.
        BackgroundFormat fcFormat = fullscreenBack.getBackgroundFormat();
        Background bkground = null;
        if (fcFormat == BackgroundFormat.IMAGE) {
            SVG svgBackground = null;
            bkground = fullscreenBack.getBackgroundImage(context);
            if (bkground != null && bkground.isSVG()) {
                // A caller-supplied SVG avoids reloading the background. Otherwise the SVG is
                // loaded from the background info, with -1 passed as the size argument.
                if (bkgrndSvg != null) {
                    svgBackground = bkgrndSvg;
                } else {
                    svgBackground = fullscreenBack.getBackgroundSVG(context, -1);
                }
                RecastView.drawFullScreenWidgetBackground(context,
                                                          layoutCanvas,
                                                          svgBackground,
                                                          fullscreenBack,
                                                          width, height);
            }
        } else if (fcFormat == BackgroundFormat.COLOR) {
            RecastView.drawFullScreenWidgetBackgroundColor(context, layoutCanvas, fullscreenBack, width, height);
        }

        // Color set and typeface are resolved once here for the utility items, the status messages
        // and the timestamp. The private helpers resolve their own copies from the widget.
        ColorSet colorset = widget.getColorSet(context);
        Font font = widget.getFont(context);
        Typeface typeFace = null;
        if (font != null)
            typeFace = font.getTypeface(context);


        // Without a location only the background is drawn and the bitmap is returned as is.
        if (formatLocation != null) {
            // The location name is drawn before the weather checks, so it still appears above any
            // status message returned below.
            drawLocation(context, layoutCanvas, formatLocation, locationProviderError, widget, width, height);

            boolean setFakeWeatherData = false;
            if (ignoreError) {
                // no weather loaded yet: draw with the local sample data and clear it again afterwards
                if (formatLocation.getWeatherSet() == null) {
                    setFakeWeatherData = true;
                    // The flag is set even if the sample load returns null. In that case the
                    // weather set stays null, and the current-conditions, forecast and timestamp
                    // helpers skip their weather-dependent parts.
                    WeatherSet weatherSet = WeatherService.fetchWeatherFromLocalXML(context);
                    if (weatherSet != null) {
                        formatLocation.setWeatherSet(weatherSet, false);
                    }
                }
            } else {
                // Checks run in order: no connectivity, then a provider failure for an invalid
                // location, then a fetch in progress, then a weather error or invalid location
                // name. The first match draws its icon and message and returns. A location that
                // has a weather set skips all of them and goes on to the full layout.
                if (!RecastUtils.hasConnectivity(context) && formatLocation.getWeatherSet() == null) {
                    String sTodayWeatherMessage = context.getResources().getString(R.string.gtvNoInternet);
                    drawMessage(context, layoutCanvas, widget, typeFace, width, height, NO_NETWORK, sTodayWeatherMessage);
                    return fullscreenBmp;
                } else if (formatLocation.getWeatherSet() == null) {
                    // the location provider could not deliver a valid location
                    if (!formatLocation.isValid() && locationProviderError == true) {
                        String sTodayWeatherMessage = context.getResources().getString(R.string.locationProviderNotAvailable);
                        drawMessage(context, layoutCanvas, widget, typeFace, width, height, NO_LOCATION, sTodayWeatherMessage);
                        return fullscreenBmp;
                    } else if (formatLocation.isInProgress()) {
                        String sTodayWeatherMessage = context.getResources().getString(R.string.gettingWeatherInfoMsg);
                        drawMessage(context, layoutCanvas, widget, typeFace, width, height, NO_WEATHER, sTodayWeatherMessage);
                        return fullscreenBmp;
                    } else if (formatLocation.getWeatherError() != WeatherService.WeatherError.NONE ||
                               formatLocation.getLastLocationError() == LocationManager.LocationError.INVALID_LOCATION_NAME) {
                        String sTodayWeatherMessage = context.getResources().getString(R.string.weatherServiceNotAvailable);
                        drawMessage(context, layoutCanvas, widget, typeFace, width, height, NO_WEATHER, sTodayWeatherMessage);
                        return fullscreenBmp;
                    }
                    // Reached when weather is missing but none of the conditions above explains
                    // it; the bitmap holds only the background and the location name.
                    return fullscreenBmp;
                }
            }

            // An empty component list returns early with only the background and the location
            // drawn.
            ArrayList<ComponentItem> compItems = widget.getComponentItems();
            if (compItems.size() == 0) { // something is not set correctly. Layout is empty.
                return fullscreenBmp;
            }

            ArrayList<ComponentItem> items = widget.getComponentItems();
            // Utility items are drawn first. Items of type "batterylevel" go through drawBattery
            // and other utility types through drawUtility, both with -1 as the last argument;
            // non-utility items are left to the helpers below.
            for (int i = 0; i < items.size(); i++) {
                ComponentItem item = items.get(i);
                if (item.isUtility()) {
                    UtilityIconSet utilityIconSet = widget.getUtilityIconSet(context);
                    if (item.getType().equals("batterylevel"))
                        RecastView.drawBattery(context, layoutCanvas, utilityIconSet, item, colorset, typeFace, width, height, -1);
                    else
                        RecastView.drawUtility(context, layoutCanvas, utilityIconSet, item, colorset, typeFace, width, height, -1);
                }
            }

            // Current conditions, divider, forecast and timestamp follow in this order, so each
            // later layer paints over the earlier ones wherever their component areas meet.
            drawCurrentConditions(context, formatLocation, layoutCanvas, widget, width, height);
            DividerComponentItem dividerCompItem = (DividerComponentItem) widget.getComponentItem("divider");
            RecastView.drawDivider(context, colorset, dividerCompItem, layoutCanvas, width, height);
            drawForecastInfo(context, formatLocation, layoutCanvas, widget, width, height);

            ComponentItem timestampComponent = widget.getComponentItem("timestamp");
            drawTimestampComponent(context, layoutCanvas, timestampComponent, formatLocation, colorset, typeFace, width, height);

            // Clears the sample weather loaded above, so the caller's Location is not left holding
            // data that was only meant for this drawing.
            if (setFakeWeatherData == true) {
                formatLocation.setWeatherSet(null, true);
            }

        }

        return fullscreenBmp;


    }

    /**
     * Draws a status-only image: the background, the location name and exactly one message, never
     * the weather layout. It needs a non-null widget and non-zero dimensions, because both are
     * used for the allocation and the background. Unlike the main renderer it always picks a
     * message, falling back to the "getting weather" text when no error applies.
     */
    public static Bitmap getFetchingWeatherFullScreenWidgetBitmap(Context context,
                                                                   Widget widget,
                                                                   SVG bkgrndSvg,
                                                                   Location formatLocation,
                                                                   boolean locationProviderError,
                                                                   int width, int height) {

        final Bitmap fullscreenBmp;
        final Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
        try {
            fullscreenBmp = Bitmap.createBitmap(width, height, cfg);
        } catch (OutOfMemoryError e) {
            Log.e("Recast - getFetchingWeatherFullScreenWidgetBitmap", "cannot create bitmap. Widget Layout=" + widget.getLayout().toString());
            ErrorServiceConnection serviceConnection = ErrorServiceConnection.getInstance(context, Util.getDeviceId(context));
            serviceConnection.postError("outOfMemoryErrorCondition",
                    "Widget Layout=" + widget.getLayout().toString(),
                    "Recast getFetchingWeatherFullScreenWidgetBitmap - out of memory error");
            return null;
        }

        final Canvas layoutCanvas = new Canvas(fullscreenBmp);

        BackgroundInfo fullscreenBack = widget.getBackground();

        BackgroundFormat fcFormat = fullscreenBack.getBackgroundFormat();
        Background bkground = null;
        if (fcFormat == BackgroundFormat.IMAGE) {
            SVG svgBackground = null;
            bkground = fullscreenBack.getBackgroundImage(context);
            if (bkground != null && bkground.isSVG()) {
                if (bkgrndSvg != null) {
                    svgBackground = bkgrndSvg;
                } else {
                    svgBackground = fullscreenBack.getBackgroundSVG(context, -1);
                }
                RecastView.drawFullScreenWidgetBackground(context,
                        layoutCanvas,
                        svgBackground,
                        fullscreenBack,
                        width, height);
            }
        } else if (fcFormat == BackgroundFormat.COLOR) {
            RecastView.drawFullScreenWidgetBackgroundColor(context, layoutCanvas, fullscreenBack, width, height);
        }

        // Without a location only the background is drawn; the typeface is resolved here because
        // only the message text needs it.
        if (widget != null && formatLocation != null) {
            Font font = widget.getFont(context);
            Typeface typeFace = null;
            if (font != null)
                typeFace = font.getTypeface(context);

            drawLocation(context, layoutCanvas, formatLocation, locationProviderError, widget, width, height);
            // Message priority: no network while weather is missing, then an invalid location with
            // a provider error, then a weather or location-name error with no weather and no fetch
            // in progress. Anything else, including a location that already has weather, shows the
            // fetching message.
            if (!RecastUtils.hasConnectivity(context) && formatLocation.getWeatherSet() == null) {
                String sTodayWeatherMessage = context.getResources().getString(R.string.gtvNoInternet);
                drawMessage(context, layoutCanvas, widget, typeFace, width, height, NO_NETWORK, sTodayWeatherMessage);
            } else if (!formatLocation.isValid() && locationProviderError == true) {
                String sTodayWeatherMessage = context.getResources().getString(R.string.locationProviderNotAvailable);
                drawMessage(context, layoutCanvas, widget, typeFace, width, height, NO_LOCATION, sTodayWeatherMessage);
            } else if (formatLocation.getWeatherSet() == null && formatLocation.isInProgress() == false &&
                       (formatLocation.getWeatherError() != WeatherService.WeatherError.NONE ||
                       formatLocation.getLastLocationError() == LocationManager.LocationError.INVALID_LOCATION_NAME)) {
                String sWeatherNotAvailableErrMsg = context.getResources().getString(R.string.weatherServiceNotAvailable);
                drawMessage(context, layoutCanvas, widget, typeFace, width, height, NO_WEATHER, sWeatherNotAvailableErrMsg);
            } else {
                String sWeatherNotAvailableErrMsg = context.getResources().getString(R.string.gettingWeatherInfoMsg);
                drawMessage(context, layoutCanvas, widget, typeFace, width, height, NO_WEATHER, sWeatherNotAvailableErrMsg);
            }
        }

        return fullscreenBmp;
    }


    /**
     * Draws the location name into the "location" component. A caution icon is drawn at the item's
     * left edge in three cases: the location has a weather error, its name is invalid, or it has
     * id 0 and the current-location lookup reports an error. The text is then offset by 1.2 times
     * the icon width so it sits beside the icon.
     */
    private static void drawLocation(Context context, Canvas layoutCanvas, Location formatLocation, boolean locationProviderError, Widget widget, int width, int height) {
        ColorSet colorset = widget.getColorSet(context);
        Font font = widget.getFont(context);

        Typeface typeFace = null;
        if (font != null)
            typeFace = font.getTypeface(context);

        ComponentItem locationItem = widget.getComponentItem("location");
        int nTextOffset = 0;
        if (formatLocation.getWeatherError() != WeatherService.WeatherError.NONE ||
            formatLocation.getLastLocationError() == LocationManager.LocationError.INVALID_LOCATION_NAME ||
            (formatLocation.getId() == 0 && LocationManager.isCurrentLocationError(context))) {
            String shadow = RecastView.getShadow(colorset, locationItem);
            Position itemPos = locationItem.getPosition();
            int compItem_x =  (int)(itemPos.getX() * width);
            int compItem_y =  (int)(itemPos.getY() * height);
            int compItem_h =  (int)(itemPos.getHeight() * height);
            // The icon is three quarters of the item height and bottom-aligned in the item. For
            // example, an item 80 pixels high gives an icon 60 high at the item's y plus 20.
            int svg_h = (int)(compItem_h * 0.75);
            // draw caution symbol
            try {
                SVG svg = SvgLoader.getSVGFromAsset(context.getAssets(), CAUTION, null, svg_h);
                double ratio = RecastView.getSvgRatio(svg);
                // The icon width follows the SVG's aspect ratio from getSvgRatio. With a height of
                // 60 and a ratio of 1.5, the icon is 90 wide and the text offset becomes 108.
                int svg_w = (int)(svg_h * ratio);
                int svg_y = compItem_y + (compItem_h - svg_h);
                Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
                Bitmap bmp = Bitmap.createBitmap(svg_w, svg_h, cfg);
                Canvas canvas = new Canvas(bmp);
                // The SVG picture is rasterized into its own bitmap so applyImage can draw it with
                // the item's shadow. The temporary bitmap is recycled right after it is applied.
                canvas.drawPicture(svg.getPicture(), new RectF(0, 0, svg_w, svg_h));
                RecastView.applyImage(bmp, layoutCanvas, compItem_x, svg_y, shadow);
                bmp.recycle();
                // Set only after the icon is drawn, so if any earlier step throws, the offset
                // stays 0 and the name starts at the item's own position.
                nTextOffset = (int)(svg_w * 1.2);
            } catch(Exception e) {

            } catch(OutOfMemoryError e) {
                Log.e("Recast drawLocation", "cannot create bitmap. Widget Layout=" + widget.getLayout().toString());
                ErrorServiceConnection serviceConnection = ErrorServiceConnection.getInstance(context, Util.getDeviceId(context));
                serviceConnection.postError("outOfMemoryErrorCondition",
                        "Widget Layout=" + widget.getLayout().toString(),
                        "Recast FullScreenImageView:drawLocation - out of memory error");
            }
        }

        // Name fallback: the alias if it is non-empty, else the location name, else the default
        // location name string resource.
        String locationName = formatLocation.getLocationAlias();
        if (locationName == null || locationName.length() == 0)
            locationName = formatLocation.getLocationName();
        if (locationName == null || locationName.length() == 0) {
            locationName = context.getResources().getString(R.string.defaultLocationName);
        }
        // Passes the icon offset and the width reduced by that offset, in place of the plain width
        // and height that the other drawString calls in this file pass.
        RecastView.drawString(context, locationItem, layoutCanvas, locationName, typeFace, colorset, nTextOffset, 0, width - nTextOffset, height);
    }


    /**
     * Draws a horizontally centered status icon and a message of up to two lines, or three in
     * portrait. The text uses the timestamp component's font color and shadow. Positions are fixed
     * fractions of the bitmap: in landscape the icon is 40% of the height starting at 20%, and the
     * text band starts at 65% with 10% height, inset 5% on each side.
     */
    private static void drawMessage(Context context, Canvas layoutCanvas, Widget widget, Typeface typeFace, int width, int height, String image, String message) {
        ColorSet colorset = widget.getColorSet(context);
        ComponentItem component = widget.getComponentItem("timestamp");

        String shadow = RecastView.getShadow(colorset, component);

        int nMessageY = (int)(height * 0.65);
        int nMessageH = (int)(height * 0.1);
        int messageX = (int)(width * 0.05);
        int messageW = (int)(width * 0.9);
        int messageLines = 2;
        int svg_y = (int)(height * 0.2);
        int svg_h = (int)(height * 0.4);
        try {
            // Orientation comes from the device's current resource configuration, not from the
            // bitmap's width and height. Portrait example with height 1000: the icon sits at y 300
            // and is 250 high, and the text sits at y 600 and is 80 high.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                svg_y = (int)(height * 0.3);
                svg_h = (int)(height * 0.25);
                nMessageY = (int)(height * 0.6);
                nMessageH = (int)(height * 0.08);
                messageLines = 3;
            }
            // draw message icon
            SVG svg = SvgLoader.getSVGFromAsset(context.getAssets(), image, "", svg_h);
            // The icon width follows its aspect ratio. With width 720 and an icon 250 wide, the
            // icon is drawn at x 235, which centers it.
            double ratio = RecastView.getSvgRatio(svg);
            int svg_w = (int)(svg_h * ratio);
            int svg_x = (width - svg_w) / 2;
            Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
            Bitmap bmp = Bitmap.createBitmap(svg_w, svg_h, cfg);
            Canvas canvas = new Canvas(bmp);
            canvas.drawPicture(svg.getPicture(), new RectF(0, 0, svg_w, svg_h));
            RecastView.applyImage(bmp, layoutCanvas, svg_x, svg_y, shadow);
            bmp.recycle();
        } catch(Exception e) {

        } catch(OutOfMemoryError e) {
            Log.e("Recast drawMessage", "cannot create bitmap. Widget Layout=" + widget.getLayout().toString());
            ErrorServiceConnection serviceConnection = ErrorServiceConnection.getInstance(context, Util.getDeviceId(context));
            serviceConnection.postError("outOfMemoryErrorCondition",
                    "Widget Layout=" + widget.getLayout().toString(),
                    "Recast FullScreenImageView:drawMessage - out of memory error");
        }

        // Text is drawn only when the timestamp component exists and the message is non-empty. A
        // failure while drawing the icon above does not prevent the text.
        if (component != null && message.length() > 0) {
            RecastView.drawString(context,
                                  layoutCanvas,
                                  message,
                                  "center",
                                  "middle",
                                  messageX, nMessageY, messageW, nMessageH,
                                  RecastView.getFontColor(colorset, component), 0.0, messageLines, typeFace, shadow);

        }

    }

    /**
     * Draws the weather update time and source name into the timestamp component. The format is
     * the component's "dateformat" value, or the default when that is empty. In 24-hour mode the
     * substring "h:mm aa" becomes "HH:mm", so the default turns into "HH:mm, EEEE, MMMM d". A
     * custom format without that exact substring is left unchanged.
     */
    private static void drawTimestampComponent(Context context,
                                               Canvas canvas,
                                               ComponentItem component,
                                               Location formatLocation,
                                               ColorSet colorset,
                                               Typeface typeFace,
                                               int width,
                                               int height) {

        if (component != null) {
            String strDefaultDateFormat = "h:mm aa, EEEE, MMMM d";
            String strDateFormat = component.getItemStringValue("dateformat");
            if (strDateFormat == null || strDateFormat.length() == 0)
                strDateFormat = strDefaultDateFormat;
            if (formatLocation.getHourFormat() == HourFormat.format_24hrs) {
                strDateFormat = strDateFormat.replace("h:mm aa", "HH:mm");
            }
            // Without weather, the empty string is still passed to drawString for the timestamp
            // item.
            String strTimestampText = "";
            WeatherSet weatherSet = formatLocation.getWeatherSet();
            if (weatherSet != null) {
                SimpleDateFormat formatter = new SimpleDateFormat(strDateFormat);
                // The resource's "[forecast_time]" placeholder receives the formatted forecast
                // time followed by the source name in parentheses. SimpleDateFormat built this way
                // uses the default locale and the device's default time zone, not the location's.
                strTimestampText = context.getString(R.string.weather_forecast_time).replace("[forecast_time]", formatter.format(weatherSet.getWeatherForecastTime()).toString() + " (" + WeatherSource.convertToStr(context, formatLocation.getWeatherSource()) + ")");
            }

            RecastView.drawString(context, component, canvas, strTimestampText, typeFace, colorset, width, height);
        }

    }

    /**
     * Draws the current conditions into the component items whose types match: current
     * temperature, condition icon, condition text, and today's high and low. It then draws the
     * condition detail table. Nothing is drawn when there is no weather set or no current
     * condition.
     */
    private static void drawCurrentConditions(Context context, Location formatLocation, Canvas layoutCanvas, Widget widget, int width, int height) {
        WeatherSet weatherSet = formatLocation.getWeatherSet();
        if(weatherSet != null && weatherSet.getWeatherCurrentCondition() != null){
            WeatherIconSet weatherIconSet = widget.getWeatherIconSet(context);

            FontSet fontSet = widget.getFontSet(context);
            ColorSet colorset = widget.getColorSet(context);

            Font font = widget.getFont(context);
            Typeface typeFace = null;

            if (font != null)
                typeFace = font.getTypeface(context);


            WeatherCurrentCondition curCondition = weatherSet.getWeatherCurrentCondition();
            String conditionDesc = curCondition.getCondition();

            ArrayList<WeatherForecastCondition> forecastConditions = weatherSet.getWeatherForecastConditions();
            // The first forecast entry is treated as today and supplies the high and low, so the
            // forecast list must hold at least one entry.
            WeatherForecastCondition todayForecast = forecastConditions.get(0);

            String curTempValue;
            String curOrFahUnit;
            String todayHiTempValue;
            String todayLoTempValue;

            // In Fahrenheit mode the high and low are converted from the Celsius fields and turned
            // into text with Double.toString, so they always carry a decimal part such as ".0".
            // The current temperature uses the condition's own Fahrenheit string.
            if (formatLocation.getTemperatureUnits() == TemperatureDisplayUnit.FAHRENHEIT) {
                curTempValue = curCondition.getTempFahrenheitString();
                curOrFahUnit = context.getString(R.string.fahrenheitUnit);
                Double hiTemp = RecastUtils.celsiusToFahrenheit(todayForecast.getTempMaxCelsius());
                todayHiTempValue = hiTemp.toString();

                Double loTemp = RecastUtils.celsiusToFahrenheit(todayForecast.getTempMinCelsius());
                todayLoTempValue = loTemp.toString();
            } else {
                curTempValue = curCondition.getTempCelciusString();
                curOrFahUnit = context.getString(R.string.celsiusUnit);
                todayHiTempValue = todayForecast.getTempMaxCelsius().toString();
                todayLoTempValue = todayForecast.getTempMinCelsius().toString();
            }

            // Both placeholders of the temperature template are filled, so the unit string follows
            // the value chosen above.
            String currentTemperature = context.getString(R.string.fullView_temp_display).replace("[temperature]", curTempValue);
            currentTemperature = currentTemperature.replace("[temperatureUnit]", curOrFahUnit);

            ArrayList<ComponentItem> items = widget.getComponentItems();
            for (int i = 0; i < items.size(); i++) {
                ComponentItem item = items.get(i);

                // The "label" flag chooses between the labelled high and low templates and the
                // plain temperature template for the hitemp and lowtemp items.
                boolean isLabelGraphic = (boolean)item.getItemBooleanValue("label");

                Position itemPos = item.getPosition();
                int compItem_x =  (int)(itemPos.getX() * width);
                int compItem_y =  (int)(itemPos.getY() * height);
                int compItem_h =  (int)(itemPos.getHeight() * height);
                int compItem_w =  (int)(itemPos.getWidth() * width);
                // An item that would run past the right edge is moved left so it ends at the edge.
                // For example, width 720, x 650 and item width 100 give x 620.
                if (compItem_x + compItem_w > width)
                    compItem_x = width - compItem_w;               

                double fontsize = item.getItemDoubleValue("fontsize");
                double fontRatio = 0;
                if(fontsize != 0){
                    fontRatio = compItem_h * fontsize;
                }

                String itemType = item.getType();
                // Types are compared without regard to case. Types not listed here are ignored by
                // this loop; the utility, divider, forecast and timestamp items are drawn
                // elsewhere.
                if (itemType.equalsIgnoreCase("currenttemp")) {
                    RecastWeatherView.drawCurrentTemp(context, layoutCanvas, fontSet, item, currentTemperature,
                                    width, height, RecastView.getShadow(colorset, item));
                } else if (itemType.equalsIgnoreCase("icon")) {
                    Bitmap weatherimage = WeatherConditionImage.getWeatherBitmap(context,
                                                                                 formatLocation,
                                                                                 conditionDesc,
                                                                                 compItem_w,
                                                                                 compItem_h, 1, weatherIconSet, true);
                    RecastView.applyImage(weatherimage, layoutCanvas, compItem_x, compItem_y, RecastView.getShadow(colorset, item));
                } else if (itemType.equalsIgnoreCase("conditionsdescription")) {
                    RecastView.drawString(context, item, layoutCanvas, conditionDesc, typeFace, colorset, width, height);
                } else if (itemType.equalsIgnoreCase("hitemp")){
					if (isLabelGraphic) {
						// The chosen template's "[temperature]" placeholder is filled with the
						// high value computed before the loop.
						todayHiTempValue = context.getString(R.string.high_temperature_label).replace("[temperature]", todayHiTempValue);
					} else {
						todayHiTempValue = context.getString(R.string.temp_display).replace("[temperature]", todayHiTempValue);
					}

                    RecastView.drawString(context, item, layoutCanvas, todayHiTempValue, typeFace, colorset, width, height);
                }else if (itemType.equalsIgnoreCase("lowtemp")){
					if (isLabelGraphic) {
						// Same template choice for the low value, using the low-temperature label
						// when the item asks for one.
						todayLoTempValue = context.getString(R.string.low_temperature_label).replace("[temperature]", todayLoTempValue);
					} else {
						todayLoTempValue = context.getString(R.string.temp_display).replace("[temperature]", todayLoTempValue);
					}

                    RecastView.drawString(context, item, layoutCanvas, todayLoTempValue, typeFace, colorset, width, height);
                }


            }
            // The detail table is drawn only on this path, after a current condition was confirmed
            // above.
            drawCurrentConditionInfo(context, formatLocation, widget, layoutCanvas, width, height);
        }
    }

    /**
     * Draws a two-column table of label and value rows: wind, humidity, an optional barometer,
     * sunrise and sunset. The "conditionslabel" and "conditionsvalue" components give each column
     * its position, alignment, color and shadow. Rows are spaced evenly over the height between
     * the label's top and the top of the timestamp component (fullscreen landscape) or the divider
     * (other layouts).
     */
    private static void drawCurrentConditionInfo (Context context, Location formatLocation, Widget widget, Canvas layoutCanvas, int width, int height) {
        WeatherSet weatherSet = formatLocation.getWeatherSet();
        if(weatherSet == null || weatherSet.getWeatherCurrentCondition() == null)
           return;

        WeatherCurrentCondition curCondition = weatherSet.getWeatherCurrentCondition();

        ColorSet colorset = widget.getColorSet(context);
        Font font = widget.getFont(context);
        Typeface typeface = null;
        if (font != null)
            typeface = font.getTypeface(context);

        // Available height is the full height, minus the label's top y, minus the part from the
        // bounding component's top to the bottom. For example, height 1000 with the label at 0.5
        // and the divider at 0.9 gives 1000 - 500 - 100 = 400.
        int currentConditionInfo_H = height;

        ComponentItem compItemCondLabel = widget.getComponentItem("conditionslabel");
        ComponentItem compItemCondValue = widget.getComponentItem("conditionsvalue");

        if (compItemCondLabel != null)
            currentConditionInfo_H -= (int)(compItemCondLabel.getPosition().getY() * height);

        ComponentItem compItem;
        if (widget.isFullscreenLandscape())
            compItem = widget.getComponentItem("timestamp");
        else
            compItem = widget.getComponentItem("divider");

        if (compItem != null)
            currentConditionInfo_H -= (int)(height - compItem.getPosition().getY() * height);

        if (compItemCondLabel != null) {
            Position itemPos = compItemCondLabel.getPosition();
            String compItemLabel_align = compItemCondLabel.getItemStringValue("align");
            String compItemLabel_verticalAlign = compItemCondLabel.getItemStringValue("verticalalign");
            int compItemLabel_x =  (int)(itemPos.getX() * width);
            int compItemLabel_y =  (int)(itemPos.getY() * height);
            int compItemLabel_h =  (int)(itemPos.getHeight() * height);
            int compItemLabel_w =  (int)(itemPos.getWidth() * width);

            itemPos = compItemCondValue.getPosition();
            String compItemValue_align = compItemCondValue.getItemStringValue("align");
            String compItemValue_verticalAlign = compItemCondValue.getItemStringValue("verticalalign");
            int compItemValue_x =  (int)(itemPos.getX() * width);
            int compItemValue_y =  (int)(itemPos.getY() * height);
            int compItemValue_h =  (int)(itemPos.getHeight() * height);
            int compItemValue_w =  (int)(itemPos.getWidth() * width);

            // Four rows are assumed, or five for the wwo_weather source. This count only sets the
            // spacing: the barometer row is drawn whenever a positive reading and a metric setting
            // exist.
            int numRows = 4;
            if (formatLocation.getWeatherSource() == WeatherSource.wwo_weather) {
                numRows = 5;
            }

            // row step: free space per row plus the label height
            int currentConditionInfoH = (currentConditionInfo_H - compItemLabel_h * numRows) / numRows;
            // Worked example: 400 available, label height 40 and 4 rows give a gap of (400 - 160)
            // / 4 = 60 and a step of 100, so row n is drawn at the item's y plus 100 times n.
            int currentConditionInfoY = compItemLabel_h + currentConditionInfoH;

            String labelFontColor = RecastView.getFontColor(colorset, compItemCondLabel);
            String valueFontColor = RecastView.getFontColor(colorset, compItemCondValue);

            String compItemLabel_shadow = RecastView.getShadow(colorset, compItemCondLabel);
            String compItemValue_shadow = RecastView.getShadow(colorset, compItemCondValue);

            MetricSetting metric = formatLocation.getMetricSetting(context);

            // wind
            String windCondition = "";
            // A zero wind value shows the calm text. Any other value needs a metric setting;
            // without one the wind value stays empty while its label is still drawn.
            if (curCondition.getWindValue() == 0) {
                windCondition = context.getString(R.string.windCalm_Condition);
            } else if (metric != null) {
                // Wind is converted to the user's speed unit and formatted with "#.#", so 12.34
                // shows as "12.3" and 5.0 as "5".
                float toSpeedUnits = Speed.convertValue(curCondition.getWindValue(), curCondition.getWindUnit(), metric.getSpeedUnits());
                DecimalFormat df = new DecimalFormat("#.#");
                windCondition = context.getString(R.string.windCondition).replace("[dir]", curCondition.getWindDirection()).
                        replace("[value]", df.format(toSpeedUnits)).replace("[unit]", metric.getSpeedUnits().toString());
            }
            // nIndex counts the rows drawn so far. The first row sits at the items' own positions
            // and each later row moves down by one step.
            int nIndex = 0;
            RecastView.drawString(context, layoutCanvas, context.getString(R.string.wind_label), compItemLabel_align, compItemLabel_verticalAlign, compItemLabel_x, compItemLabel_y, compItemLabel_w, compItemLabel_h, labelFontColor, 0, 1, typeface, compItemLabel_shadow);
            RecastView.drawString(context, layoutCanvas, windCondition, compItemValue_align, compItemValue_verticalAlign, compItemValue_x, compItemValue_y, compItemValue_w, compItemValue_h, valueFontColor, 0, 1, typeface, compItemValue_shadow);
            nIndex++;
            // humidity
            RecastView.drawString(context, layoutCanvas, context.getString(R.string.humidity_label), compItemLabel_align, compItemLabel_verticalAlign, compItemLabel_x, compItemLabel_y + currentConditionInfoY * nIndex, compItemLabel_w, compItemLabel_h, labelFontColor, 0, 1, typeface, compItemLabel_shadow);
            RecastView.drawString(context, layoutCanvas, curCondition.getHumidity(), compItemValue_align, compItemValue_verticalAlign, compItemValue_x, compItemValue_y + currentConditionInfoY * nIndex, compItemValue_w, compItemValue_h, valueFontColor, 0, 1, typeface, compItemValue_shadow);

            // barometer
            int value = curCondition.getBarometerValue();
            // The barometer row is drawn only for a positive reading with a metric setting. nIndex
            // advances inside this block, so when the row is skipped, sunrise and sunset move up
            // and leave no gap.
            if (value > 0) {
                if (metric != null) {
                    nIndex++;
                    double barometerRawValue = value;
                    double toPressure = Pressure.convertValue(barometerRawValue, curCondition.getBarometerUnit(), metric.getPressureUnits());
                    // The pressure is formatted with two decimals in the default locale, so the
                    // decimal separator follows the device language, followed by the unit name.
                    String barometerValue = new String(String.format("%.2f", toPressure) + " " + metric.getPressureUnits().toString());
                    RecastView.drawString(context, layoutCanvas, context.getString(R.string.barometer_label), compItemLabel_align, compItemLabel_verticalAlign, compItemLabel_x, compItemLabel_y + currentConditionInfoY * nIndex, compItemLabel_w, compItemLabel_h, labelFontColor, 0, 1, typeface, compItemLabel_shadow);
                    RecastView.drawString(context, layoutCanvas, barometerValue, compItemValue_align, compItemValue_verticalAlign, compItemValue_x, compItemValue_y + currentConditionInfoY * nIndex, compItemValue_w, compItemValue_h, valueFontColor, 0, 1, typeface, compItemValue_shadow);
                }
            }

            // sunrise
            nIndex++;
            // Sunrise and sunset are formatted in the location's own time zone and with its hour
            // format, unlike the timestamp above, which uses the device zone.
            String locationTimeZone = formatLocation.getTimeZoneId();
            RecastView.drawString(context, layoutCanvas, context.getString(R.string.sunrise_label), compItemLabel_align, compItemLabel_verticalAlign, compItemLabel_x, compItemLabel_y +  currentConditionInfoY * nIndex, compItemLabel_w, compItemLabel_h, labelFontColor, 0, 1, typeface, compItemLabel_shadow);
            String sunriseTimeValue = RecastTimeView.getTime(formatLocation.getSunriseTime(context, false), formatLocation.getHourFormat(), locationTimeZone, true);
            RecastView.drawString(context, layoutCanvas, sunriseTimeValue, compItemValue_align, compItemValue_verticalAlign, compItemValue_x, compItemValue_y + currentConditionInfoY * nIndex, compItemValue_w, compItemValue_h, valueFontColor, 0, 1, typeface, compItemValue_shadow);

            // sunset
            nIndex++;
            RecastView.drawString(context, layoutCanvas, context.getString(R.string.sunset_label), compItemLabel_align, compItemLabel_verticalAlign, compItemLabel_x, compItemLabel_y +  currentConditionInfoY * nIndex, compItemLabel_w, compItemLabel_h, labelFontColor, 0, 1, typeface, compItemLabel_shadow);

            String sunsetTimeValue = RecastTimeView.getTime(formatLocation.getSunsetTime(context, false), formatLocation.getHourFormat(), locationTimeZone, true);
            RecastView.drawString(context, layoutCanvas, sunsetTimeValue, compItemValue_align, compItemValue_verticalAlign, compItemValue_x, compItemValue_y + currentConditionInfoY * nIndex, compItemValue_w, compItemValue_h, RecastView.getFontColor(colorset, compItemCondValue), 0, 1, typeface, compItemValue_shadow);
        }
    }

    /**
     * Splits the "forecast" component into count equal cells, laid side by side for "horizontal"
     * and stacked otherwise. One forecast day is drawn per cell, starting at the "startindex"
     * entry. The loop stops at the smaller of count and the forecast list size. For example, width
     * 600 with count 4 horizontal gives cells 150 wide at x, x + 150, x + 300 and x + 450.
     */
    private static void drawForecastInfo (Context context, Location formatLocation, Canvas layoutCanvas, Widget widget, int width, int height) {
        ComponentItem forecastCompItem = widget.getComponentItem("forecast");
        if (forecastCompItem != null) {
            Position itemPos = forecastCompItem.getPosition();
            int comp_x =  (int)(itemPos.getX() * width);
            int comp_y =  (int)(itemPos.getY() * height);
            int comp_h =  (int)(itemPos.getHeight() * height);
            int comp_w =  (int)(itemPos.getWidth() * width);
            String orientation = forecastCompItem.getItemStringValue("orientation");
            int count = forecastCompItem.getItemIntValue("count");
            int startIndex = forecastCompItem.getItemIntValue("startindex");

            int forecastDay_w;
            int forecastDay_h;

            if (orientation.equalsIgnoreCase("horizontal")) {
                // Integer division leaves any remainder pixels unused at the end. count must be
                // positive.
                forecastDay_w = comp_w / count;
                forecastDay_h = comp_h;
            } else {
                forecastDay_w = comp_w;
                forecastDay_h = comp_h / count;
            }

            WeatherSet weatherSet = formatLocation.getWeatherSet();
            if (weatherSet != null) {
                int numForecastDays = weatherSet.getWeatherForecastConditions().size();

                int forecastDay_x;
                int forecastDay_y;
                for (int k = 0; k < numForecastDays && k < count; k++) {
                    forecastDay_x = comp_x;
                    forecastDay_y = comp_y;
                    if (orientation.equalsIgnoreCase("horizontal")) {
                        forecastDay_x = comp_x + forecastDay_w * k;
                    } else {
                        forecastDay_y = comp_y + forecastDay_h * k;
                    }

                    // The day index advances once per cell, so cells show days startindex,
                    // startindex + 1, and so on, in order.
                    RecastWeatherView.drawForecastDayInfo(context, layoutCanvas, widget, formatLocation, startIndex++, forecastDay_x, forecastDay_y, forecastDay_w, forecastDay_h, false);

                }
            }
        }
    }

    /**
     * AsyncTask that produces one full-screen bitmap on a worker thread. It then saves fresh
     * renders and notifies the listener on the UI thread. Activity, widget and background SVG are
     * held through weak references. The task draws on its own Location built from the caller's
     * JSON, so temporary sample weather and later changes to the caller's object stay separate.
     */
    public static class DrawImageTask extends AsyncTask<Void, Void, Bitmap> {
        private Location mLocation;
        private WeakReference<Widget> mWidget;
        private WeakReference<RecastActivity> mActivity;
        private WeakReference<SVG> mBkgrndSvg;
        private String mTaskType = "";
        /**
         * Used to correct swapped dimensions, to pick the cache file in cache mode and for
         * logging, and passed back unchanged to the listener.
         */
        private int mOrientation = Configuration.ORIENTATION_UNDEFINED;
        private int mWidth;
        private int mHeight;
        private boolean mIgnoreError = false;
        private boolean mLocationProviderError = false;
        private onCompleteListener mListener;
        private Context mContext;

        /**
         * Called at most once per task on the UI thread. It receives the bitmap (null on cancel or
         * failure), the location id, the forecast time (or the current time when there is no
         * weather), and the task type and orientation the task was started with.
         */
        public interface onCompleteListener {

            void onDrawImageComplete(Bitmap bmp, int locationId, long weatherForecastTime, String taskType, int orientation);

        }


        public DrawImageTask(RecastActivity activity, Widget widget, Location location, boolean locationProviderError, SVG bkgrndSvg, String taskType, int orientation, int width, int height, boolean ignoreError, onCompleteListener listener) {
            super();

            mActivity = new WeakReference<RecastActivity>(activity);
            mWidget = new WeakReference<Widget>(widget);
            mBkgrndSvg = new WeakReference<SVG>(bkgrndSvg);
            mTaskType = taskType;
            mOrientation = orientation;
            mWidth = width;
            mHeight = height;
            mIgnoreError = ignoreError;

            mListener = listener;
            // The application context is kept strongly for drawing, so only the weak reference
            // points at the activity itself.
            mContext = activity.getApplicationContext();



            mLocationProviderError = locationProviderError;
            mLocation = new Location();
            // The copy is made here on the calling thread, before the worker starts, so the render
            // uses the location as it was at creation.
            mLocation.setFromJSON(activity.getApplicationContext(), location.toJSON());
        }

        /**
         * On the worker thread, width and height that disagree with the requested orientation are
         * swapped. When weather exists, they are scaled by the widget's form factor. The task then
         * either renders a new image or reads the cached one.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            RecastActivity activity = mActivity.get();
            Widget widget = mWidget.get();
            SVG bkgrndSvg = mBkgrndSvg.get();
            Context context = mContext;

            // get the correct width and height based on the orientation
            int w = mWidth;
            int h = mHeight;

            boolean swap = false;
            // Swap example: landscape requested with 720 by 1280 becomes 1280 by 720, and portrait
            // with 1280 by 720 becomes 720 by 1280.
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mHeight > mWidth) {
                swap = true;
            } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT && mWidth > mHeight) {
                swap = true;
            }

            if (swap) {
                mWidth = h;
                mHeight = w;
            }

            if (mTaskType.equals(NEWIMAGE)) {
                Log.d("## DrawTask ##", "New Image - location: " + mLocation.getLocationName() + " Orientation: " + (mOrientation == Configuration.ORIENTATION_PORTRAIT ? "port" : "land") + " Width=" + mWidth + " Height=" + mHeight);
            } else {
                Log.d("## DrawTask ##", "Cache Image - location: " + mLocation.getLocationName() + " Orientation: " + (mOrientation == Configuration.ORIENTATION_PORTRAIT ? "port" : "land")  + " Width=" + mWidth + " Height=" + mHeight);
            }

            // The form factor only scales renders that have weather; status-only images keep the
            // full size. A zero factor leaves a dimension unchanged, and height 720 with factor
            // 0.9 gives 648.
            if (mLocation.getWeatherSet() != null) {

                float form_h = widget.getFormFactor().getHeight();

                if (form_h != 0) {
                    mHeight = (int)(mHeight * form_h);
                }

                float form_w = widget.getFormFactor().getWidth();

                if (form_w != 0) {
                    mWidth = (int)(mWidth * form_w);
                }
            }

            Bitmap bmp;
            // Cache mode passes false for ignoreOrientation, so mOrientation selects the "land_"
            // or "port_" file.
            if (mTaskType.equals(NEWIMAGE)) {
                bmp = getFullScreenWidgetBitmap(context, widget, mLocation, mLocationProviderError, bkgrndSvg, mWidth, mHeight, mIgnoreError);
            } else {
                bmp = getFullScreenWidgetBitmap(context, mLocation, mOrientation, false);
            }

            return bmp;
        }

        /**
         * Runs on the UI thread. A fresh render with weather is saved under the cache name. The
         * name uses "port_" only when the widget reports a fullscreen portrait layout, independent
         * of mOrientation.
         */
        @Override
        protected void onPostExecute(Bitmap resultBmp) {
            RecastActivity activity = mActivity.get();
            Widget widget = mWidget.get();
            Context context = mContext;

            super.onPostExecute(resultBmp);

            if (mTaskType.equals(NEWIMAGE)) {
                if (mLocation.getWeatherSet() != null) {
                    String orientation = "land_";
                    if (widget != null && widget.isFullscreenPortrait())
                        orientation = "port_";

                    // This is the same name getFullScreenWidgetBitmap builds for cache reads, so a
                    // later CACHEIMAGE task for this location finds it.
                    RecastView.saveBitmapToFile(context, resultBmp, "fullscreenBmp_" + orientation + mLocation.getId());
                    Log.d("RECAST", "** NEW IMAGE - location: " + mLocation.getLocationName() + ". Orientation: " + orientation);
                } else {
                    Log.d("RECAST", "** NEW IMAGE - location: " + mLocation.getLocationName() + ". Orientation: " + (mOrientation == Configuration.ORIENTATION_PORTRAIT ? "port" : "land"));
                }
            } else {
                Log.d("RECAST", "** CACHE IMAGE - location: " + mLocation.getLocationName() + ". Orientation: " + (mOrientation == Configuration.ORIENTATION_PORTRAIT ? "port" : "land"));
            }

            // The listener is notified for every completed run, including null bitmaps from failed
            // renders or missing cache files.
            updateListener(resultBmp);

        }
        /**
         * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the
         * listener receives null here.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            updateListener(null);
        }

        /**
         * When the task's location has no weather, the forecast time falls back to the current
         * wall-clock time. The listener and the location copy are released after this single
         * notification.
         */
        private void updateListener(Bitmap bmp) {
            long weatherForecastTime;
            if (mLocation.getWeatherSet() != null)
                weatherForecastTime = mLocation.getWeatherSet().getWeatherForecastTime();
            else {
                Calendar calendar = Calendar.getInstance();
                weatherForecastTime = calendar.getTimeInMillis();
            }

            if (mListener != null)
                mListener.onDrawImageComplete(bmp, mLocation.getId(), weatherForecastTime, mTaskType, mOrientation);

            mListener = null;
            mLocation = null;
        }
    }



}
