package com.calvalor.recast.data;

import a.c.c;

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
    private ColorOption background = new ColorOption(this);
    
    public WidgetStyle() {}
    
    @Override
    public final void fromJson(c json) {
        if (json != null) {
            super.fromJson(json);
            
            try {
                this.strokeWidth = json.a("strokewidth", 0.0);
                this.shadow = json.a("shadow", "");
                
                this.fontSet = json.a("fontset", "");
                this.generalFontSet = json.a("generalfontset", "");
                this.iconSet = json.a("iconset", "");
                this.utilIconSet = json.a("utiliconset", "");
                
                this.background.fromJson(json.e("background"));
            } catch (Exception e) {}
        }
    }
    
    @Override
    public final c toJson() {
        c json = super.toJson();
        
        try {
            json.a("strokewidth", this.strokeWidth);
            json.a("shadow", (Object) this.shadow);
            
            json.a("fontset", (Object) this.fontSet);
            json.a("generalfontset", (Object) this.generalFontSet);
            json.a("iconset", (Object) this.iconSet);
            json.a("utiliconset", (Object) this.utilIconSet);
            json.a("colorset", (Object) this.colorSet);
            
            json.a("background", this.background.toJson());
        } catch (Exception e) {}
        
        return json;
    }
}
