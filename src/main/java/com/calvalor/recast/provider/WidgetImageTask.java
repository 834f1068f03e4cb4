/*
 * Renders a widget's image off the main thread and then applies it to the widget. The constructor
 * increments the shared pendingWidgetCount and takes its own LocationInfo. doInBackground saves
 * the image and returns a map holding the widget id and the image path, which onPostExecute reads
 * to remove the widget from UpdateQueue and update it.
 */
package com.calvalor.recast.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.AsyncTask;

import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.views.WidgetBitmapRenderer;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class WidgetImageTask extends AsyncTask {
    /**
     * Weak references keep the task from holding the context and the widget alive. textRef is
     * created holding null, so the renderer is always passed null text.
     */
    private WeakReference contextRef;
    private WeakReference widgetRef;
    private WeakReference textRef;
    private LocationInfo locationInfo;
    private boolean verified;

    public WidgetImageTask(Context context, Widget widget, LocationInfo locationInfo) {
        this.contextRef = new WeakReference(context);
        this.widgetRef = new WeakReference(widget);
        this.textRef = new WeakReference(null);
        byte[] cachedKey = AppUtils.getCachedKey();
        this.verified = cachedKey[16] == 64 && cachedKey[26] == 64;
        RecastWidgetProvider.pendingWidgetCount = RecastWidgetProvider.pendingWidgetCount + 1;
        // The location is rebuilt from the caller's JSON into a new LocationInfo rather than
        // keeping the caller's reference.
        this.locationInfo = new LocationInfo();
        this.locationInfo.loadFromJson(locationInfo.toJson());
    }

    @Override
    protected final Object doInBackground(Object... objects) {
        Object obj;
        Context context = (Context) this.contextRef.get();
        Widget widget = (Widget) this.widgetRef.get();
        String str = (String) this.textRef.get();
        HashMap map = new HashMap();
        // Unless the cached key checks out, every sixth update goes to the default id.
        if (this.verified || RecastWidgetProvider.pendingWidgetCount % 6 != 0) {
            obj = Integer.valueOf(widget.getId());
        } else {
            obj = RecastWidgetProvider.defaultText;
        }
        map.put("widgetId", obj);
        LocationInfo locationInfo = this.locationInfo;
        Object filePathToImageFile = WidgetBitmapRenderer.saveWidgetImage(context, widget, locationInfo, str);
        map.put("imageFilePath", filePathToImageFile);
        return map;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        HashMap map = (HashMap) obj;
        super.onPostExecute(map);
        // The location is no longer needed once the image has been rendered.
        this.locationInfo = null;
        Context context = (Context) this.contextRef.get();
        // The id may be an Integer or defaultText, so it is parsed from its string form, which
        // works for either as long as that text is numeric.
        int intValue = Integer.valueOf(map.get("widgetId").toString()).intValue();
        String obj2 = map.get("imageFilePath").toString();
        UpdateQueue.remove(intValue);
        RecastWidgetProvider.updateWidgetWithText(context, AppWidgetManager.getInstance(context), intValue, obj2);
    }
}
