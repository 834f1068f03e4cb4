/*
 * Produces a full-screen widget bitmap on a background thread and hands it to a DrawListener. The
 * constructor keeps a detached copy of the location settings. doInBackground fits the size to the
 * requested orientation and the widget form factor, then either renders a new image or loads the
 * cached one. onPostExecute saves fresh weather renders to the cache and logs the result. It and
 * onCancelled both end in deliverResult, which passes the bitmap, or null on cancel, to the
 * listener.
 */
package com.calvalor.recast.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.calvalor.recast.RecastActivity;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.Widget;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public final class DrawTask extends AsyncTask {
   public DrawTask(RecastActivity recastActivity, Widget widget, LocationInfo locationInfo, boolean fullQuality, com.larvalabs.svgandroid.SVG imageRef, String imageType, int orientation, int width, int height, DrawListener drawListener) {
      // Activity, widget and SVG are held weakly, so they can be collected while the task is
      // pending, and get() then returns null.
      this.activityRef = new WeakReference(recastActivity);
      this.watchFaceRef = new WeakReference(widget);
      this.svgRef = new WeakReference(imageRef);
      this.imageType = imageType;
      this.orientation = orientation;
      this.width = width;
      this.height = height;
      // Nothing in this class sets useCache to true, so the renderer always receives false.
      this.useCache = false;
      this.listener = drawListener;
      this.fullQuality = fullQuality;
      this.clockSettings = new LocationInfo();
      recastActivity.getApplicationContext();
      // Work on a private copy of the location settings
      this.clockSettings.loadFromJson(locationInfo.toJson());
   }

   private WeakReference activityRef;
   private WeakReference svgRef;
   private LocationInfo clockSettings = null;
   private DrawListener listener = null;
   private String imageType = "";
   private WeakReference watchFaceRef;
   private boolean fullQuality = false;
   private int height;
   private int width;
   private int orientation;
   private boolean useCache = false;

   /**
    * Timestamps the result with the weather data when present, otherwise with the current time. It
    * then drops the listener and settings so the task keeps no references to them.
    */
   private void deliverResult(Bitmap bitmap) {
      long timeInMillis;
      if (clockSettings.getWeatherSet() != null) {
         timeInMillis = clockSettings.getWeatherSet().getTimestamp();
      } else {
         timeInMillis = Calendar.getInstance().getTimeInMillis();
      }
      if (listener != null) {
         listener.onRendered(bitmap, clockSettings.getLocId(), timeInMillis, imageType, orientation);
      }
      listener = null;
      clockSettings = null;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      RecastActivity recastActivity = (RecastActivity) activityRef.get();
      Widget widget = (Widget) watchFaceRef.get();
      com.larvalabs.svgandroid.SVG imageRef = (com.larvalabs.svgandroid.SVG) svgRef.get();
      Context applicationContext = recastActivity.getApplicationContext();
      int oldWidth = width;
      int oldHeight = height;
      // Swap the dimensions when they don't match the requested orientation
      boolean swap = false;
      // Orientation 2 (logged as "land") wants width >= height and 1 ("port") wants height >=
      // width. For example, 1080x1920 requested with orientation 2 becomes 1920x1080. Any other
      // orientation value never swaps.
      if (orientation == 2 && height > width) {
         swap = true;
      } else if (orientation == 1 && width > height) {
         swap = true;
      }
      if (swap) {
          width = oldHeight;
          height = oldWidth;
      }
      // The two branches differ only in the log prefix. Both report the already-swapped
      // dimensions.
      boolean isNewImage = imageType.equals("newImage");
      String tag = "## DrawTask ##";
      StringBuilder stringBuilder;
      if (isNewImage) {
         stringBuilder = new StringBuilder("New Image - location: ");
         stringBuilder.append(clockSettings.getLocName());
         stringBuilder.append(" Orientation: ");
         stringBuilder.append(orientation == 1 ? "port" : "land");
         stringBuilder.append(" Width=");
         stringBuilder.append(width);
         stringBuilder.append(" Height=");
         stringBuilder.append(height);
         Log.d(tag, stringBuilder.toString());
      } else {
         stringBuilder = new StringBuilder("Cache Image - location: ");
         stringBuilder.append(clockSettings.getLocName());
         stringBuilder.append(" Orientation: ");
         stringBuilder.append(orientation == 1 ? "port" : "land");
         stringBuilder.append(" Width=");
         stringBuilder.append(width);
         stringBuilder.append(" Height=");
         stringBuilder.append(height);
         Log.d(tag, stringBuilder.toString());
      }
      // Form-factor scaling applies only when weather data exists. A zero factor leaves that
      // dimension unchanged. For example, height 1920 with factor 0.5 gives 960; the int cast
      // truncates fractions.
      if (clockSettings.getWeatherSet() != null) {
         float heightScale = widget.getFormFactor().getHeight().floatValue();
         if (heightScale != 0.0f) {
            height = (int) (((float) height) * heightScale);
         }
         float widthScale = widget.getFormFactor().getWidth().floatValue();
         if (widthScale != 0.0f) {
            width = (int) (widthScale * width);
         }
      }
      // Only "newImage" renders from the SVG with the computed size. Any other imageType loads the
      // cached bitmap by location and orientation, and the width and height worked out above are
      // unused.
      if (imageType.equals("newImage")) {
         return FullScreenWidgetRenderer.renderFullScreenBitmap(applicationContext, widget, clockSettings, fullQuality, imageRef, width, height, useCache);
      }
      return FullScreenWidgetRenderer.getCachedFullScreenBitmap(applicationContext, clockSettings, orientation);
   }

   @Override
   protected final void onCancelled() {
      super.onCancelled();
      // A cancelled task still notifies the listener, with a null bitmap.
      deliverResult(null);
   }

   @Override
   protected final void onPostExecute(Object result) {
      Bitmap bitmap = (Bitmap) result;
      RecastActivity recastActivity = (RecastActivity) activityRef.get();
      Widget widget = (Widget) watchFaceRef.get();

      Context applicationContext = recastActivity.getApplicationContext();

      super.onPostExecute(bitmap);

      String orientationLabel = ". Orientation: ";
      StringBuilder stringBuilder;
      if (imageType.equals("newImage")) {
         // Only new images rendered with weather data are written to the cache. The name is
         // "fullscreenBmp_" plus prefix plus location id, e.g. "fullscreenBmp_land_7" for location
         // 7.
         if (clockSettings.getWeatherSet() != null) {
            StringBuilder cacheName = new StringBuilder("fullscreenBmp_");
            String orientationPrefix = "land_";
            // The prefix follows the widget's full-portrait flag, not the orientation field. If
            // the widget reference has been cleared, it stays "land_".
            if (widget != null && widget.isFullPortrait()) {
               orientationPrefix = "port_";
            }
            cacheName.append(orientationPrefix);
            cacheName.append(clockSettings.getLocId());
            WidgetBitmapRenderer.saveBitmapToCache(applicationContext, bitmap, cacheName.toString());
            stringBuilder = new StringBuilder("** NEW IMAGE - location: ");
            stringBuilder.append(clockSettings.getLocName());
            stringBuilder.append(orientationLabel);
            stringBuilder.append(orientationPrefix);
            Log.d("RECAST", stringBuilder.toString());
         } else {
            stringBuilder = new StringBuilder("** NEW IMAGE - location: ");
            stringBuilder.append(clockSettings.getLocName());
            stringBuilder.append(orientationLabel);
            stringBuilder.append(orientation == 1 ? "port" : "land");
            Log.d("RECAST", stringBuilder.toString());
         }
      } else {
         stringBuilder = new StringBuilder("** CACHE IMAGE - location: ");
         stringBuilder.append(clockSettings.getLocName());
         stringBuilder.append(orientationLabel);
         stringBuilder.append(orientation == 1 ? "port" : "land");
         Log.d("RECAST", stringBuilder.toString());
      }
      // Rendered and cached results both reach the listener here, including a null bitmap if none
      // was produced.
      deliverResult(bitmap);
   }
}
