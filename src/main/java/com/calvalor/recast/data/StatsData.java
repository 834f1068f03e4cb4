/*
 * Assembles a JSON summary of the app's widgets and saved locations. Each widget records its
 * layout, template, color set and background. Font, icon and utility details are added only when
 * the widget holds items of the matching kind. The widget list goes under widgets, together with
 * the location count, the weather request count from WeatherService and a fixed assetver of 9.
 * Building never throws: failures are logged and the partly filled object is returned.
 */
package com.calvalor.recast.data;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import com.calvalor.recast.task.WeatherService;

public final class StatsData {

    /**
     * Build a JSON object representing usage stats.
     * @return Stats object
     */
    public static JSONObject buildStats(Context context) {
        JSONObject json = new JSONObject();
        
        WidgetManager widgetManager = WidgetManager.getInstance(context);
        ArrayList<Widget> widgets = widgetManager.getWidgets();
        
        LocationRepository locationRepository = LocationRepository.getInstance(context);
        ArrayList<LocationInfo> locations = locationRepository.getLocations();
        
        JSONArray widgetsJson = new JSONArray();
        
        for (Widget widget : widgets) {
            // Each widget has its own try, so a failure drops only that widget's entry and the
            // loop carries on. Values already put for that widget are lost with it, since
            // widgetDetails has not yet been added to the array.
            try {
                JSONObject widgetDetails = new JSONObject();
                widgetDetails.put("layout", (Object) widget.getLayout().toString());
                widgetDetails.put("template", (Object) widget.getTemplateName());
                
                if (widget.hasOtherItems()) {
                    FontSet generalFont = widget.getGeneralFontSet(context);
                    // A missing general font is recorded as "System Font" rather than left out.
                    // The other sets are simply omitted when null.
                    if (generalFont == null) {
                        widgetDetails.put("font", (Object) "System Font");
                    } else {
                        widgetDetails.put("font", (Object) generalFont.getName());
                    }
                }
                
                if (widget.hasTimeOrTempItems()) {
                    // The fontset name is taken from the FontSet that getPreviewImage returns and
                    // is left out when that is null.
                    FontSet font = widget.getPreviewImage(context); 
                    if (font != null) {
                        widgetDetails.put("fontset", (Object) font.getName());
                    }
                }
                
                if (widget.hasWeatherItems()) {
                    if (widget.getIconSet(context) != null) {
                        // getIconSet is called once for the null check and again to read the name.
                        widgetDetails.put("iconset", (Object) widget.getIconSet(context).getName());
                    }
                }
                
                if (widget.hasIconItems()) {
                    if (widget.getUtilIconSet(context) != null) {
                        widgetDetails.put("utiliconset", (Object) widget.getUtilIconSet(context).getName());
                        // Utilities are listed only when a util icon set exists. The array holds
                        // the type of each item whose isUtility is true, in item order, and may be
                        // empty.
                        ArrayList<ComponentItem> items = widget.getItems();
                        JSONArray utilities = new JSONArray();
                        for (ComponentItem item : items) {
                            if (item.isUtility()) {
                                utilities.put(item.getType());
                            }
                        }
                        widgetDetails.put("utilities", utilities);
                    }
                }
                
                ColorSet colorSet = widget.getColorSet(context);
                if (colorSet != null) {
                    widgetDetails.put("colorset", (Object) colorSet.getDisplayName());
                } else {
                    // A null color set is written as "default", so the key is always present.
                    widgetDetails.put("colorset", (Object) "default");
                }
                
                // theme is always written as "default" for every widget.
                widgetDetails.put("theme", (Object) "default");
               
                widgetDetails.put("background", (Object) widget.getBackground().toJson());
                
                widgetsJson.put(widgetDetails);
            }
            catch (Exception e) {
                Log.e("StatsData", "Failed adding widget " + widget.getName() + ": " + e.getLocalizedMessage());
            }
        }
        
        // The top-level keys share one try, so if one put fails, later keys are skipped but keys
        // already put remain. An example result is
        // {"widgets":[...],"locations":2,"numWeatherRequests":14,"assetver":9}.
        try {
            json.put("widgets", widgetsJson);
            json.put("locations", locations.size());
            json.put("numWeatherRequests", WeatherService.getNumRequests(context));
            json.put("assetver", 9);
        }
        catch (Exception e) {
            Log.e("StatsData", "Failed adding widgets to stats: " + e.getLocalizedMessage());
        }
        
        return json;
    }

}
