package com.calvalor.recast.data;

import a.c.a_2;
import a.c.c;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ComponentUnit {
	private String type = "";
	private WidgetSize size;
	private Number opacity = 0;
	private String fontColor = "";
	private Number offset = 0;
	private Alignment2 align = Alignment2.RIGHT;
	protected HashMap itemSpec = new HashMap();

	public final WidgetSize getSize() {
		return this.size;
	}

	public final String getItemValue(String paramString) {
		String str = (String) this.itemSpec.get(paramString);
		return str;
	}

	public final void loadFromJson(c paramc) {
		c localc;
		if (paramc != null) {
			this.itemSpec.clear();
			try {
				this.type = paramc.g("type");
				this.opacity = paramc.b("opacity");
				this.fontColor = paramc.g("fontcolor");
				this.size = new WidgetSize(paramc.e("size"));
				this.offset = paramc.a("offset", 0D);
				this.align = Alignment2.parse(paramc.a("align",Alignment2.RIGHT.toString()));
				localc = paramc.e("itemspec");
				if (localc != null) {
					a_2 localJSONArray = localc
							.b();
					for (int i = 0;; i++) {
						if (i >= localJSONArray
								.a())
							break;
						this.itemSpec.put(
								localJSONArray.d(i),
								localc.g(localJSONArray
										.d(i)));
					}
				}
			} catch (Exception localException) {
			}
		}
		return;
	}

	public final Number getOffset() {
		return offset;
	}

	public final Alignment2 getAlign() {
		return align;
	}

	public final c toJson() {
		c localc = new c();
		try {
			localc.a("type", (Object) type);
			localc.a("opacity", opacity);
			localc.a("fontcolor", (Object) fontColor);
			localc.a("size", size.toJson());
			localc.a("offset", offset);
			localc.a("align", (Object) align.toString());
			Iterator localIterator = itemSpec.entrySet().iterator();
			c localc2 = new c();
			while (localIterator.hasNext()) {
				Map.Entry localEntry = (Map.Entry) localIterator.next();
				localc2.a((String) localEntry.getKey(), localEntry.getValue());
			}
			localc.a("itemspec", localc2);
		} catch (Exception localException) {
		}
		return localc;
	}

	public final String getType() {
		return type;
	}
}
