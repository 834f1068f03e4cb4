/*
 * Holds a named, identified set of display units (speed, pressure and wind direction) and converts
 * it to and from JSON using each unit's text code. The defaults are MPH, inches and compass, with
 * an empty id and name.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public final class UnitSettings {
    
    private String id = "";
    private String name = "";
    private SpeedUnit speed = SpeedUnit.MPH;
    private PressureUnit pressure = PressureUnit.INCHES;
    private WindDirection direction = WindDirection.COMPASS;

    public final String getId() {
        return this.id;
    }
    
    /**
     * Units are read first with optString defaults, so they are set even when id or name is
     * missing. getString then throws on a missing id, the exception is swallowed, and id and name
     * keep their previous values; in that case name is never read.
     */
    public final void loadFromJson(JSONObject json) {
        if (json != null) {
            try {
                this.speed = SpeedUnit.parse(json.optString("speed", SpeedUnit.MPH.toString()));
                this.pressure = PressureUnit.parse(json.optString("pressure", PressureUnit.INCHES.toString()));
                this.direction = WindDirection.parse(json.optString("direction", WindDirection.COMPASS.toString()));
                this.id = json.getString("id");
                this.name = json.getString("name");
            } catch (Exception e) {}
        }
    }

    public final String getName() {
        return this.name;
    }

    public final SpeedUnit getSpeedUnit() {
        return this.speed;
    }

    public final PressureUnit getPressure() {
        return this.pressure;
    }

    /**
     * Writes the codes from each unit's toString, the same text loadFromJson parses, so
     * "speed":"kph" reads back as KPH.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", (Object) this.id);
            json.put("name", (Object) this.name);
            json.put("speed", (Object) this.speed.toString());
            json.put("pressure", (Object) this.pressure.toString());
            json.put("direction", (Object) this.direction.toString());
        } catch (Exception e) {}
        return json;
    }

}
