package com.calvalor.recast.data;

import a.c.a_2;
import a.c.c;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import com.calvalor.recast.task.WeatherService;

public final class StatsData {

    /**
     * Build a JSON object representing usage stats.
     * @return Stats object
     */
    public static c buildStats(Context context) {
        c json = new c();
        
        WidgetManager widgetManager = WidgetManager.getInstance(context);
        ArrayList<Widget> widgets = widgetManager.getWidgets();
        
        LocationRepository locationRepository = LocationRepository.getInstance(context);
        ArrayList<LocationInfo> locations = locationRepository.getLocations();
        
        a_2 widgetsJson = new a_2();
        
        for (Widget widget : widgets) {
            try {
                c widgetDetails = new c();
                widgetDetails.a("layout", (Object) widget.getLayout().toString());
                widgetDetails.a("template", (Object) widget.getTemplateName());
                
                if (widget.hasOtherItems()) {
                    FontSet generalFont = widget.getGeneralFontSet(context);
                    if (generalFont == null) {
                        widgetDetails.a("font", (Object) "System Font");
                    } else {
                        widgetDetails.a("font", (Object) generalFont.getName());
                    }
                }
                
                if (widget.hasTimeOrTempItems()) {
                    FontSet font = widget.getPreviewImage(context); 
                    if (font != null) {
                        widgetDetails.a("fontset", (Object) font.getName());
                    }
                }
                
                if (widget.hasWeatherItems()) {
                    if (widget.getIconSet(context) != null) {
                        widgetDetails.a("iconset", (Object) widget.getIconSet(context).getName());
                    }
                }
                
                if (widget.hasIconItems()) {
                    if (widget.getUtilIconSet(context) != null) {
                        widgetDetails.a("utiliconset", (Object) widget.getUtilIconSet(context).getName());
                        ArrayList<ComponentItem> items = widget.getItems();
                        a_2 utilities = new a_2();
                        for (ComponentItem item : items) {
                            if (item.isUtility()) {
                                utilities.a(item.getType());
                            }
                        }
                        widgetDetails.a("utilities", utilities);
                    }
                }
                
                ColorSet colorSet = widget.getColorSet(context);
                if (colorSet != null) {
                    widgetDetails.a("colorset", (Object) colorSet.getDisplayName());
                } else {
                    widgetDetails.a("colorset", (Object) "default");
                }
                
                widgetDetails.a("theme", (Object) "default");
               
                widgetDetails.a("background", (Object) widget.getBackground().toJson());
                
                widgetsJson.a(widgetDetails);
            }
            catch (Exception e) {
                Log.e("StatsData", "Failed adding widget " + widget.getName() + ": " + e.getLocalizedMessage());
            }
        }
        
        try {
            json.a("widgets", widgetsJson);
            json.b("locations", locations.size());
            json.b("numWeatherRequests", WeatherService.getNumRequests(context));
            json.b("assetver", 9);
        }
        catch (Exception e) {
            Log.e("StatsData", "Failed adding widgets to stats: " + e.getLocalizedMessage());
        }
        
        return json;
    }

}
