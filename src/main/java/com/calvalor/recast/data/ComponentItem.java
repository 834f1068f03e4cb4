/*
 * Models one node of a widget layout tree parsed from JSON. Each node has a type, bounds, a
 * string-valued spec map read through typed getters, units keyed by type, child nodes, a click
 * map, a click action and optional columns. Loading builds each child as a time, divider or plain
 * item based on its "type" and loads it recursively. A non-empty shadow taken from the spec is
 * pushed down to descendants that have none. toJson writes the same keys back, recursing into the
 * children.
 */
package com.calvalor.recast.data;

import org.json.JSONArray;
import org.json.JSONObject;

import android.util.Log;

import com.calvalor.recast.data.ui.DividerComponentItem;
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
	/**
	 * Every value is kept as a String. The typed getters parse on read and fall back to 0 or a
	 * default when a key is missing or its text does not parse.
	 */
	protected HashMap itemSpec = new HashMap();
	/**
	 * Keyed by each unit's own type, so a later unit with the same type replaces the earlier one.
	 */
	protected HashMap units = new HashMap();
	/**
	 * Null means no "columns" key was loaded, and toJson then leaves the key out. An empty list is
	 * still written as an empty array.
	 */
	protected ArrayList columns = null;
	protected ArrayList children = new ArrayList();
	/**
	 * Null means the JSON had no "clickmap" array, and toJson then omits the key.
	 */
	private ArrayList clickMap = null;
	protected ClickAction clickAction = new ClickAction("");

	/**
	 * Any entry that fails to parse as a ColumnLayout is skipped, so the list can be shorter than
	 * the array.
	 */
	private void readColumns(JSONArray paramJSONArray) {
		if (paramJSONArray != null) {
			this.columns = new ArrayList();
			for (int i = 0;; i++) {
				if (i >= paramJSONArray.length())
					return;
				try {
					ColumnLayout layout = new ColumnLayout();
					layout.loadFromJson(paramJSONArray.getJSONObject(i));
					this.columns.add(layout);
				} catch (Exception localException) {
				}
			}
		}
		return;
	}

	/**
	 * Returns null when no columns were loaded so that toJson can leave the key out.
	 */
	private JSONArray buildColumnsJson() {
		if (this.columns != null) {
			JSONArray localJSONArray = new JSONArray();
			for (int i = 0;; i++) {
				if (i >= this.columns.size())
					return localJSONArray;
				ColumnLayout layout = (ColumnLayout) this.columns.get(i);
				localJSONArray.put(layout.toJson());
			}
		}
		return null;
	}

	/**
	 * For example, "12" gives 12. "12.5", non-numeric text or a missing key all give 0, because
	 * parseInt rejects them and the exception is swallowed.
	 */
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

	/**
	 * The spec and units are cleared first. "type", "position" and "size" are required, and a
	 * missing one jumps to the logging catch. In that case the children, click map and columns
	 * from any earlier load are kept, because they are only reset further down.
	 */
	public final void loadFromJson(JSONObject paramJSONObject) {
		if (paramJSONObject != null) {
			this.itemSpec.clear();
			this.units.clear();
			try {
				this.type = paramJSONObject.getString("type");
				this.subtype = paramJSONObject.optString("subtype", "");
				// Defaults to 1 when absent, whereas a never-loaded item keeps the field's initial
				// 0.
				this.opacity = paramJSONObject.optDouble("opacity", 1D);
				this.fontColor = paramJSONObject.optString("fontcolor", "");
				this.bounds = new WidgetBounds(
						paramJSONObject.getJSONObject("position"),
						paramJSONObject.getJSONObject("size"));
				JSONObject localJSONObject1 = paramJSONObject.optJSONObject("itemspec");
				if (localJSONObject1 != null) {
					JSONArray localJSONArray = localJSONObject1.names();
					if (localJSONArray != null) {
						for (int i = 0; i < localJSONArray.length(); i++) {
							this.itemSpec.put(localJSONArray.getString(i),
									localJSONObject1.getString(localJSONArray.getString(i)));
						}
					}
				}
				// The shadow lives inside itemspec. If there is none, shadowColor keeps its
				// earlier value instead of being cleared.
				String str = getItem("shadow");
				if (str != null)
					this.shadowColor = str;
				JSONArray localJSONArray1 = paramJSONObject.optJSONArray("units");
				if (localJSONArray1 != null) {
					for (int j = 0; j < localJSONArray1.length(); j++) {
						ComponentUnit localComponentUnit = new ComponentUnit();
						localComponentUnit.loadFromJson(localJSONArray1.getJSONObject(j));
						this.units.put(localComponentUnit.getType(), localComponentUnit);
					}
				}
				JSONArray localJSONArray2 = paramJSONObject.optJSONArray("componentItems");
				// Cleared only after the required fields have parsed, so a failed load keeps the
				// old children.
				this.children.clear();
				if (localJSONArray2 != null) {
					for (int k = 0; k < localJSONArray2.length(); k++) {
						try {
							JSONObject childJson = localJSONArray2.getJSONObject(k);
							String childType = childJson.optString("type", "");
							ComponentItem child;
							if (childType.equals("time")) {
								child = new TimeComponentItem();
							} else if (childType.equals("divider")) {
								child = new DividerComponentItem();
							} else {
								child = new ComponentItem();
							}
							child.loadFromJson(childJson);
							// Applied after the child has loaded its own shadow, so applyShadow
							// fills in only children and descendants that still have none.
							if ((this.shadowColor != null) && (this.shadowColor.length() > 0)) {
								child.applyShadow(this.shadowColor);
							}
							this.children.add(child);
						} catch (Exception localException) {
						}
					}
				}
				this.clickMap = null;
				JSONArray localJSONArray3 = paramJSONObject.optJSONArray("clickmap");
				if ((localJSONArray3 != null) && (localJSONArray3 != null)) {
					// Each entry becomes an Integer truncated toward zero. For example, 3.7
					// becomes 3 and the string "2" becomes 2. An entry that cannot be read as a
					// number is skipped.
					this.clickMap = new ArrayList();
					for (int m = 0; m < localJSONArray3.length(); m++) {
						try {
							// numeric entries are taken as-is, anything else is read as a double
							Object value = localJSONArray3.get(m);
							this.clickMap.add(Integer.valueOf(value instanceof Number ? ((Number) value).intValue()
									: (int) localJSONArray3.getDouble(m)));
						} catch (Exception localException) {
						}
					}
				}
				// An absent key passes an empty string to parse. hasClickAction and toJson then
				// depend on what isSet reports.
				this.clickAction.parse(paramJSONObject.optString("clickaction", ""));
				// Reset here so that reloading JSON without "columns" drops the columns from an
				// earlier load.
				this.columns = null;
				JSONArray localJSONArray5 = paramJSONObject.optJSONArray("columns");
				if (localJSONArray5 != null)
					readColumns(localJSONArray5);
			} catch (Exception localException) {
				Log.i("component item ", String.valueOf(localException.getMessage()));
			}
		}
	}

	public final boolean isUtility() {
		return subtype.equals("utility");
	}

	/**
	 * parseBoolean never throws, and any text other than "true" (ignoring case) gives false. The
	 * default therefore applies only to a missing key: "yes" gives false even when the default is
	 * true.
	 */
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

	/**
	 * Missing or unparsable text gives 0.0.
	 */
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

	/**
	 * Returns null for a type that has no unit.
	 */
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

	/**
	 * The spec and units follow HashMap iteration order. Units are written as an array, so their
	 * type keys come only from each unit's own JSON. If anything throws, for example when bounds
	 * is null on an item that was never loaded, the partly filled object is returned.
	 */
	public final JSONObject toJson() {
		JSONObject localJSONObject = new JSONObject();
		try {
			localJSONObject.put("type", (Object) this.type);
			localJSONObject.put("subtype", (Object) this.subtype);
			localJSONObject.put("opacity", this.opacity);
			localJSONObject.put("fontcolor", (Object) this.fontColor);
			localJSONObject.put("position", this.bounds.toPositionJson());
			localJSONObject.put("size", this.bounds.toSizeJson());
			Iterator localIterator1 = this.itemSpec.entrySet().iterator();
			JSONObject localJSONObject4 = new JSONObject ();
			while (localIterator1.hasNext()) {
				Map.Entry localEntry2 = (Map.Entry) localIterator1.next();
				localJSONObject4.put((String) localEntry2.getKey(),
						localEntry2.getValue());
			}
			localJSONObject.put("itemspec", localJSONObject4);
			Iterator localIterator2 = this.units.entrySet().iterator();
			JSONArray localJSONArray1 = new JSONArray();
			while (localIterator2.hasNext())
				localJSONArray1
						.put(((ComponentUnit) ((Map.Entry) localIterator2.next()).getValue())
								.toJson());
			localJSONObject.put("units", localJSONArray1);
			JSONArray localJSONArray2 = new JSONArray();
			for (int i = 0; i < this.children.size(); i++) {
				localJSONArray2.put(((ComponentItem) this.children.get(i)).toJson());
			}
			localJSONObject.put("componentItems", localJSONArray2);
			JSONArray localJSONArray3 = null;
			if (this.clickMap != null) {
				localJSONArray3 = new JSONArray();
				for (int j = 0; j < this.clickMap.size(); j++) {
					int k = ((Integer) this.clickMap.get(j)).intValue();
					localJSONArray3.put(Integer.valueOf(k));
				}
			}
			// "clickmap" is written only if it was present when loaded, and "clickaction" only
			// when the action reports it is set.
			if (localJSONArray3 != null)
				localJSONObject.put("clickmap", localJSONArray3);
			if (this.clickAction.isSet())
				localJSONObject.put("clickaction",
						(Object) this.clickAction.serialize());
			JSONArray localJSONArray4 = buildColumnsJson();
			if (localJSONArray4 != null)
				localJSONObject.put("columns", localJSONArray4);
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

	/**
	 * Sets this node's shadow only if it is empty, but always recurses with the given color. When
	 * called directly with "A", a child that has "B" keeps "B", while its empty children get "A"
	 * rather than "B".
	 */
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

	/**
	 * Builds a new Position from the bounds on every call, so changing the returned object does
	 * not affect this item.
	 */
	public final Position getPosition() {
		return new Position(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	/**
	 * These getters and the setFromJSON and toJSON methods below forward to the spec getters and
	 * JSON methods above. getItemBooleanValue uses false as its default.
	 */
	public final String getItemStringValue(String paramString) {
		return getItem(paramString);
	}

	public final String getString(String paramString) {
		return getItem(paramString);
	}

	public final int getItemIntValue(String paramString) {
		return getIntItem(paramString);
	}

	public final int getInt(String paramString) {
		return getIntItem(paramString);
	}

	public final double getItemDoubleValue(String paramString) {
		return getDoubleItem(paramString);
	}

	public final double getDouble(String paramString) {
		return getDoubleItem(paramString);
	}

	public final float getItemFloatValue(String paramString) {
		return getFloatItem(paramString);
	}

	public final boolean getItemBooleanValue(String paramString) {
		return getBooleanItem(paramString, false);
	}

	public final boolean getBoolean(String paramString, boolean paramBoolean) {
		return getBooleanItem(paramString, paramBoolean);
	}

	/**
	 * Stores the number as text, and getIntItem parses it back. For example, 5 is stored as "5".
	 */
	public final void setItemIntValue(String paramString, int paramInt) {
		this.itemSpec.put(paramString, String.valueOf(paramInt));
	}

	public final void setItemStringValue(String paramString1, String paramString2) {
		this.itemSpec.put(paramString1, paramString2);
	}

	public final ArrayList getComponentItems() {
		return this.children;
	}

	public final String getShadow() {
		return this.shadowColor;
	}

	public final void setFromJSON(JSONObject paramJSONObject) {
		loadFromJson(paramJSONObject);
	}

	public final JSONObject toJSON() {
		return toJson();
	}
}
