/*
 * Two pressure units, each tied to the short code that toString returns and parse reads back, with
 * a factor-based conversion and a localized label.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.R;

/**
 * Enumerates possible units for pressure.
 */
public enum PressureUnit {
    
    MBAR("mb"),
    INCHES("in");
    
    private final String type;
    
    PressureUnit(String type) {
        this.type = type;
    }
    
    public final static PressureUnit parse(String type) {
        PressureUnit unit;
        
        // The comparison ignores case, so "MB" gives MBAR. Any other text, such as "hPa", falls
        // back to INCHES, and a null type throws NullPointerException.
        if (type.toLowerCase().equals("mb")) {
            unit = MBAR;
        }
        else {
            unit = INCHES;  // default
        }
        
        return unit;
    }
    
    public static double convert(float value, PressureUnit fromUnit, PressureUnit toUnit) {
        double convertedValue = value;
        
        // Equal units return the value unchanged. Otherwise the factor depends only on fromUnit:
        // 1013.25 mb × 0.0295301 ≈ 29.92 in, and 29.92 in × 33.863754 ≈ 1013.2 mb.
        if (fromUnit != toUnit) {
            switch (fromUnit) {
                case MBAR:
                    convertedValue = value * 0.0295301F;
                    break;
                    
                case INCHES:
                    convertedValue = value * 33.863754F;
                    break;
            }
        }
        return convertedValue;
    }
    
    @Override
    public final String toString() {
        return this.type;
    }
    
    public final String getLocalizedName(Context context) {
        String label = "";
        
        // The label is picked by the code string, so every unit other than MBAR gets the inches
        // label.
        if (this.type.equals("mb")) {
            label = context.getString(R.string.pressure_mb);
        }
        else {
            label = context.getString(R.string.pressure_in);
        }
        
        return label;
    }
}
