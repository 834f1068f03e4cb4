package com.calvalor.recast.data;

import a.c.c;

public final class ItemStyle {
	public String shadowColor = "";
	public String fillColor;
	public String strokeColor;

	public ItemStyle(c paramc) {
		if (paramc != null) {
			try {
				fillColor = paramc.g("fill");
			} catch (Exception localException1) {
			}

			try {
				strokeColor = paramc.g("stroke");
			} catch (Exception localException2) {
			}

			this.shadowColor = paramc.a("shadow", "");
		}
	}

	public final c toJson() {
		c localc = new c();
		try {
			localc.a("fill", (Object) this.fillColor);
			localc.a("stroke", (Object) this.strokeColor);
			localc.a("shadow", (Object) this.shadowColor);
		} catch (Exception localException) {
		}
		return localc;
	}
}
