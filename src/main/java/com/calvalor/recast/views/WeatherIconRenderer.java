/*
 * Renders weather icons built from SVG assets, either into new ARGB_8888 bitmaps or onto a canvas
 * the caller supplies. createSvgBitmap allocates a bitmap and passes its canvas to
 * drawWeatherIcon. drawWeatherIcon resolves an IconKind from the hour offset, type string and
 * weather source, then hands the matching asset to drawLayout. drawLayout places each of the
 * asset's links inside a centred square, and getDayPeriod decides which day or night layers to
 * draw by comparing the current time with the location's sunrise and sunset. createPeriodBitmap
 * draws one icon of a given IconType stretched over the whole bitmap, and failures are logged
 * rather than thrown.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.calvalor.recast.data.Alignment;
import com.calvalor.recast.data.IconKind;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.IconType;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.WeatherAsset;
import com.calvalor.recast.data.WeatherLink;
import com.calvalor.recast.data.WeatherSource;
import com.calvalor.recast.data.WidgetBounds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class WeatherIconRenderer {
    /**
     * Returns null when allocation fails or when resolving the asset throws before drawLayout's
     * own handler; with a scale of 1.0 the bitmap has exactly the requested size.
     */
    public static Bitmap createSvgBitmap(Context context, LocationInfo locInfo, int hourOffset, String type, int widthScreen, int heightScreen, IconSet iconSet, boolean checkLocationBasedDayPeriod) {

        Bitmap newBitmap = null;
        try
        {
            float scale = (float) 1.0;

            // Bitmap.createBitmap throws IllegalArgumentException for a zero or negative size,
            // which lands in the catch below and yields null.
            newBitmap = Bitmap.createBitmap((int) (widthScreen * scale), (int) (heightScreen * scale), Bitmap.Config.ARGB_8888);


    Canvas newCanvas = new Canvas(newBitmap);

    WeatherIconRenderer.drawWeatherIcon(context, newCanvas, iconSet, locInfo, hourOffset, type, widthScreen, heightScreen, checkLocationBasedDayPeriod);
            }
            catch (Exception e) {

                // String.valueOf turns a null exception message into the text "null".
                Log.e("SVG Error", String.valueOf(e.getMessage()));
                newBitmap = null;
            }
        return newBitmap;
    }

    /**
     * Returns null for a null iconSet or an IconType with no entry. If the entry exists but its
     * image fails to load, a blank transparent bitmap is returned instead.
     */
    public static Bitmap createPeriodBitmap(Context context, IconType iconType, int widthScreen, int heightScreen, IconSet iconSet)
    {
        Bitmap newBitmap = null;

        if (iconSet != null)
        {
            try
            {
                float scale = (float)1.0;

                newBitmap = Bitmap.createBitmap((int)(widthScreen * scale), (int)(heightScreen * scale), Bitmap.Config.ARGB_8888);

                Canvas newCanvas = new Canvas(newBitmap);

                if (iconSet.getIcon(iconType) != null) {

                    SVG icon = iconSet.getIconImage(context, iconType, heightScreen);

                    if (icon != null)
                    {
                        RectF bounds = new RectF(0.0f, 0.0f, widthScreen, heightScreen);
                        // drawPicture scales the picture to fill the bounds, so the icon's aspect
                        // ratio is not kept.
                        newCanvas.drawPicture(icon.getPicture(), bounds);
                    }
                }
                else
                {
                    newBitmap = null;
                }
            }
            catch (Exception e) {

                Log.e("SVG Error", String.valueOf(e.getMessage()));
                newBitmap = null;
            }
        }

        return newBitmap;
    }

    /**
     * The current epoch time in milliseconds is compared with LocationInfo's sunrise and sunset,
     * and forceRealistic is passed through to those getters.
     */
    public static IconType getDayPeriod(LocationInfo locInfo, boolean checkLocationBasedDayPeriod, boolean forceRealistic)
    {
        double longitude = locInfo.getLongitude();
        double latitude = locInfo.getLatitude();

        String timeZone = locInfo.getTimeZoneId();

        Date currentTime;

        if (timeZone != null && timeZone.length() > 0) {

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));

            currentTime = calendar.getTime();
        }
        else
        {
            currentTime = Calendar.getInstance().getTime();
        }

        long time = currentTime.getTime();

        long sunrise = locInfo.getSunrise(forceRealistic);
        long sunset = locInfo.getSunset(forceRealistic);

        String locType = locInfo.getTimeZoneId();

        // When the check is off or the zone id is empty, the result is always SUN.
        if (checkLocationBasedDayPeriod && locType.length() != 0) {
            boolean currentLocation = locInfo.isCurrentLocation();

            IconType weatherType = IconType.MOON;

            // Daytime lasts from sunrise until half an hour after sunset
            if (time >= sunrise && time < sunset + (1000 * 60 * 30)) {
                weatherType = IconType.SUN;
            }
            return weatherType;
        }
        else
        {
            return IconType.SUN;
        }
    }


    /**
     * Draws nothing for a null iconSet or an unknown asset. A null locInfo falls back to the
     * msn_weather source.
     */
    public static void drawWeatherIcon(Context context, Canvas newCanvas, IconSet iconSet, LocationInfo locInfo, int hourOffset, String type, int widthScreen, int heightScreen, boolean checkLocationBasedDayPeriod)
    {
        if (iconSet != null) {
            WeatherSource weatherSource = locInfo != null ? locInfo.getWeatherSource() : WeatherSource.msn_weather;
            IconKind iconTypeKind = IconKind.resolveKind(context, hourOffset, type, weatherSource);

            WeatherAsset asset = iconSet.getAsset(iconTypeKind);

            if (asset != null)
            {

                drawLayout(context, newCanvas, iconSet, asset, locInfo, widthScreen, heightScreen, checkLocationBasedDayPeriod);
            }
        }
    }

    public static void drawLayout(Context context, Canvas newCanvas, IconSet iconSet, WeatherAsset asset, LocationInfo locInfo, int widthScreen, int heightScreen, boolean checkLocationBasedDayPeriod)
    {
        // Lay out within a centered square of the shorter side
        boolean widthIsLarge = widthScreen >= heightScreen;
        int offsetX = 0;
        int offsetY = 0;
        int maxScreen;
        int minScreen;

        if (widthIsLarge) {
            offsetX = (int) (widthScreen - heightScreen) / 2;
            minScreen = heightScreen;
            maxScreen = heightScreen;
        }
        else
        {
            offsetY = (int) (heightScreen - widthScreen) / 2;

            minScreen = widthScreen;
            maxScreen = widthScreen;
        }

        try
        {
            SVG icon = null;
            // Now roll through and add the icons
            ArrayList<WeatherLink> links = asset.getLinks();

            for (int i = 0; i < links.size(); i++) {
                WeatherLink link = links.get(i);
                WidgetBounds layout = link.getPlacement();

                Float posLayoutX = layout.getX();
                Float posLayoutY = layout.getY();

                Float widthLayout = layout.getWidth();
                Float heightLayout = layout.getHeight();

                // Layout values are fractions of the square's side, so 0.25 on a 300 square
                // becomes 75 pixels.
                Float posX = (Float) (posLayoutX * maxScreen);
                Float posY = (Float) (posLayoutY * minScreen);

                Float width = 0.0f;
                Float height = (Float) (heightLayout * minScreen);

                String timeOfDay = link.getTimeOfDay();

                double widthScaleFactor = 1.0;
                boolean processLink = false;

                // Layers tagged day or night are drawn only when they match the current period,
                // and a null locInfo counts as day.
                if (timeOfDay.equals("day") || timeOfDay.equals("night")) {
                    IconType type = IconType.SUN;
                    if (locInfo != null) {
                        type = getDayPeriod(locInfo, checkLocationBasedDayPeriod, false);
                    }
                    // Skip layers meant for the other time of day
                    if (type == IconType.SUN && !timeOfDay.equalsIgnoreCase("day") || (type == IconType.MOON && !timeOfDay.equalsIgnoreCase("night"))) {
                        continue;
                    }
                    processLink = true;
                }
                else if (link.getLink().equalsIgnoreCase(IconType.SUN.toString()) || link.getLink().equalsIgnoreCase(IconType.MOON.toString())) {
                    IconType type = IconType.SUN;
                    if (locInfo != null) {
                        type = getDayPeriod(locInfo, checkLocationBasedDayPeriod, false);
                    }
                    icon = iconSet.getIconImage(context, type, height);

                    if (icon == null) {
                        continue;
                    } else {
                        // Width follows the picture's aspect ratio, so a height of 100 with a
                        // ratio of 1.5 gives a width of 150.
                        widthScaleFactor = WidgetBitmapRenderer.getPictureAspectRatio(icon);

                        width = height * (float) widthScaleFactor;
                    }
                }
                else {
                    processLink = true;
                }

                if (processLink) {
                    // Render a link
                    icon = iconSet.getLinkImage(context, link, height);

                    if (icon == null) {
                        continue;
                    } else {

                        widthScaleFactor = WidgetBitmapRenderer.getPictureAspectRatio(icon);

                        width = (float) widthScaleFactor * height;
                    }
                }

                // w and h keep the slot size before any clamping, so the icon can be centred
                // within its slot afterwards.
                float w = widthLayout * maxScreen;
                float h = height;

                // For example, a slot width of 0.4 on a 300 square is 120; an icon 150 wide is
                // clamped to 120, and its height becomes 80 to keep the ratio.
                if (width > widthLayout * maxScreen) {
                    width = (float) (maxScreen * widthLayout);
                    height = width / (float) widthScaleFactor;

                }

                // CENTER ignores the layout position and centres the icon in the whole square; the
                // int cast drops fractional pixels.
                if (link.getAlign() == Alignment.CENTER) {
                    posX = (int) (maxScreen - width) / 2 + 0.0f;
                    posY = (int) (minScreen - height) / 2 + 0.0f;
                }
                else
                {
                    // Otherwise the icon is centred in its slot, so a 100-high slot holding an
                    // 80-high icon adds 10 to posY.
                    posX = posX + (float) (w - width) / 2.0f;
                    posY = posY + (float) (h - height) / 2.0f;
                }

                // offsetX and offsetY move the square's coordinates into the full, possibly
                // non-square canvas.
                newCanvas.drawPicture(icon.getPicture(), new RectF((posX + 0.0f + offsetX) * 1.0f, (posY + 0.0f + offsetY) * 1.0f, (posX + width + 0.0f + offsetX) * 1.0f, (posY + height + 0.0f + offsetY) * 1.0f));
            }
        }
        catch (Exception e) {

            Log.e("SVG Error", String.valueOf(e.getMessage()));
        }
    }
}
