/*
 * A background asset that adds layout type, tid, ref, portrait offset and format to the base JSON
 * fields. It can load a bundled SVG from the app's "backgrounds/" assets. getNoBackground builds a
 * placeholder with id "-1" that stands for having no background.
 */
package com.calvalor.recast.data;

import android.content.Context;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;
import com.calvalor.recast.R;

import org.json.JSONObject;

public class Background extends AssetBase {

	public static final String NO_BACKGROUND = "-1";
	public static final String BKDATA = "backgrounds/";
	public static final String SVG = "svg";
	public static final String IMG = "img";
	
	private BackgroundType mType = BackgroundType.FULL;
	private String mTid;
	/**
	 * Separate from the base class's mRef; getRef() returns this one, and both are filled from
	 * "ref".
	 */
	private String mRef;
	/**
	 * -1 when the JSON has no "portrait" value.
	 */
	private double mPortraitOffset = -1.0d;
	private String mFmt = SVG;
	
	public Background() {
	}

	public BackgroundType getType() {
		return mType;
	}

	public String getRef() {
		return mRef;
	}

	public String getTid() {
		return mTid;
	}
	
	public double getPortraitOffset() {
		return mPortraitOffset;
	}
	
	public boolean isSVG() {
		return SVG.equals(mFmt);
	}
	
	public static enum BackgroundType {
	   FULL("full"),
	   WIDGET("widget"),
	   L5x2("5x2"),
	   L5x1("5x1"),
	   L4x2("4x2"),
	   L4x1("4x1"),
	   L3x2("3x2"),
	   L2x2("2x2"),
       L1x4("1x4"),
	   L1x1("1x1");

	   private final String text;

	   BackgroundType(String text) {
	     this.text = text;
	   }

	   @Override
	   public String toString() {
	      return text;
	   }
	   
	   /**
	    * Text not matched, including "widget" itself, falls through to WIDGET; e.g. "6x6" gives
	    * WIDGET. A null argument throws NullPointerException.
	    */
	   public static BackgroundType convert(String t) {
		   return (t.equals("1x1") ? BackgroundType.L1x1 : t.equals("1x4") ? BackgroundType.L1x4 : t.equals("2x2") ? BackgroundType.L2x2 : t.equals("3x2") ? BackgroundType.L3x2 : t.equals("4x1") ? BackgroundType.L4x1 : t.equals("4x2") ? BackgroundType.L4x2 : t.equals("5x1") ? BackgroundType.L5x1 : t.equals("5x2") ? BackgroundType.L5x2  : t.equals("full") ? BackgroundType.FULL : BackgroundType.WIDGET);
	   }
	}

	public SVG getSVG(Context ctx, float scale, int height) {
		
		SVG catalogSVG = null;

		// Only assets whose location is "assets" load; "external" or "" yields null, as does any
		// loader exception.
		if (ctx != null && ASSET_LOC.equals(getLoc()))
		{
			try {
				catalogSVG = SvgLoader.getSVGFromAsset(ctx.getAssets(), BKDATA + getRef(), null, height, scale);
			} catch (Exception ex) {
			}
		}
		
		return catalogSVG;
	}

	@Override
	public void setFromJSON(JSONObject json) {
		// Base parsing runs first; even if it stops on a missing key, the fields below are still
		// read.
		super.setFromJSON(json);
		if (json != null) {
			try {
				// A missing "ref" throws here and leaves tid, type, portrait and fmt unchanged.
				mRef = json.getString("ref");
				mTid = json.optString("tid", "");
				// A missing type becomes WIDGET, not the field's FULL default.
				mType = BackgroundType.convert(json.optString("type", "widget"));
				mPortraitOffset = json.optDouble("portrait", -1.0d);
				mFmt = json.optString("fmt", SVG);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public JSONObject toJSON() {
		JSONObject obj = super.toJSON();
		try {
			obj.put("ref", mRef);
			obj.put("tid", mTid);
			obj.put("type", mType.toString());
			obj.put("portrait", mPortraitOffset);
			obj.put("fmt", mFmt);
		} catch (Exception ex) {
		}
		return obj;
	}
	
	/**
	 * Only name and id are set; ref stays null and loc stays "", so getSVG returns null for it.
	 */
	public static Background getNoBackground(Context ctx) {
		Background b = new Background();
		b.setName(ctx.getString(R.string.noBackground));
		b.setId(NO_BACKGROUND);
		return b;
	}
}
