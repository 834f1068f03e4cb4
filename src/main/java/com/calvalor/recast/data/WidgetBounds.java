/*
 * Holds a widget's position and size as Number values and moves them between two JSON shapes. One
 * shape uses separate position {x, y} and size {w, h} objects; the other is a single size object
 * with width and height keys. Values start as integer zeros, become Doubles when read from JSON,
 * and are handed out as floats or truncated ints. The same four values are served under several
 * getter names for cells, fractions and plain dimensions.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

/**
 * Encapsulates position and size.
 *
 */
public final class WidgetBounds {
    
    /**
     * Stored as Number so both the integer defaults and JSON doubles fit. Every getter converts
     * through floatValue or intValue.
     */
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
    public WidgetBounds(JSONObject position, JSONObject size) {
        if (position != null) {
            try {
                // Each pair is read inside one try. If x is present but y is missing, x is updated
                // and y keeps its old value; a missing x leaves both unchanged. Size is read the
                // same way.
                this.x = position.getDouble("x");
                this.y = position.getDouble("y");
            } catch (Exception e) {}
        }
        
        if (size != null) {
            try {
                this.width = size.getDouble("w");
                this.height = size.getDouble("h");
            } catch (Exception e) {}
        }
    }
    
    // public Methods --------------------------------------------------------
    
    public final void copyFrom(WidgetBounds bounds) {
        if (bounds != null) {
            // Copies the Number references. A null source leaves this object unchanged.
            this.width = bounds.width;
            this.height = bounds.height;
            this.x = bounds.x;
            this.y = bounds.y;
        }
    }
    
    public final void loadSize(JSONObject json) {
        if (json != null) {
            try {
                // Uses the keys width and height, unlike the w and h keys read by the JSON
                // constructor. toDetailedSizeJson writes this shape.
                this.width = json.getDouble("width");
                this.height = json.getDouble("height");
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
    public final Float getWidth() {
        // Throws NullPointerException if a null width was set through setWidth.
        return this.width.floatValue();
    }
    
    /**
     * Returns height member
     * @return The height
     */
    public final Float getHeight() {
        return this.height.floatValue();
    }

    public final Float getX() {
        return x.floatValue();
    }
    
    public final Float getY() {
        return y.floatValue();
    }

    public final JSONObject toPositionJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("x", this.x);
            json.put("y", this.y);
        } catch (Exception e) {}
        
        return json;
    }
    
    public final JSONObject toSizeJson() {
        JSONObject json = new JSONObject();
        try {
            // Uses the short keys w and h, matching what the two-object constructor reads.
            json.put("w", this.width);
            json.put("h", this.height);
        } catch (Exception e) {}
        
        return json;
    }
    
    public final JSONObject toDetailedSizeJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("width", this.width);
            json.put("height", this.height);
        } catch (Exception e) {}
        
        return json;
    }

    public final int getCols() {
        // intValue truncates, so a width of 2.7 gives 2 columns.
        return this.width.intValue();
    }

    public final int getRows() {
        return this.height.intValue();
    }

    public final float getWidthCells() {
        return this.width.floatValue();
    }

    public final float getHeightCells() {
        return this.height.floatValue();
    }

    /**
     * Returns x as a float with no scaling applied.
     */
    public final float getXFraction() {
        return this.x.floatValue();
    }

    public final float getYFraction() {
        return this.y.floatValue();
    }

    public final float getWidthFraction() {
        return this.width.floatValue();
    }

    public final float getHeightFraction() {
        return this.height.floatValue();
    }
}
