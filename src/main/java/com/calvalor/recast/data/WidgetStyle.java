/*
 * Carries a widget's stroke width, shadow, font, icon and color set names and background on top of
 * the Asset fields, reading and writing them as one JSON object. fromJson runs the Asset reader
 * first, and toJson adds these keys to the object the Asset writer returns.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

/**
 * Encapsulates Component settings, feauxing fonts and decoration.
 */
public final class WidgetStyle extends Asset {
    
    private Number strokeWidth = 0;
    private String shadow = "";
    private String iconSet = "";
    private String utilIconSet = "";
    private String fontSet = "";
    private String generalFontSet = "";
    private String colorSet = "";
    /**
     * Created with this style as its owner, and filled in only by fromJson.
     */
    private ColorOption background = new ColorOption(this);
    
    public WidgetStyle() {}
    
    @Override
    public final void fromJson(JSONObject json) {
        if (json != null) {
            super.fromJson(json);
            
            try {
                // Optional keys fall back to 0 or empty strings. background is read last with
                // getJSONObject, which throws when the key is absent; the swallowed exception
                // leaves the background as it was, while the fields above are already set.
                this.strokeWidth = json.optDouble("strokewidth", 0.0);
                this.shadow = json.optString("shadow", "");
                
                this.fontSet = json.optString("fontset", "");
                this.generalFontSet = json.optString("generalfontset", "");
                this.iconSet = json.optString("iconset", "");
                this.utilIconSet = json.optString("utiliconset", "");
                
                this.background.fromJson(json.getJSONObject("background"));
            } catch (Exception e) {}
        }
    }
    
    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        
        try {
            json.put("strokewidth", this.strokeWidth);
            json.put("shadow", (Object) this.shadow);
            
            json.put("fontset", (Object) this.fontSet);
            json.put("generalfontset", (Object) this.generalFontSet);
            json.put("iconset", (Object) this.iconSet);
            json.put("utiliconset", (Object) this.utilIconSet);
            // colorset is written from the colorSet field, which fromJson does not read, so the
            // key carries whatever value that field holds.
            json.put("colorset", (Object) this.colorSet);
            
            json.put("background", this.background.toJson());
        } catch (Exception e) {}
        
        return json;
    }
}
