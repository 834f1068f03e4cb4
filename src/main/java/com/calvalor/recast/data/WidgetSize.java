package com.calvalor.recast.data;

import org.json.JSONObject;

public final class WidgetSize {
    
    private Number width = 0;
    
    private Number height = 0;
    
    public WidgetSize() {}
    
    public WidgetSize(Number width, Number height) {
        this.width = width;
        this.height = height;
    }
    
    /**
     * Construct from JSON.
     * @param size The size JSON object
     */
    public WidgetSize(JSONObject size) {
        try {
            this.width = size.getDouble("w");
            this.height = size.getDouble("h");
        } catch (Exception e) {}
    }
    
    // public Methods --------------------------------------------------------
    
    /**
     * Set width member.
     * @param width The width to apply
     */
    public final void setWidth(Number width) {
        this.width = width;
    }
    
    /**
     * Set height member.
     * @param height The height to apply
     */
    public final void setHeight(Number height) {
        this.height = height;
    }
    
    /**
     * Returns width member
     * @return The width
     */
    public final Float getWidth() {
        return this.width.floatValue();
    }
    
    /**
     * Returns height member
     * @return The height
     */
    public final Float getHeight() {
        return this.height.floatValue();
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("w", this.width);
            json.put("h", this.height);
        } catch (Exception e) {}
        
        return json;
    }

    public final Float getScale() {
        return this.height.floatValue();
    }
}
