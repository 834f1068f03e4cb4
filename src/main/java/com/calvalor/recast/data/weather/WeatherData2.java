package com.calvalor.recast.data.weather;

import android.text.TextUtils;

/**
 * Compact value object for transmitting weather state.
 */
public final class WeatherData2 {
    public int typeId;      // The type of data
    public int level;       // Severity level
    public String label;    // The label of the data
    public String unit;     // Unit of measure
    public String source;   // Data source
    public long timestamp;  // Data timestamp
    public String description;  // Human-readable context

    /*
     * Returns a "|"-delimited string of type, level, label, unit, source and timestamp
     */
    @Override
    public String toString() {
        return TextUtils.join("|", new Object[] {
            this.typeId,
            this.level,
            this.label,
            this.unit,
            this.source,
            this.timestamp
        });
    }
}
