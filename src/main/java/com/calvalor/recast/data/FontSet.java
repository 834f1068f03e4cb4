package com.calvalor.recast.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SvgLoader;
import com.calvalor.recast.R;
import com.calvalor.recast.util.SVGThemification;
import com.calvalor.recast.views.RecastTimeView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontSet extends AssetBase {

	private HashMap<String, Character> mChars = new HashMap<String, Character>();
	private ColorSet mColorSet;
	public static final String FONTSETS = "fontsets/";
	private static ComponentItem drawTemplate;
	private static String desc;
	public static final String DEFAULT_SET = "metro";

	public FontSet() {
	};

	public Character getCharacter(Character.CharType chartype) {
		Character ret = null;

		if (chartype != null) {
			ret = mChars.get(chartype.toString());
		}

		return ret;
	}

	public void setColorSet(ColorSet colorset) {
		mColorSet = colorset;
	}

	public SVG getCharSVG(Context context, Character.CharType chartype, String type,
			String shadow, float shadowOpacity) {
		SVG ret = null;

		if (context == null || chartype == null) {
			return ret;
		}

		Character ichar = this.getCharacter(chartype);

		if (ichar != null) {

			if (mColorSet == null) {

				if ("assets".equals(getLoc())) {
					try {

						ret = SvgLoader.getSVGFromAsset(context.getAssets(),
								FONTSETS + mId + "/" + ichar.getRef(), shadow,
								shadowOpacity);

					} catch (Exception e) {
					}
				}

			} else {

				if ("assets".equals(getLoc())) {
					try {

						ColorSet.PaintType paint = mColorSet
								.getItem(ColorSet.ColorSetItem.TIME.toString());
						String col = null;

						if (type.equals("hour")) {
							paint = mColorSet
									.getItem(ColorSet.ColorSetItem.HOUR
											.toString());
						} else if (type.equals("minutes")) {
							paint = mColorSet
									.getItem(ColorSet.ColorSetItem.MINUTES
											.toString());
						} else if (type.equals("timeseparator")) {
							paint = mColorSet
									.getItem(ColorSet.ColorSetItem.TIMESEPARATOR
											.toString());
						} else if (type.equals("currenttemp")) {
							paint = mColorSet
									.getItem(ColorSet.ColorSetItem.CURRENT_TEMP
											.toString());
						} else if (type.equals("temp")) {
							paint = mColorSet
									.getItem(ColorSet.ColorSetItem.TEMP_UNIT
											.toString());
						} else if (type.equals("dateinmonth")) {
							paint = mColorSet
									.getItem(ColorSet.ColorSetItem.DATE_IN_MONTH
											.toString());
						}

						if (paint != null) {
							col = paint.getFillColor();
							ret = SvgLoader.getSVGFromAssetWithTheme(
									context.getAssets(), FONTSETS + mId + "/"
											+ ichar.getRef(), Color
											.parseColor(col), shadow,
									-1.0F);
						}

					} catch (Exception e) {
					}
				}

			}

		}

		return ret;
	}

	

	public ArrayList<Character> getCharacters() {
		ArrayList<Character> ret = new ArrayList<Character>();
		Iterator<Map.Entry<String, Character>> it = mChars.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, Character> pairs = it.next();
			ret.add(pairs.getValue());
		}
		return ret;
	}

	public FontSet createColorSetFontSet(Context context, File target,
			ColorSet colorset) {

		FontSet fset = new FontSet();
		fset.setFromJSON(this.toJSON());

		try {

			if ("assets".equals(getLoc())) {

				AssetManager mgr = context.getAssets();

				Iterator<Map.Entry<String, Character>> it = mChars
						.entrySet().iterator();

				ColorSet.PaintType timePaint = colorset
						.getItem(ColorSet.ColorSetItem.TIME.toString());
				ColorSet.PaintType ampmPaint = colorset
						.getItem(ColorSet.ColorSetItem.AMPM.toString());

				String timePaintC = timePaint.getFillColor();
				String ampmPaintC = ampmPaint.getFillColor();

				while (it.hasNext()) {

					Map.Entry<String, Character> pairs = it.next();
					Character ch = pairs.getValue();
					InputStream org;

					try {
						org = mgr.open(FONTSETS + mId + "/" + ch.getRef());
						String fillColor = timePaintC;
						if (ch.getType().equals("am")
								|| ch.getType().equals("pm")) {
							fillColor = ampmPaintC;
						}

						SVGThemification.ApplyThemeToSVG(org,
								new File(target, pairs.getValue().getRef()),
								"path", "fill", fillColor);

						org.close();

					} catch (Exception e) {
						Log.e("asset clone", e.getMessage());
					}

				}

			}

		} catch (Exception ex) {
			Log.e("font set create", ex.getMessage());
			fset = null;
		}

		return fset;

	}
	
	public JSONObject getCharSize(Context context, Character.CharType chartype) {
		JSONObject ret = null;

		if (context == null || chartype == null) {
			return ret;
		}

		Character ichar = this.getCharacter(chartype);

		if (ichar != null) {

			if ("assets".equals(getLoc())) {
				try {

					ret = SvgLoader.getSVGSizeFromAsset(context.getAssets(),
							FONTSETS + mId + "/" + ichar.getRef());

				} catch (Exception e) {
				}
			}

		}

		return ret;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject ret = super.toJSON();
		try {

			JSONArray chrs = new JSONArray();
			Iterator<Map.Entry<String, Character>> it = mChars.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Character> pairs = it.next();
				chrs.put(pairs.getValue().toJSON());
			}
			ret.put("chars", chrs);

		} catch (Exception ex) {

		}
		return ret;
	}

	@Override
	public void setFromJSON(JSONObject jobj) {
		mChars.clear();
		super.setFromJSON(jobj);
		try {
			JSONArray chars = jobj.getJSONArray("chars");
			if (chars != null) {
				for (int i = 0; i < chars.length(); i++) {
					JSONObject chr = chars.getJSONObject(i);
					Character iitem = new Character();
					iitem.setFromJSON(chr);
					mChars.put(iitem.getType(), iitem);
				}
			}
		} catch (Exception ex) {

		}

	}

	public HashMap<String, Object> toHashMap(Context context) {

		if (drawTemplate == null) {
			String template = "{'type':'time','position':{'x':0.01,'y':0.01},'size':{'w':0.98,'h':0.98},'opacity':1.0,'fontcolor':'#e9e9e9','itemspec':{},'units':[{'type':'ampm','align':'right','offset': 0.01,'size': {'w': 0.4,'h': 0.5},'opacity':1,'fontcolor':'#727ca8','itemspec': {'align': 'bottom'}}]}";
			drawTemplate = new ComponentItem();
			try {
				drawTemplate.setFromJSON(new JSONObject(template));
			} catch (Exception ex) {

			}
		}

		if (desc == null) {
			desc = context.getString(R.string.typefacedesc);
		}

		HashMap<String, Object> ret = new HashMap<String, Object>();

		ret.put("type", "fontset");
		ret.put("name", this.mName + " " + desc);
		ret.put("desc", mDescription);
		int wd = (int) context.getResources().getDimension(
				R.dimen.settingsPreviewDrawFontWidth);
		int ht = (int) context.getResources().getDimension(
				R.dimen.settingsPreviewDrawFontHeight);
		Bitmap dCode = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
		Canvas canvasForCode = new Canvas(dCode);

		// draw time
		RecastTimeView.drawTime(context, null, canvasForCode, this, null,
				drawTemplate, wd, ht);

		ret.put("image", dCode);
		ret.put("id", mId);

		return ret;

	}

}
