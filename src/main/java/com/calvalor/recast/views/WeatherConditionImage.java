/*
 * Draws a weather condition as a set of SVG pictures, either onto a given canvas or into a newly
 * created bitmap. getWeatherBitmap allocates a scaled bitmap and passes its canvas to
 * drawWeatherImage. drawWeatherImage maps the condition string to an icon kind and gets that
 * icon's links from the icon set. It then fits each link's SVG into a centered square area. For
 * sun and moon links, getSolarResource picks one of the two by comparing the city's current time
 * with the location's sunrise and sunset. Exceptions raised while drawing are logged and not
 * rethrown.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.calvalor.recast.data.Location;
import com.calvalor.recast.data.Position;
import com.calvalor.recast.data.WeatherIcon;
import com.calvalor.recast.data.Alignment;
import com.calvalor.recast.data.WeatherIcon.IconLink;
import com.calvalor.recast.data.IconKind;
import com.calvalor.recast.data.IconType;
import com.calvalor.recast.data.WeatherIconSet;
import com.calvalor.recast.time.TimeUtils;

import java.util.ArrayList;

public class WeatherConditionImage {

    /**
     * Keeps the sun icon for 30 minutes (1,800,000 ms) past sunset.
     */
    private static final long mSunsetTimePadding = 1800000L ; //milli-seconds
    /**
     * Width is the height times the SVG's width-to-height ratio, truncated to a whole number
     * before it is returned as a double. For example, height 100 with ratio 1.234 gives 123.0.
     */
    public static double getResourceWidth(Context context,  WeatherIconSet iconSet, IconType resource, double imgHeight) {
        double ratio = RecastView.getSvgRatio(context,iconSet, resource);
        int width = (int) (imgHeight  * ratio);

        return width;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///  Draw A Weather Image to Screen.
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void drawWeatherImage(Context context, Canvas canvas, WeatherIconSet iconSet, Location location,
                                 String weatherCondition,
                                 float scale,
                                 int originalX, int originalY, int imgWidth, int imgHeight,
                                 boolean todayCondition)
    {
        // A null icon set leaves the canvas untouched.
        if (iconSet == null) return;
        // select resource based on weather condition
        IconKind iconState = IconKind.getIconState(context, weatherCondition);

        WeatherIcon weatherIcon = iconSet.getIconState(iconState);
        // A condition kind with no icon in this set draws nothing.
        if (weatherIcon == null)
            return;

        // Offsets that center the square drawing area.
        int offSet_x = 0;
        int offSet_y = 0;

        // Shrinks the area to a square on the shorter side and centers it along the longer side.
        // For example, 200x100 gives offSet_x 50 and a 100x100 square. Equal sides take the else
        // branch with a zero offset.
        if (imgWidth < imgHeight) {
            offSet_y = (imgHeight-imgWidth)/2;
            imgHeight = imgWidth;
        }
        else {
            offSet_x = (imgWidth-imgHeight)/2;
            imgWidth = imgHeight;
        }

        // Draw Picture
        try {
            // Break Down weatherIcon.
            ArrayList<IconLink> links = weatherIcon.getLinks();
            SVG linkSVG;

            for (int i=0; i<links.size(); ++i) {
                IconLink link = links.get(i);
                Position position = link.getPosition();

                // Position values are fractions of the square's side. They become pixels in
                // unscaled units, and scale is applied only when drawing.
                float cssX = position.getX().floatValue()*imgWidth;
                float cssY = position.getY().floatValue()*imgHeight;
                float cssCanvasHeight = position.getHeight().floatValue()*imgHeight;
                float cssCanvasWidth = position.getWidth().floatValue()*imgWidth;
                float iconWidth;
                float iconHeight = cssCanvasHeight;
                double svgRatio;

                // A link of either sun or moon type is resolved by time of day. Without a location
                // it falls back to the sun.
                if( link.getType().equalsIgnoreCase(IconType.SUN.toString())||
                        link.getType().equalsIgnoreCase(IconType.MOON.toString())){
                    IconType iconType = IconType.SUN;
                    if(location != null){
                        long sunrise = location.getSunriseTime(context, false);
                        long sunset = location.getSunsetTime(context, false);
                        double longitude = location.getLon();
                        double latitude = location.getLat();
                        String timeZoneId = location.getTimeZoneId();
                        iconType = getSolarResource(context, sunrise, sunset, longitude, latitude, timeZoneId, todayCondition);
                    }

                    linkSVG = iconSet.getIconSVG(context,iconType, cssCanvasHeight);
                    svgRatio = RecastView.getSvgRatio(linkSVG);
                    // Width follows from the box height and the SVG's aspect ratio.
                    iconWidth = cssCanvasHeight*(float)svgRatio;
                }
                else {
                    // Default scalable is the square box.
                    linkSVG = iconSet.getIconLinkSVG(context, link, cssCanvasHeight);
                    // A link whose SVG cannot be loaded is skipped, and the remaining links are
                    // still drawn.
                    if (linkSVG == null) {
                        continue;
                    }
                    svgRatio = RecastView.getSvgRatio(linkSVG);

                    iconWidth = cssCanvasHeight*(float)svgRatio;
                }

                // A width that overflows the box is clamped, and the height is recomputed from the
                // ratio so the aspect is kept. For example, a 40x40 box with ratio 2 gives width
                // 80, which becomes 40, with height 20.
                if (iconWidth > cssCanvasWidth) {
                    iconWidth = cssCanvasWidth;
                    iconHeight = iconWidth/(float)svgRatio;
                }

                // Horizontal and Vertical adjustment
                // for "top" and "center" alignment.
                if (link.getAlignment() == Alignment.CENTER) {
                    // A centered link ignores its box position and is centered in the whole
                    // square, truncated to whole pixels.
                    cssX = (int) (imgWidth - iconWidth)/2;
                    cssY = (int) (imgHeight - iconHeight)/2;
                }
                else {
                    // Any other link is centered inside its own box.
                    cssX += (cssCanvasWidth-iconWidth)/2;
                    cssY +=  (cssCanvasHeight-iconHeight)/2;
                }

                // Draw
                 canvas.drawPicture( linkSVG.getPicture(),
                         new RectF(
                                 ( originalX + cssX + offSet_x)*scale,
                                 ( originalY + cssY+offSet_y )*scale,
                                 (     originalX       +   iconWidth + cssX + offSet_x )*scale,
                                 (     originalY   + iconHeight + cssY + offSet_y)*scale ));
            }
        } catch (Exception e) {
            // An exception stops any links not yet drawn. Pictures already drawn stay on the
            // canvas.
            Log.e("SVG Error", String.valueOf(e.getMessage()), e);

        }
    }

    // Create Bitmap given condition.
    // Input -- width : Bitmap Width.
    // Input -- height : Bitmap Height.
    public static Bitmap getWeatherBitmap(Context context, Location location, String weatherCondition,
                                   int width, int height,
                                   float requestedScale,
                                   WeatherIconSet iconSet,
                                   boolean todayCondition) {
        Bitmap bmp = null;

        try {
            // Only the bitmap size is scaled here. drawWeatherImage gets the unscaled width and
            // height and applies the scale itself. If createBitmap throws, for example on a zero
            // size, the catch returns null.
            bmp = Bitmap.createBitmap(((int) (width * requestedScale)), (int) ((height)*requestedScale), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawWeatherImage(context,canvas, iconSet, location, weatherCondition, requestedScale,
                    0, 0, width, height, todayCondition);
        } catch (Exception e) {
            Log.e( "SVG Error", String.valueOf(e.getMessage()));
            bmp = null;
        }

        return bmp;
    }



    /**
     * Returns MOON for today's condition when the current time is not between sunrise
     * and sunset (plus padding); otherwise SUN.
     */
    public static IconType getSolarResource(Context context, long sunrise,  long sunset, double longitude, double latitude, String timeZoneId ,boolean todayCondition ){
        // Conditions that are not for today, and an empty time zone id, always get the sun.
        if(!todayCondition  || timeZoneId.length() ==0) return IconType.SUN;

        IconType iconType = IconType.MOON;
        long forecastCityCurrentTime = TimeUtils.getCurrentTime(longitude, latitude, timeZoneId);

        // The sun shows from sunrise (inclusive) until sunset plus padding (exclusive). For
        // example, a sunset at 18:00 keeps the sun until 18:30. The current time and the sunrise
        // and sunset values must be on the same millisecond clock.
        if(forecastCityCurrentTime >= sunrise &&
                forecastCityCurrentTime < sunset + mSunsetTimePadding ){

            iconType = IconType.SUN;
        }

        return iconType;
    }


}
