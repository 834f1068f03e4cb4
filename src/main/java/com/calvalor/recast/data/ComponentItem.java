package com.calvalor.recast.data;

import a.c.a_2;
import a.c.c;

import android.util.Log;

import com.calvalor.recast.data.divider.DividerComponentItem;
import com.calvalor.recast.data.time.TimeComponentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComponentItem {
	protected WidgetBounds bounds;
	protected String type = "";
	protected String subtype = "";
	protected Number opacity = 0;
	protected String fontColor = "";
	protected String shadowColor = "";
	protected HashMap itemSpec = new HashMap();
	protected HashMap units = new HashMap();
	protected ArrayList columns = null;
	protected ArrayList children = new ArrayList();
	private ArrayList clickMap = null;
	protected ClickAction clickAction = new ClickAction("");

	private void readColumns(a_2 paramJSONArray) {
		if (paramJSONArray != null) {
			this.columns = new ArrayList();
			for (int i = 0;; i++) {
				if (i >= paramJSONArray.a())
					return;
				try {
					ColumnLayout layout = new ColumnLayout();
					layout.loadFromJson(paramJSONArray.c(i));
					this.columns.add(layout);
				} catch (Exception localException) {
				}
			}
		}
		return;
	}

	private a_2 buildColumnsJson() {
		if (this.columns != null) {
			a_2 localJSONArray = new a_2();
			for (int i = 0;; i++) {
				if (i >= this.columns.size())
					return localJSONArray;
				ColumnLayout layout = (ColumnLayout) this.columns.get(i);
				localJSONArray.a(layout.toJson());
			}
		}
		return null;
	}

	public final int getIntItem(String paramString) {
		int i = 0;
		String str = (String) this.itemSpec.get(paramString);
		if (str != null) {
			try {
				i = Integer.parseInt(str);
			} catch (Exception localException) {
			}
		}
		return i;
	}

	public final void loadFromJson(c paramJSONObject) {
		if (paramJSONObject != null) {
			this.itemSpec.clear();
			this.units.clear();
			try {
				this.type = paramJSONObject.g("type");
				this.subtype = paramJSONObject.a("subtype", "");
				this.opacity = paramJSONObject.a("opacity", 1D);
				this.fontColor = paramJSONObject.a("fontcolor", "");
				this.bounds = new WidgetBounds(
						paramJSONObject.e("position"),
						paramJSONObject.e("size"));
				c localJSONObject1 = paramJSONObject.k("itemspec");
				if (localJSONObject1 != null) {
					a_2 localJSONArray = localJSONObject1.b();
					if (localJSONArray != null) {
						for (int i = 0; i < localJSONArray.a(); i++) {
							this.itemSpec.put(localJSONArray.d(i),
									localJSONObject1.g(localJSONArray.d(i)));
						}
					}
				}
				String str = getItem("shadow");
				if (str != null)
					this.shadowColor = str;
				a_2 localJSONArray1 = paramJSONObject.j("units");
				if (localJSONArray1 != null) {
					for (int j = 0; j < localJSONArray1.a(); j++) {
						ComponentUnit localComponentUnit = new ComponentUnit();
						localComponentUnit.loadFromJson(localJSONArray1.c(j));
						this.units.put(localComponentUnit.getType(), localComponentUnit);
					}
				}
				a_2 localJSONArray2 = paramJSONObject.j("componentItems");
				this.children.clear();
				if (localJSONArray2 != null) {
					for (int k = 0; k < localJSONArray2.a(); k++) {
						try {
							c childJson = localJSONArray2.c(k);
							String childType = childJson.a("type", "");
							ComponentItem child;
							if (childType.equals("time")) {
								child = new TimeComponentItem();
							} else if (childType.equals("divider")) {
								child = new DividerComponentItem();
							} else {
								child = new ComponentItem();
							}
							child.loadFromJson(childJson);
							if ((this.shadowColor != null) && (this.shadowColor.length() > 0)) {
								child.applyShadow(this.shadowColor);
							}
							this.children.add(child);
						} catch (Exception localException) {
						}
					}
				}
				this.clickMap = null;
				a_2 localJSONArray3 = paramJSONObject.j("clickmap");
				if ((localJSONArray3 != null) && (localJSONArray3 != null)) {
					this.clickMap = new ArrayList();
					for (int m = 0; m < localJSONArray3.a(); m++) {
						try {
							// numeric entries are taken as-is, anything else is read as a double
							Object value = localJSONArray3.a(m);
							this.clickMap.add(Integer.valueOf(value instanceof Number ? ((Number) value).intValue()
									: (int) localJSONArray3.b(m)));
						} catch (Exception localException) {
						}
					}
				}
				this.clickAction.parse(paramJSONObject.a("clickaction", ""));
				this.columns = null;
				a_2 localJSONArray5 = paramJSONObject.j("columns");
				if (localJSONArray5 != null)
					readColumns(localJSONArray5);
			} catch (Exception localException) {
				Log.i("component item ", localException.getMessage());
			}
		}
	}

	public final boolean isUtility() {
		return subtype.equals("utility");
	}

	public final boolean getBooleanItem(String paramString, boolean paramBoolean) {
		boolean bool = paramBoolean;
		String str = (String) this.itemSpec.get(paramString);
		if (str == null) {
		} else {
			try {
				bool = Boolean.parseBoolean(str);
			} catch (Exception localException) {
			}
		}
		return bool;
	}

	public final double getDoubleItem(String paramString) {
		double d = 0D;
		String str = (String) this.itemSpec.get(paramString);
		if (str != null)
			try {
				d = Double.parseDouble(str);
			} catch (Exception localException) {
			}
		return d;
	}

	public final void putBooleanItem(String paramString, boolean paramBoolean) {
		this.itemSpec.put(paramString, String.valueOf(paramBoolean));
	}

	public final boolean hasClickAction() {
		return this.clickAction.isSet();
	}

	public final float getFloatItem(String paramString) {
		float f = 0F;
		String str = (String) this.itemSpec.get(paramString);
		if (str != null) {
			try {
				f = Float.parseFloat(str);
			} catch (Exception localException) {
			}
		}
		return f;
	}

	public final boolean isDivider() {
		return this.type.equals("divider");
	}

	public final String getItem(String paramString) {
		return (String) this.itemSpec.get(paramString);
	}

	public final ArrayList getChildren() {
		return this.children;
	}

	public final ComponentUnit getUnit(String paramString) {
		ComponentUnit localComponentUnit = null;
		if (this.units != null) {
			localComponentUnit = (ComponentUnit) this.units.get(paramString);
		}
		return localComponentUnit;
	}

	public final String getShadowColor() {
		return this.shadowColor;
	}

	public final c toJson() {
		c localJSONObject = new c();
		try {
			localJSONObject.a("type", (Object) this.type);
			localJSONObject.a("subtype", (Object) this.subtype);
			localJSONObject.a("opacity", this.opacity);
			localJSONObject.a("fontcolor", (Object) this.fontColor);
			localJSONObject.a("position", this.bounds.toPositionJson());
			localJSONObject.a("size", this.bounds.toSizeJson());
			Iterator localIterator1 = this.itemSpec.entrySet().iterator();
			c localJSONObject4 = new c ();
			while (localIterator1.hasNext()) {
				Map.Entry localEntry2 = (Map.Entry) localIterator1.next();
				localJSONObject4.a((String) localEntry2.getKey(),
						localEntry2.getValue());
			}
			localJSONObject.a("itemspec", localJSONObject4);
			Iterator localIterator2 = this.units.entrySet().iterator();
			a_2 localJSONArray1 = new a_2();
			while (localIterator2.hasNext())
				localJSONArray1
						.a(((ComponentUnit) ((Map.Entry) localIterator2.next()).getValue())
								.toJson());
			localJSONObject.a("units", localJSONArray1);
			a_2 localJSONArray2 = new a_2();
			for (int i = 0; i < this.children.size(); i++) {
				localJSONArray2.a(((ComponentItem) this.children.get(i)).toJson());
			}
			localJSONObject.a("componentItems", localJSONArray2);
			a_2 localJSONArray3 = null;
			if (this.clickMap != null) {
				localJSONArray3 = new a_2();
				for (int j = 0; j < this.clickMap.size(); j++) {
					int k = ((Integer) this.clickMap.get(j)).intValue();
					localJSONArray3.a(Integer.valueOf(k));
				}
			}
			if (localJSONArray3 != null)
				localJSONObject.a("clickmap", localJSONArray3);
			if (this.clickAction.isSet())
				localJSONObject.a("clickaction",
						(Object) this.clickAction.serialize());
			a_2 localJSONArray4 = buildColumnsJson();
			if (localJSONArray4 != null)
				localJSONObject.a("columns", localJSONArray4);
			return localJSONObject;
		} catch (Exception localException) {
		}
		return localJSONObject;
	}

	public final void setType(String paramString) {
		this.type = paramString;
	}

	public final String getType() {
		return this.type;
	}

	public final void applyShadow(String paramString) {
		if ((this.shadowColor == null) || (this.shadowColor.length() == 0)) {
			this.shadowColor = paramString;
		}
		for (int i = 0;; i++) {
			if (i >= this.children.size()) {
				return;
			}
			((ComponentItem) this.children.get(i)).applyShadow(paramString);
		}
	}
	
	public final String getFontColor() {
		return fontColor;
	}

	public final WidgetBounds getBounds() {
		return bounds;
	}

	public final ArrayList getClickMap() {
		return clickMap;
	}

	public final ClickAction getClickAction() {
		return clickAction;
	}

	public final ArrayList getColumns() {
		return columns;
	}
}
