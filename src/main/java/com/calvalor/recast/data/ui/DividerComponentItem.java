/*
 * A "divider" component whose stroke width, start and end colors and orientation are stored as
 * item values under fixed keys through the base class helpers.
 */
package com.calvalor.recast.data.ui;

import com.calvalor.recast.data.ComponentItem;

public class DividerComponentItem extends ComponentItem {

	/***********************************************************
	 * Constructor for DividerComponentItem
	 ***********************************************************/
	public DividerComponentItem() {
		type = "divider";
	}
	
	public void setStrokeWidth(int width) {
		setItemIntValue("strokeWidth", width);
	}
	public int getStrokeWidth() {
		return getItemIntValue("strokeWidth");
	}
	
	public void setStartColor(String color) {
		setItemStringValue("startColor", color);
	}
	
	public void setEndColor(String color) {
		setItemStringValue("endColor", color);
	}

	public String getStartColor() {
		return getItemStringValue("startColor");
	}
	
	public String getEndColor() {
		return getItemStringValue("endColor");
	}

	public String getOrientation() {
		return getItemStringValue("orientation");
	}
	
	public void setOrientation(String orientation) {
		setItemStringValue("orientation", orientation);
	}
	
	/**
	 * Copies any component into a divider by serializing it to JSON and loading that into a new
	 * instance, so all of its item values carry over; null input returns null.
	 */
	public static DividerComponentItem newComponent(ComponentItem comp) {
		DividerComponentItem newComp = null;

		if(comp != null) {
			newComp = new DividerComponentItem();
			newComp.setFromJSON(comp.toJSON());
		}
		
		return newComp;
	}
}
