package com.calvalor.recast.data;

import a.c.c;

public final class UnitSettings {
    
    private String id = "";
    private String name = "";
    private SpeedUnit speed = SpeedUnit.MPH;
    private PressureUnit pressure = PressureUnit.INCHES;
    private WindDirection direction = WindDirection.COMPASS;

    public final String getId() {
        return this.id;
    }
    
    public final void loadFromJson(c json) {
        if (json != null) {
            try {
                this.speed = SpeedUnit.parse(json.a("speed", SpeedUnit.MPH.toString()));
                this.pressure = PressureUnit.parse(json.a("pressure", PressureUnit.INCHES.toString()));
                this.direction = WindDirection.parse(json.a("direction", WindDirection.COMPASS.toString()));
                this.id = json.g("id");
                this.name = json.g("name");
            } catch (Exception e) {}
        }
    }

    public final String getName() {
        return this.name;
    }

    public final SpeedUnit getSpeed() {
        return this.speed;
    }

    public final PressureUnit getPressure() {
        return this.pressure;
    }

    public final c toJson() {
        c json = new c();
        try {
            json.a("id", (Object) this.id);
            json.a("name", (Object) this.name);
            json.a("speed", (Object) this.speed.toString());
            json.a("pressure", (Object) this.pressure.toString());
            json.a("direction", (Object) this.direction.toString());
        } catch (Exception e) {}
        return json;
    }

}
