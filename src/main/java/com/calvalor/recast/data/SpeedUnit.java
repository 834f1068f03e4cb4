/*
 * Three speed units with their short codes, a pairwise conversion, parsing from text and a
 * localized label. toString gives the same code that parse accepts, so a unit can be stored as
 * text and read back.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.calvalor.recast.R;

/**
 * Enumerates possible speed units.
 */
public enum SpeedUnit {
    
    MPH("mph"),
    KPH("kph"),
    KNOTS("knots");
    
    private final String type;
    
    SpeedUnit(String type) {
        this.type = type;
    }
    
    /**
     * Convert a speed of one measurement to another.
     * @param value The value to convert
     * @param fromUnit Original units
     * @param toUnit Desired units
     * @return The value converted
     */
    public static float convert(float value, SpeedUnit fromUnit, SpeedUnit toUnit) {
        float convertedValue = value;
        
        // Equal units skip the switches, and each other pair gets its own factor from the nested
        // switch. For example, 10 mph gives 16.1 kph, but 16.1 kph converted back gives 9.982 mph,
        // because the two factors are rounded separately.
        if (fromUnit != toUnit) {
            switch (fromUnit) {
                case MPH:
                    switch (toUnit) {
                        case KPH:
                            convertedValue = value * 1.61F;
                            break;
                            
                        case KNOTS:
                            convertedValue = value * 0.86897F;
                            break;
                    }
                    break;
                    
                case KPH:
                    switch (toUnit) {
                        case MPH:
                            convertedValue = value * 0.62F;
                            break;
                            
                        case KNOTS:
                            convertedValue = value * 0.5399568F;
                            break;
                    }
                    break;
                    
                case KNOTS:
                    switch (toUnit) {
                        case MPH:
                            convertedValue = value * 1.1507794F;
                            break;
                        
                        case KPH:
                            // For example, 10 knots gives 18.52 kph, and through the branch above
                            // 10 knots gives about 11.51 mph.
                            convertedValue = value * 1.852F;
                            break;
                    }
                    break;
            }
        }
        
        return convertedValue;
    }
    
    public final static SpeedUnit parse(String type) {
        SpeedUnit unit;
        
        // The text is lowercased first, so "KPH" and "Knots" match. Anything else, including "mph"
        // and unknown text, gives MPH, and a null type throws NullPointerException.
        String unitLowered = type.toLowerCase();
        if (unitLowered.equals("kph")) {
            unit = KPH;
        }
        else if (unitLowered.equals("knots")) {
            unit = KNOTS;
        }
        else {
            unit = MPH;  // default
        }
        
        return unit;
    }
    
    @Override
    public final String toString() {
        return this.type;
    }
    
    /**
     * Query for a localized string representation of the unit.
     * @param context The execution context
     * @return The localized string name
     */
    public final String getLabel(Context context) {
        String label = "";
        
        // The label is picked by the code string rather than the constant, and MPH takes the final
        // branch.
        if (this.type.equals("kph")) {
            label = context.getString(R.string.speed_kph);
        }
        else if (this.type.equals("knots")) {
            label = context.getString(R.string.speed_knots);
        }
        else {
            label = context.getString(R.string.speed_mph);
        }
        
        return label;
    }

}
