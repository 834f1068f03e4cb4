/*
 * A font set maps character types to glyph SVG files and may also name a typeface file; it is an
 * Asset that is saved to and loaded from JSON. Glyph pictures and sizes are read from assets under
 * fontsets/<id>/, and glyphs are recoloured when a ColorSet is attached. createColorSetFontSet
 * writes recoloured copies of every glyph to a directory. Typefaces are loaded from assets or
 * external files and cached in a static map keyed by id, which release clears along with the set's
 * files. toHashMap renders a time preview bitmap from a fixed layout template.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class FontSet extends Asset {

	/**
	 * Keyed by each character's getType value. getCharacter looks up with CharType.toString, so a
	 * glyph is found only when the two strings match.
	 */
	private HashMap<String, Character> mChars = new HashMap<String, Character>();
	/**
	 * When null, glyphs load with their own colours; when set, getCharSVG recolours them.
	 */
	private ColorSet mColorSet;
	public static final String FONTSETS = "fontsets/";
	/**
	 * The preview layout and the localized name suffix are shared by all instances and built at
	 * most once per process.
	 */
	private static ComponentItem drawTemplate;
	private static String desc;
	public static final String DEFAULT_SET = "metro";
	public static final String BUILTIN_LOC = "builtin";
	public static final String BUILTIN_SET = "system";
	/**
	 * Typeface cache shared by all font sets and keyed by set id; entries stay until release
	 * removes them.
	 */
	private static HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();
	private String typeface = "";
	/**
	 * The set whose data this one copies; null means this set is its own source.
	 */
	private FontSet sourceFont;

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

	/**
	 * Returns null for a null context or type, an unknown character, a location other than assets,
	 * or any load failure. With a colour set, the fill comes from the TIME style unless type names
	 * a more specific field; for example, "hour" uses the HOUR style. A missing style gives null,
	 * and so does a null type or an unparsable colour, which throw inside the try. On this path
	 * the shadow opacity argument is replaced by -1.
	 */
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
								FONTSETS + id + "/" + ichar.getRef(), shadow,
								shadowOpacity);

					} catch (Exception e) {
					}
				}

			} else {

				if ("assets".equals(getLoc())) {
					try {

						ItemStyle paint = mColorSet
								.getItem(DisplayField.TIME.toString());
						String col = null;

						if (type.equals("hour")) {
							paint = mColorSet
									.getItem(DisplayField.HOUR
											.toString());
						} else if (type.equals("minutes")) {
							paint = mColorSet
									.getItem(DisplayField.MINUTES
											.toString());
						} else if (type.equals("timeseparator")) {
							paint = mColorSet
									.getItem(DisplayField.TIMESEPARATOR
											.toString());
						} else if (type.equals("currenttemp")) {
							paint = mColorSet
									.getItem(DisplayField.CURRENT_TEMP
											.toString());
						} else if (type.equals("temp")) {
							paint = mColorSet
									.getItem(DisplayField.TEMP_UNIT
											.toString());
						} else if (type.equals("dateinmonth")) {
							paint = mColorSet
									.getItem(DisplayField.DATE_IN_MONTH
											.toString());
						}

						if (paint != null) {
							col = paint.getFillColor();
							ret = SvgLoader.getSVGFromAssetWithTheme(
									context.getAssets(), FONTSETS + id + "/"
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

	/**
	 * The copy's data comes from this set's JSON, and glyph files are written only for asset-based
	 * sets. Each glyph is filled with the TIME colour, except types "am" and "pm", which take the
	 * AMPM colour. A glyph that fails is logged and skipped. A missing TIME or AMPM style aborts
	 * the whole copy and returns null.
	 */
	public FontSet createColorSetFontSet(Context context, File target,
			ColorSet colorset) {

		FontSet fset = new FontSet();
		fset.setFromJSON(this.toJSON());

		try {

			if ("assets".equals(getLoc())) {

				AssetManager mgr = context.getAssets();

				Iterator<Map.Entry<String, Character>> it = mChars
						.entrySet().iterator();

				ItemStyle timePaint = colorset
						.getItem(DisplayField.TIME.toString());
				ItemStyle ampmPaint = colorset
						.getItem(DisplayField.AMPM.toString());

				String timePaintC = timePaint.getFillColor();
				String ampmPaintC = ampmPaint.getFillColor();

				while (it.hasNext()) {

					Map.Entry<String, Character> pairs = it.next();
					Character ch = pairs.getValue();
					InputStream org;

					try {
						org = mgr.open(FONTSETS + id + "/" + ch.getRef());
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
						Log.e("asset clone", String.valueOf(e.getMessage()));
					}

				}

			}

		} catch (Exception ex) {
			Log.e("font set create", String.valueOf(ex.getMessage()));
			fset = null;
		}

		return fset;

	}
	
	/**
	 * Returns null for null arguments, unknown characters, non-asset sets or read errors.
	 */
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
							FONTSETS + id + "/" + ichar.getRef());

				} catch (Exception e) {
				}
			}

		}

		return ret;
	}

	/**
	 * Each character becomes one element of the "chars" array. A failure part way leaves whatever
	 * was already put.
	 */
	@Override
	public JSONObject toJson() {
		JSONObject ret = super.toJson();
		try {

			JSONArray chrs = new JSONArray();
			Iterator<Map.Entry<String, Character>> it = mChars.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Character> pairs = it.next();
				chrs.put(pairs.getValue().toJSON());
			}
			ret.put("chars", chrs);
			ret.put("typeface", typeface);

		} catch (Exception ex) {

		}
		return ret;
	}

	@Override
	public void fromJson(JSONObject jobj) {
		// Cleared first so that a reload replaces the characters instead of merging them.
		mChars.clear();
		super.fromJson(jobj);
		typeface = jobj.optString("typeface", "");
		try {
			// A missing "chars" key throws here and is swallowed, leaving the set with no
			// characters.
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

		// A template that fails to parse still leaves drawTemplate non-null, so parsing is never
		// retried.
		if (drawTemplate == null) {
			// A time component filling 98% of the canvas, with a right-aligned am/pm unit sized
			// 0.4 by 0.5 and bottom alignment.
			String template = "{'type':'time','position':{'x':0.01,'y':0.01},'size':{'w':0.98,'h':0.98},'opacity':1.0,'fontcolor':'#e9e9e9','itemspec':{},'units':[{'type':'ampm','align':'right','offset': 0.01,'size': {'w': 0.4,'h': 0.5},'opacity':1,'fontcolor':'#727ca8','itemspec': {'align': 'bottom'}}]}";
			drawTemplate = new ComponentItem();
			try {
				drawTemplate.loadFromJson(new JSONObject(template));
			} catch (Exception ex) {

			}
		}

		if (desc == null) {
			desc = context.getString(R.string.typefacedesc);
		}

		HashMap<String, Object> ret = new HashMap<String, Object>();

		ret.put("type", "fontset");
		ret.put("name", this.name + " " + desc);
		// super.desc is the inherited asset description; the plain desc above is the static
		// localized suffix appended to the name.
		ret.put("desc", super.desc);
		// The dimension values are pixel floats, truncated to int for the bitmap size.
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
		ret.put("id", id);

		return ret;

	}


	/**
	 * A built-in set has no characters, so it supports general text through Typeface.DEFAULT but
	 * not date, time or temperature glyphs.
	 */
	public static FontSet createDefault(Context context) {
		FontSet fset = new FontSet();
		fset.id = BUILTIN_SET;
		fset.name = context.getString(R.string.systemFontName);
		fset.loc = BUILTIN_LOC;
		return fset;
	}

	public boolean isBuiltIn() {
		return BUILTIN_LOC.equals(loc);
	}

	public boolean supportsDateTimeTemp() {
		return mChars.size() > 0;
	}

	/**
	 * True for the built-in set or for any set that names a typeface file.
	 */
	public boolean supportsGeneral() {
		return isBuiltIn() || typeface.length() > 0;
	}

	public boolean isEnabled() {
		return supportsDateTimeTemp();
	}

	public boolean isActive() {
		return supportsGeneral();
	}

	public String getDisplayName() {
		return name;
	}

	public FontSet getSourceFont() {
		return sourceFont != null ? sourceFont : this;
	}

	/**
	 * Passing a set overwrites this set's fields and characters with the source's JSON. Passing
	 * null only clears the link and keeps the current data.
	 */
	public void setSourceFont(FontSet font) {
		sourceFont = font;
		if (font != null) {
			fromJson(font.toJson());
		}
	}

	public String getFontSetId() {
		return getSourceFont().getId();
	}

	/**
	 * Built-in sets use the system default. Otherwise, asset sets read from the Font.FONTS folder
	 * and external sets read a file found under fontsets/<id>. Any other location, an empty
	 * typeface name or a load error gives null.
	 */
	public Typeface loadTypeface(Context context) {
		Typeface tf = null;
		if (isBuiltIn()) {
			tf = Typeface.DEFAULT;
		} else if (typeface.length() > 0) {
			try {
				if ("assets".equals(getLoc())) {
					tf = Typeface.createFromAsset(context.getAssets(), Font.FONTS + typeface);
				} else if ("external".equals(getLoc())) {
					File fontFile = findAssetFile(context, FONTSETS, id, typeface);
					if (fontFile != null) {
						tf = Typeface.createFromFile(fontFile);
					}
				}
			} catch (Exception e) {
				Log.e("font set typeface", typeface);
			}
		}
		return tf;
	}

	/**
	 * Only non-null typefaces are cached, so a failed load is attempted again on the next call.
	 */
	public Typeface getTypeface(Context context) {
		Typeface tf = mTypefaces.get(id);
		if (tf == null) {
			tf = loadTypeface(context);
			if (tf != null) {
				mTypefaces.put(id, tf);
			}
		}
		return tf;
	}

	/**
	 * External sets also lose their typeface file, and then the glyph files are removed through
	 * deleteFiles.
	 */
	public void release(Context context) {
		mTypefaces.remove(id);
		if ("external".equals(loc) && typeface.length() > 0) {
			File fontFile = findAssetFile(context, FONTSETS, id, typeface);
			if (fontFile != null) {
				fontFile.delete();
			}
		}
		deleteFiles(context, getCharacters(), FONTSETS, id);
	}

	public SVG getGlyphImage(Context context, Character.CharType glyph, String type, String shadow, float height) {
		return getCharSVG(context, glyph, type, shadow, height);
	}

	public SVG renderGlyph(Context context, Character.CharType glyph, String type, String shadow, float height) {
		return getCharSVG(context, glyph, type, shadow, height);
	}

	public SVG getGlyphPicture(Context context, Character.CharType glyph, String type, String shadow, float height) {
		return getCharSVG(context, glyph, type, shadow, height);
	}

	public JSONObject getGlyphInfo(Context context, Character.CharType glyph) {
		return getCharSize(context, glyph);
	}

	/**
	 * "ref" repeats the id, and "dltype" tags the entry with the fontsets folder.
	 */
	public HashMap toMap() {
		HashMap ret = new HashMap();
		ret.put("type", "fontset");
		ret.put("name", name);
		ret.put("desc", super.desc);
		ret.put("id", id);
		ret.put("ref", id);
		ret.put("dl", dl);
		ret.put("dltype", FONTSETS);
		ret.put("po", poFlag);
		return ret;
	}

	public HashMap<String, Object> toPreviewMap(Context context) {
		return toHashMap(context);
	}
}
