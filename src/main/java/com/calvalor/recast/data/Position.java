/*
 * Stores a rectangle's x, y, width and height as Number values and moves them to and from JSON.
 * Coordinates travel under x and y keys. Size is written under either w/h or width/height keys
 * depending on the method, and setFromWHJSON reads only the width/height form. Getters return
 * float views of whatever Number was stored.
 */
package com.calvalor.recast.data;

import org.json.JSONObject;

public class Position {
	private Number mWidth;
	private Number mHeight;
	private Number mX;
	private Number mY;
	
	public Position() {
		mWidth = 0;
		mHeight = 0;
		mX = 0;
		mY = 0;
	}
	
	public Position(Number x, Number y, Number width, Number height) {
		mWidth = width;
		mHeight = height;
		mX = x;
		mY = y;
	}
	
	/**
	 * The two objects are read separately: a null object or a missing key leaves the remaining
	 * fields at 0. An x that was read is kept even if reading y then fails.
	 */
	public Position(JSONObject position, JSONObject size) {
		mWidth = 0;
		mHeight = 0;
		mX = 0;
		mY = 0;
		if (position != null) {
			try {
				mX = position.getDouble("x");
				mY = position.getDouble("y");
			} catch (Exception e) {
			}
		}
		
		if (size != null) {
			try {
				mWidth = size.getDouble("w");
				mHeight = size.getDouble("h");
			} catch (Exception e1) {
			}
		}
	}
	
	public JSONObject getXYJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("x", mX);
			obj.put("y", mY);
		} catch (Exception e) {
		}
		return obj;
	}
	
	public JSONObject getSizeJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("w", mWidth);
			obj.put("h", mHeight);
		} catch (Exception e) {
		}
		return obj;
	}
	
	public JSONObject getWHJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("width", mWidth);
			obj.put("height", mHeight);
		} catch (Exception e) {
		}
		return obj;
	}

	
	public Float getX() {
		return mX.floatValue();
	}

	public void setX(Number x) {
		this.mX = x;
	}

	public Float getY() {
		return mY.floatValue();
	}

	public void setY(Number y) {
		this.mY = y;
	}

	public Float getWidth() {
		return mWidth.floatValue();
	}
	public Float getHeight() {
		return mHeight.floatValue();
	}
	
	public void setHeight(Number height) {
		this.mHeight = height;
	}
	
	public void setWidth(Number width) {
		this.mWidth = width;
	}

	/**
	 * Reads the width/height key form produced by getWHJSON, not the w/h form of getSizeJSON; a
	 * missing height keeps a width already read.
	 */
	public void setFromWHJSON(JSONObject obj) {
		if (obj != null) {
			try {
				mWidth = obj.getDouble("width");
				mHeight = obj.getDouble("height");
			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Copies the four Number references from another instance; a null argument leaves this one
	 * unchanged.
	 */
	public void clonePosition(Position position) {
		if (position != null) {
			mWidth = position.mWidth;
			mHeight = position.mHeight;
			mX = position.mX;
			mY = position.mY;
		}
	}
}
