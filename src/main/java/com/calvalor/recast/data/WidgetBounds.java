package com.calvalor.recast.data;

import a.c.c;

/**
 * Encapsulates position and size.
 *
 */
public final class WidgetBounds {
    
    private Number width = 0;
    private Number height = 0;
    private Number x = 0;
    private Number y = 0;
    
    public WidgetBounds() {}
    
    public WidgetBounds (Number x, Number y, Number width, Number height) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }
    
    /**
     * Construct from JSON.
     * @param position The position JSON object
     * @param size The size JSON object
     */
    public WidgetBounds(c position, c size) {
        if (position != null) {
            try {
                this.x = position.b("x");
                this.y = position.b("y");
            } catch (Exception e) {}
        }
        
        if (size != null) {
            try {
                this.width = size.b("w");
                this.height = size.b("h");
            } catch (Exception e) {}
        }
    }
    
    // public Methods --------------------------------------------------------
    
    public final void copyFrom(WidgetBounds bounds) {
        if (bounds != null) {
            this.width = bounds.width;
            this.height = bounds.height;
            this.x = bounds.x;
            this.y = bounds.y;
        }
    }
    
    public final void loadSize(c json) {
        if (json != null) {
            try {
                this.width = json.b("width");
                this.height = json.b("height");
            } catch (Exception e) {}
        }
    }
    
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
    public final Number getWidth() {
        return this.width;
    }
    
    /**
     * Returns height member
     * @return The height
     */
    public final Number getHeight() {
        return this.height;
    }

    public final Number getX() {
        return x;
    }
    
    public final Number getY() {
        return y;
    }

    public final c toPositionJson() {
        c json = new c();
        try {
            json.a("x", this.x);
            json.a("y", this.y);
        } catch (Exception e) {}
        
        return json;
    }
    
    public final c toSizeJson() {
        c json = new c();
        try {
            json.a("w", this.width);
            json.a("h", this.height);
        } catch (Exception e) {}
        
        return json;
    }
    
    public final c toDetailedSizeJson() {
        c json = new c();
        try {
            json.a("width", this.width);
            json.a("height", this.height);
        } catch (Exception e) {}
        
        return json;
    }
}
