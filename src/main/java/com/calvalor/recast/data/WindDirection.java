/*
 * Two ways of showing wind direction, each stored as the lowercase label that toString returns and
 * parse reads.
 */
package com.calvalor.recast.data;

public enum WindDirection {
    
    COMPASS("compass"),
    BEARING("bearing");
    
    private final String label;
    
    WindDirection(String label) {
        this.label = label;
    }
    
    public final static WindDirection parse(String type) {
        WindDirection unit = null;
        
        // Case is ignored, and only "bearing" gives BEARING. Any other text gives COMPASS, while a
        // null type throws NullPointerException.
        if (type.toLowerCase().equals("bearing")) {
            unit = BEARING;
        }
        else {
            unit = COMPASS;
        }
        
        return unit;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
