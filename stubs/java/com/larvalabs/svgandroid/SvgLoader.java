// Small replacement for the statics of the app's customised svg-android fork that 2.0.3 lacks; the parsing is handed on to 2.0.3's SVGBuilder.
package com.larvalabs.svgandroid;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SvgLoader {

	/** shadow: the app's shadow spec "colour [dx [dy [blur]]]" (offsets as fractions of the height), or null/"" for none; height <= 0 keeps the drawing's own size. */
	public static SVG getSVGFromAsset(AssetManager assets, String path, String shadow, float height) {
		return render(assets, path, null, null, null, shadow, height, 1f);
	}

	public static SVG getSVGFromAsset(AssetManager assets, String path, String shadow, float height, float alpha) {
		return render(assets, path, null, null, null, shadow, height, alpha);
	}

	public static SVG getSVGFromAsset(AssetManager assets, String path, float height, float alpha) {
		return render(assets, path, null, null, null, null, height, alpha);
	}

	public static SVG getSVGFromFile(File file, String shadow, float height, float alpha) {
		return render(null, null, file, null, null, shadow, height, alpha);
	}

	/** Fills take the theme colour. */
	public static SVG getSVGFromAssetWithTheme(AssetManager assets, String path, int color, String shadow, float height) {
		return render(assets, path, null, null, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), shadow, height, 1f);
	}

	/** The fork's way of showing the level and the charging mark inside the drawing is unknown: the whole drawing is loaded. */
	public static SVG getSVGBatteryFromAsset(AssetManager assets, String path, float level, boolean charging, float height) {
		return render(assets, path, null, null, null, null, height, 1f);
	}

	/** The fork's way of showing a state inside the drawing is unknown: here a group whose id is the state's shows it, and the other groups with an id are hidden. */
	public static SVG getSVGUtilityFromAsset(AssetManager assets, String path, String state, float height) {
		return render(assets, path, null, state, null, null, height, 1f);
	}

	/** {"width": w, "height": h}: the drawing's own size (viewBox, else width/height). */
	public static JSONObject getSVGSizeFromAsset(AssetManager assets, String path) throws JSONException {
		Picture picture = read(assets, path, null, null).build().getPicture();
		return new JSONObject().put("width", picture.getWidth()).put("height", picture.getHeight());
	}

	private static SVGBuilder read(AssetManager assets, String path, File file, String state) {
		try {
			if (state != null && state.length() > 0) {
				String text;
				try (InputStream in = assets.open(path)) {
					text = IOUtils.toString(in, "UTF-8");
				}
				if (text.contains("<g id=\"" + state + "\""))
					text = text.replaceAll("<g id=\"(?!" + Pattern.quote(state) + "\")", "<g display=\"none\" id=\"");
				return new SVGBuilder().readFromString(text);
			}
			return file != null ? new SVGBuilder().readFromInputStream(new FileInputStream(file)) : new SVGBuilder().readFromAsset(assets, path);
		} catch (IOException e) {
			throw new SVGParseException(e);
		}
	}

	private static SVG render(AssetManager assets, String path, File file, String state, ColorFilter fill, String shadow, float height, float alpha) {
		SVG svg = read(assets, path, file, state).setFillColorFilter(fill).build();
		Picture source = svg.getPicture();
		float scale = height > 0 && source.getHeight() > 0 ? height / source.getHeight() : 1f;
		Picture shadowPicture = null;
		float dx = 0, dy = 0;
		if (shadow != null && shadow.trim().length() > 0) {
			try {
				String[] values = shadow.trim().split(" ");
				int color = Color.parseColor(values[0]);
				dx = values.length > 1 && Float.parseFloat(values[1]) <= 0.25f ? Float.parseFloat(values[1]) : 0.02f;
				dy = values.length > 2 && Float.parseFloat(values[2]) <= 0.25f ? Float.parseFloat(values[2]) : 0.02f;
				shadowPicture = read(assets, path, file, state).setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)).build().getPicture();
			} catch (IllegalArgumentException e) {
				shadowPicture = null;
			}
		}
		if (scale == 1f && alpha >= 1f && shadowPicture == null)
			return svg;
		int w = Math.round(source.getWidth() * scale);
		int h = Math.round(source.getHeight() * scale);
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(w, h);
		if (alpha < 1f)
			canvas.saveLayerAlpha(new RectF(0, 0, w, h), Math.round(Math.max(alpha, 0f) * 255), Canvas.ALL_SAVE_FLAG);
		canvas.scale(scale, scale);
		if (shadowPicture != null) {
			canvas.save();
			canvas.translate(dx * source.getHeight(), dy * source.getHeight());
			canvas.drawPicture(shadowPicture);
			canvas.restore();
		}
		canvas.drawPicture(source);
		if (alpha < 1f)
			canvas.restore();
		picture.endRecording();
		return new SVG(picture, null);
	}
}
