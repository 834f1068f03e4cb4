/*
 * Holds a width and height as Number values, converts them to and from JSON, and exposes them as
 * truncated integers.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public class Size {
	private Number mWidth;
	private Number mHeight;
	
	public Size() {
		mWidth = 0;
		mHeight = 0;
	}
	
	public Size(Number width, Number height) {
		mWidth = width;
		mHeight = height;
	}
	
	/**
	 * A null object or a missing key makes the read throw, which the catch absorbs, leaving 0 in
	 * any unset field. These w/h keys differ from the width/height keys that setFromJSON reads.
	 */
	public Size(JSONObject size) {
		mWidth = 0;
		mHeight = 0;
		try {
			mWidth = size.getDouble("w");
			mHeight = size.getDouble("h");
		} catch (Exception e1) {
		}

	}
	
	public JSONObject getJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("w", mWidth);
			obj.put("h", mHeight);
		} catch (Exception e) {
		}
		return obj;
	}
	
	/**
	 * intValue truncates toward zero, so a stored 12.7 reads back as 12.
	 */
	public Integer getWidth() {
		return mWidth.intValue();
	}
	public Integer getHeight() {
		return mHeight.intValue();
	}
	public void setHeight(Number height) {
		this.mHeight = height;
	}
	
	public void setWidth(Number width) {
		this.mWidth = width;
	}

	/**
	 * Uses getInt on the width/height keys, so the values are stored as integers here.
	 */
	public void setFromJSON(JSONObject obj) {
		if (obj != null) {
			try {
				mWidth = obj.getInt("width");
				mHeight = obj.getInt("height");
			} catch (Exception e1) {
			}
		}
	}
	
	public void cloneSize(Size size) {
		if (size != null) {
			mWidth = size.mWidth;
			mHeight = size.mHeight;
		}
	}

}
