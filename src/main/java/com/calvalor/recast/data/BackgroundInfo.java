package com.calvalor.recast.data;

import android.content.Context;

import com.larvalabs.svgandroid.SVG;

import org.json.JSONObject;

public class BackgroundInfo {
	
	public static final float DEFAULT_RADIUS = 0.05f;
	public static final String DEFAULT_BACKGROUND_COLOR = "#000000";
	
	// Possible formats; unknown values fall back to IMAGE
	public enum BackgroundFormat {
		NONE,
		COLOR,
		IMAGE;
		/**
		 * Maps a stored ordinal back to a format; out-of-range values become IMAGE. toJSON writes
		 * ordinals, so reordering the constants changes the meaning of saved data.
		 */
		public static BackgroundFormat valueOf(int value) {
			BackgroundFormat [] bf = BackgroundFormat.values();
			return ( value < 0 || value >= bf.length ) ? IMAGE : bf[value];			
		}
	};
	
	// Possible background shapes
	public enum BackgroundShape {
		ROUND,
		SQUARE;
		/**
		 * Same ordinal mapping as BackgroundFormat; out-of-range values become ROUND.
		 */
		public static BackgroundShape valueOf(int value) {
			BackgroundShape [] bs = BackgroundShape.values(); 
			return ( value < 0 || value >= bs.length ) ? ROUND : bs[value];
		}
	};
	// Opacity of background
	private Number mOpacity = 1;
	
	// ID of a background identifies the stored image
	private String mId = "";
	
	// Background may be in the form of a hex color string, e.g "#ffffff"
	private String mColor = "";

	// Position of the background image
	private Position mPosition = new Position();

	// Shape of the background
	private BackgroundShape mShape = BackgroundShape.ROUND;
	
	// Format of the background
	private BackgroundFormat mFmt = BackgroundFormat.IMAGE;
	
	// Corner radius of the shape
	private float mShapeRadius = 0.05f;

	
	public BackgroundInfo() {
	}
	
	public String getId() {
		return mId;
	}
	
	public void setId(String id) {
		mId = id;
	}
	
	// Background color
	public String getColor() {
		return mColor;
	}
		
	public void setColor(String color) {
		mColor = color;
	}
	
	// Shape corner radius 
	public float getShapeCorner() {
		return mShapeRadius;
	}
	
	// Background opacity 0.0 - 1.0 (Number)
	public float getOpacity() {
		return mOpacity.floatValue();
	}
	
	public void setOpacity(Number opacity) {
		mOpacity = opacity;
	}
	
	// Opacity of background 0 - 255 ( int )
	public void setOpacityLiteral(int opacity) {
		// Scales 0-255 to 0.0-1.0, e.g. 128 gives about 0.502. Values outside 0-255 are not
		// clamped.
		mOpacity = new Float(opacity/255.0f); 
	}
	
	public Position getPosition() {
		return mPosition;
	}
	
	public BackgroundShape getShape() {
		return mShape;
	}
	
	public void setShape(BackgroundShape shape) {
		mShape = shape;
	}
	
	// Portrait offset for custom image when in portrait
	public double getPortraitOffset(Context context) {
		// Returns -1 when no id is set or the manager has no background with this id.
		double poffset = -1;
		if ( mId != null && mId.length() > 0 ) {
			Background bk = BackgroundManager.getInstance(context).getBackground(mId);
			if ( bk != null ) {
				poffset = bk.getPortraitOffset();
			}
		}
		return poffset;
	}
	
	public void setBackgroundFormat(BackgroundFormat fmt) {
		mFmt	= fmt;
	}
	
	public BackgroundFormat getBackgroundFormat() {
		return mFmt;
	}
	
	/** Return the SVG of the background image, or null if none */
	public SVG getBackgroundSVG(Context context, int height) {
		SVG svg = null;
		
		if ( context != null ) {
			if ( mId != null && mId.length() > 0 ) {
				Background bk = BackgroundManager.getInstance(context).getBackground(mId);
				if ( bk != null ) {
					// Apply the opacity
					svg = bk.getSVG(context, mOpacity.floatValue(), height);
				}
			}
		}
		
		return svg;	
	}
	
	/** Sets a background image from the specified background */
	public void setBackgroundImage(Background bk) {
		if ( bk == null ) {
			mId = "";
		} else {
			mId = bk.getId();
		}
	}

	/** Returns the currently set background image */
	public Background getBackgroundImage(Context context) {
		Background bk = null;
		if ( context != null ) {
			if ( mId != null && mId.length() > 0 ) {
				bk = BackgroundManager.getInstance(context).getBackground(mId);
			}
		}
		return bk;
	}
	
	public void setFromJSON(JSONObject jobj) {
		if ( jobj != null ) {
			// Fields are assigned in this order. A missing required key throws, so earlier fields
			// keep their new values and later ones keep their old ones.
			try {
				// Only id, shape and fmt have defaults; color, opacity, position and size must be
				// present.
				mId = jobj.optString("id", "");						// Background image id (may not exist)
				mColor	=  jobj.getString("color");				// Background color (note - string)
				mOpacity = jobj.getDouble("opacity");			
				mPosition = new Position(jobj.getJSONObject("position"), jobj.getJSONObject("size"));
				mShape	= BackgroundShape.valueOf( jobj.optInt("shape", BackgroundShape.ROUND.ordinal()) );
				mFmt	= BackgroundFormat.valueOf( jobj.optInt("fmt", BackgroundFormat.IMAGE.ordinal()) );

			} catch (Exception je) {
			}
		}
	}

	public JSONObject toJSON() {
		JSONObject jobj = new JSONObject();

		try {
			jobj.put("id", mId);				
			jobj.put("color", mColor);			
			// Opacity may be a Double when read from JSON or a Float when set from 0-255.
			jobj.put("opacity", mOpacity);			
			jobj.put("position", mPosition.getXYJSON());
			jobj.put("size", mPosition.getSizeJSON());
			jobj.put("shape", mShape.ordinal());
			jobj.put("fmt", mFmt.ordinal());
		} catch (Exception je) {
		}
				
		return jobj;
	}

	/**
	 * Shape radius is copied here but is not part of the JSON form.
	 */
	public void cloneBackground(final BackgroundInfo binfo) {
		if ( binfo != null ) {
			mId = binfo.mId;
			mColor = binfo.mColor;
			mOpacity = binfo.mOpacity;
			// Copies into this object's own Position rather than sharing binfo's instance.
			mPosition.clonePosition(binfo.getPosition());
			mShape = binfo.mShape;
			mShapeRadius = binfo.mShapeRadius;
			mFmt = binfo.mFmt;
		}
	}
}
