/*
 * Represents one icon set: AssetBase data plus a map from utility type to UtilityIcon, filled from
 * an "icons" JSON array by setFromJSON and written back by toJSON. The loading methods turn a type
 * into its icon's ref and read the SVG from assets at ICONSETS, the set id, "/" and the ref. They
 * do so only when the set's location is "assets", and otherwise return null. toHashMap builds a
 * settings preview entry by drawing three icons side by side into a bitmap.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;
import com.calvalor.recast.R;
import com.calvalor.recast.data.utilities.UtilityItem;
import com.calvalor.recast.data.utilities.UtilityItemManager;
import com.calvalor.recast.support.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilityIconSet extends AssetBase {
	public static final String DEFAULT_SET = "plain"; 
	public static final String ICONSETS = "utilsets/";
	
	private HashMap<String,UtilityIcon> mIcons = new HashMap<String,UtilityIcon>();

	/**
	 * A null type returns null without a map lookup; an unknown type also gives null.
	 */
	public UtilityIcon getIcon(String type) {
		UtilityIcon icon = null;
		
		if(type != null)
			icon = mIcons.get(type);
		
		return icon;
	}
	
	public SVG getIconSVG(Context context, String type, float scale) {
		SVG svg = null;
		
		if(context != null && type != null) {
			UtilityIcon icon = getIcon(type);
			
			if(icon != null && "assets".equals(getLoc())) {
				try {
					// Load failures are logged and leave the result null, so callers must handle a
					// missing SVG.
					svg = SvgLoader.getSVGFromAsset(context.getAssets(), ICONSETS + mId + "/" + icon.getRef(), null, scale);
				} catch(Exception e) {
					Log.e("Unable to load asset", String.valueOf(e.getMessage()));
				}
			}
		}
		
		return svg;
	}
	

    /**
     * Returns size data as a JSON object rather than a drawable SVG; any failure is silent and
     * yields null.
     */
    public JSONObject getIconSize(Context context, String type) {
        JSONObject svg = null;
        if (context != null && type != null) {
            UtilityIcon icon = getIcon(type);
            if (icon != null && "assets".equals(getLoc())) {
                try {
                    svg = SvgLoader.getSVGSizeFromAsset(context.getAssets(), ICONSETS + mId + "/" + icon.getRef());
                } catch (Exception e) {
                }

            }
        }
        return svg;

    }

	/**
	 * The fractional level and charging flag are passed to the loader, which draws that state; the
	 * preview below uses 0.7 with charging on.
	 */
	public SVG getBatteryLevelIcon(Context context, float fracLevel, boolean isCharging, float scale) {
		SVG svg = null;
		
		UtilityIcon icon = getIcon("battery");
		if(icon != null && "assets".equals(getLoc())) {
			try {
				svg = SvgLoader.getSVGBatteryFromAsset(context.getAssets(), ICONSETS + mId + "/" + icon.getRef(), fracLevel, isCharging, scale);
			} catch(Exception e) {
				Log.e("Unable to load asset", String.valueOf(e.getMessage()));
			}
		}
		
		return svg;
	}
	
	public SVG getUtilityIcon(Context context, String type, float scale){
		SVG svg = null;
		
		// Yields null when UtilityItemManager has no item for the type, even if this set has an
		// icon for it; otherwise the item's current state id selects what the loader draws.
		UtilityItem item = UtilityItemManager.getInstance(context).getUtilityItem(type);
		if(item != null) {
			UtilityIcon icon = getIcon(type);
			if(icon != null && "assets".equals(getLoc())) {
				try {
					String state = item.getState().getId();
					svg = SvgLoader.getSVGUtilityFromAsset(context.getAssets(), ICONSETS + mId + "/" + icon.getRef(), state, scale);
				} catch(Exception e) {
					Log.e("Unable to load asset", String.valueOf(e.getMessage()));
				}
			}
		}
		
		return svg;
	}
	
	/**
	 * Width-to-height aspect ratio of the picture; a null SVG gives 1.0 so the layout maths still
	 * works.
	 */
	private float svgRatio(SVG svg) {
		if(svg == null)
			return 1.0f;
		float width = svg.getPicture().getWidth();
		float height = svg.getPicture().getHeight();
		
		return (width/height);
	}
	
	public HashMap<String,Object> toHashMap(Context context) {
		HashMap<String,Object> obj = new HashMap<String,Object>();
		
		obj.put("type", "iconset");
		obj.put("name", mName);
		obj.put("desc", mDescription);
		
		// The variable height holds the preview draw-width dimension and becomes the bitmap's
		// width; width holds the draw-height dimension and becomes the bitmap's height.
		int height = (int) context.getResources().getDimension(R.dimen.settingsPreviewDrawWidth);
		int width = (int) context.getResources().getDimension(R.dimen.settingsPreviewDrawHeight);
		Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		
		// Splits the bitmap width into three equal slots, so x starts at 0; e.g. a 300 px wide
		// bitmap gives 100 px slots and x = (300 - 300) / 2 = 0.
		float scaleWidth = height / 3.0f;
		
		float x = (height - (scaleWidth * 3)) / 2.0f;
		
		SVG svg = getBatteryLevelIcon(context, 0.7f, true, -1);
		float ratio = svgRatio(svg);
		
		// Slot height follows the icon's aspect and is truncated to whole pixels before vertical
		// centring; e.g. a 100 px slot and ratio 0.5 give 200 px, so y is (bitmap height - 200) /
		// 2.
		float scaleHeight = (int) (scaleWidth/ratio);
		
		float y = (width - scaleHeight) / 2.0f;
		
		if(svg != null)
			canvas.drawPicture(svg.getPicture(), new RectF(x,y,x+scaleWidth,y + scaleHeight));
		
		x += scaleWidth;
		
		svg = getUtilityIcon(context, "wifi", -1);
		ratio = svgRatio(svg);		
		scaleHeight = (int) (scaleWidth/ratio);
		
		y = (width - scaleHeight) / 2.0f;
		
		if(svg != null)
			canvas.drawPicture(svg.getPicture(), new RectF(x,y,x+scaleWidth,y + scaleHeight));

		// The third slot starts one pixel further right than the second slot ended.
		x += scaleWidth + 1;

        // On Google TV the third slot shows the settings icon instead of bluetooth.
        if(!AppUtils.isGoogleTv(context)) {
            svg = getUtilityIcon(context, "bluetooth", -1);
        } else {
            svg = getUtilityIcon(context, "settings", -1);
        }

		ratio = svgRatio(svg);		
		scaleHeight = (int) (scaleWidth/ratio);
		
		y = (width - scaleHeight) / 2.0f;
		
		if(svg != null)
			canvas.drawPicture(svg.getPicture(), new RectF(x,y,x+scaleWidth,y + scaleHeight));
		
		obj.put("image", bitmap);
		obj.put("id", mId);
		
		return obj;
	}
	
	/**
	 * Icons are written in HashMap iteration order, not in the order they were read; a failure
	 * here leaves the base object without an "icons" array.
	 */
	public JSONObject toJSON() {
		JSONObject obj = super.toJSON();
		
		try {
			JSONArray array = new JSONArray();
			
			Iterator<Map.Entry<String,UtilityIcon>> iter = mIcons.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String,UtilityIcon> pairs = iter.next();
				
				array.put(pairs.getValue().toJSON());
			}
			obj.put("icons", array);
		} catch(Exception e) {
			
		}
		
		return obj;
	}
	
	public void setFromJSON(JSONObject obj) {
		// Clearing first keeps icons from an earlier load from surviving. Later icons with the
		// same type overwrite earlier ones. A missing "icons" key throws and is swallowed, leaving
		// base fields set but no icons.
		mIcons.clear();
		
		super.setFromJSON(obj);
		
		try {
			JSONArray array = obj.getJSONArray("icons");
			if(array != null) {
				for(int i = 0; i < array.length(); i++) {
					JSONObject iconObj = array.getJSONObject(i);
					
					UtilityIcon icon = new UtilityIcon();
					icon.setFromJSON(iconObj);
					
					mIcons.put(icon.getType(), icon);
				}
			}
		} catch(Exception e) {}
	}
}
