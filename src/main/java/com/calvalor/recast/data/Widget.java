/*
 * Holds one widget's configuration: identity and visibility flags, resource IDs for fonts, icons
 * and colors, a background overlay, a size and layout, and a list of component items, all
 * round-tripped through JSON. loadFromJson fills the fields and rebuilds the item list, with the
 * item index derived from it, and toJson writes them back. Rendering and description methods
 * resolve these IDs through singleton registries and produce bitmaps or label maps for settings
 * screens. A cached FontSet combines the clock font with the selected color set and is dropped
 * whenever either ID changes, then rebuilt lazily on the next preview request.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvalor.recast.R;
import com.calvalor.recast.data.divider.DividerSetting;
import com.calvalor.recast.data.timeformat.TimeFormatSetting;
import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.RegistryItem;
import com.calvalor.recast.views.FullScreenWidgetRenderer;
import com.calvalor.recast.views.WidgetBitmapRenderer;

import java.util.ArrayList;
import java.util.HashMap;

public final class Widget {
	private int id = 0;
	private String name = "";
	private boolean visible = true;
	private String description = "";
	private String templateName = "";
	private String fontSetId = "c3c41ef1-4dfd-47db-8764-b9c993461319";
	private String generalFontSetId = "c3c41ef1-4dfd-47db-8764-b9c993461319";
	private String iconSetId = "f1e77185-5f05-4276-ba41-923fcd9eb20e";
	private String utilIconSetId = "fcd62b04-1c84-4b86-bda1-bd825705a54d";
	private WidgetBounds formFactor = new WidgetBounds();
	private Overlay background = new Overlay();
	private String colorSetId = "";
	/**
	 * Holds items in load order; itemsByName indexes the same objects by getType(), so two items
	 * of one type both stay in the list but only the later one is reachable by name.
	 */
	private ArrayList items = new ArrayList();
	private HashMap itemsByName = new HashMap();
	private int locationId = 0;
	private boolean active = false;
	private WidgetLayout layout = WidgetLayout.L4x2;
	/**
	 * Derived from fontSetId plus colorSetId; every setter of either ID resets or updates it so
	 * the preview never keeps a stale font or color.
	 */
	private FontSet cachedImage = null;
	/**
	 * Not serialized; it only picks the suffix of getPreviewCacheKey and backs
	 * getCacheId/setCacheId.
	 */
	private int page = 1;
	/**
	 * Non-empty values are pushed onto every item during loadItems, so the field must be set
	 * before items are loaded.
	 */
	private String shadow = null;
	private int version = 1;
	private boolean previewOnly = false;

	public Widget() {
		super();
	}

	private org.json.JSONArray itemsToJson() {
		org.json.JSONArray all = new org.json.JSONArray();
		for (int i = 0; i < items.size(); i++) {
			org.json.JSONObject j = ((ComponentItem) items.get(i)).toJson();
			all.put(j);
		}
		return all;
	}

	/**
	 * Both collections are cleared first, so a null array leaves the widget with no items. A
	 * failing entry is skipped alone and the rest still load.
	 */
	private void loadItems(org.json.JSONArray all) {
		itemsByName.clear();
		items.clear();
		if (all == null) {
			return;
		}
		for (int i = 0; i < all.length(); i++) {
			try {
				org.json.JSONObject j = all.getJSONObject(i);
				String type = j.optString("type", "");
				ComponentItem ci;
				if (type.equals("time")) {
					ci = new TimeFormatSetting();
				} else if (type.equals("divider")) {
					ci = new DividerSetting();
				} else {
					ci = new ComponentItem();
				}
				ci.loadFromJson(j);
				// Uses the widget's current shadow, so in loadFromJson the shadow key is read
				// before this method runs.
				if (shadow != null && shadow.length() > 0) {
					ci.applyShadow(shadow);
				}
				items.add(ci);
				itemsByName.put(ci.getType(), ci);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns null rather than an empty list when no clock-type item has a click map, so callers
	 * must null-check.
	 */
	public ArrayList getClockItems() {
		ArrayList clockItems = null;
		for (int i = 0; i < items.size(); i++) {
			ComponentItem cmptItem = (ComponentItem) items.get(i);
			String type = cmptItem.getType();
			if (type.equals("time") || type.equals("date") || type.equals("dateinmonth")
					|| type.equals("hour") || type.equals("minutes") || type.equals("ampm")
					|| type.equals("timeseparator")) {
				if (cmptItem.getClickMap() != null) {
					if (clockItems == null) {
						clockItems = new ArrayList();
					}
					clockItems.add(cmptItem);
				}
			}
		}
		return clockItems;
	}

	public ArrayList getItems() {
		return items;
	}

	public int getLocationId() {
		return locationId;
	}

	/**
	 * Nulls the resource IDs so that a widget used as the source of copyFrom changes none of those
	 * fields on the target; items and layout are kept.
	 */
	public void clearResources() {
		fontSetId = null;
		generalFontSetId = null;
		iconSetId = null;
		utilIconSetId = null;
		background = null;
		colorSetId = null;
		cachedImage = null;
	}

	/**
	 * Ignores cachedImage, so a widget with only a cached preview left still counts as having no
	 * resources.
	 */
	public boolean hasResources() {
		return (fontSetId != null || generalFontSetId != null || iconSetId != null
				|| utilIconSetId != null || background != null || colorSetId != null);
	}

	/**
	 * page is not written, and visible is stored as 1 or 0 to match the optInt read in
	 * loadFromJson.
	 */
	public org.json.JSONObject toJson() {
		org.json.JSONObject root = new org.json.JSONObject();
		try {
			// String values are cast to Object so the put overload is chosen
			root.put("id", id);
			root.put("name", (Object) name);
			root.put("version", version);
			root.put("visibility", visible ? 1 : 0);
			root.put("desc", (Object) description);
			root.put("templatename", (Object) templateName);
			root.put("fontset", (Object) fontSetId);
			root.put("generalfontset", (Object) generalFontSetId);
			root.put("iconset", (Object) iconSetId);
			root.put("utiliconset", (Object) utilIconSetId);
			root.put("background", background.toJson());
			root.put("formfactor", formFactor.toDetailedSizeJson());
			root.put("layout", (Object) layout.toString());
			root.put("locationid", locationId);
			root.put("colorset", (Object) colorSetId);
			root.put("componentItems", itemsToJson());
			root.put("active", active);
			root.put("shadow", (Object) shadow);
			root.put("po", previewOnly);
		} catch (Exception e) {
		}
		return root;
	}

	/**
	 * The suffix flips the page: page 1 gives 2, any other page gives 1, so id 7 on page 1 yields
	 * "widgetBmp" plus the layout text plus "_7_2".
	 */
	public String getPreviewCacheKey() {
		int pg = page == 1 ? 2 : 1;
		return "widgetBmp" + layout.toString() + "_" + id + "_" + pg;
	}

	public int getId() {
		return id;
	}

	/**
	 * Builds the combined FontSet once, only when a color set is chosen and the font set resolves;
	 * otherwise each call falls back to a fresh registry lookup of the plain font set without
	 * caching it.
	 */
	public FontSet getPreviewImage(Context context) {
		if (colorSetId != null && colorSetId.length() != 0 && cachedImage == null) {
			ColorSet cs;
			FontSet fnts;
			fnts = FontSetRegistry.getInstance(context).findFontSet(context, fontSetId);
			if (fnts != null) {
				cachedImage = new FontSet();
				cachedImage.setSourceFont(fnts.getSourceFont());
				cs = ColorSetStore.getInstance(context).findById(colorSetId);
				cachedImage.setColorSet(cs);
			}
		}
		return cachedImage == null ? FontSetRegistry.getInstance(context).findFontSet(context,
				fontSetId) : cachedImage;
	}

	public Bitmap renderPreview(Context context, int displayWidth, int displayHeight) {
		Bitmap newMap = null;
		LocationInfo loc = getLocation(context);
		// A widget with no stored location whose resolved location is not shown renders with the
		// repository default instead.
		if (locationId == 0 && !loc.isShowLocation()) {
			loc = LocationRepository.getInstance(context).getDefaultLocation();
		}
		if (!isFullScreen()) {

			// Converts the form factor from cells to preview units using per-cell resource
			// integers; a 4x2 widget with cells of 80 by 100 becomes 320 by 200.
			WidgetBounds s = new WidgetBounds();
			s.setHeight(Float.valueOf(formFactor.getHeight().floatValue()
					* context.getResources().getInteger(R.integer.previewcellheight)));
			s.setWidth(Float.valueOf(formFactor.getWidth().floatValue()
					* context.getResources().getInteger(R.integer.previewcellwidth)));

			float width;
			float height;
			// Fits the longer side to the display: for 320 by 200 and displayWidth 640, width
			// becomes 640 and height 200*640/320 = 400. Sizes are truncated to int before the
			// ratio is taken.
			if (s.getWidth().intValue() > s.getHeight().intValue()) {
				width = displayWidth;
				height = s.getHeight().intValue() * width / s.getWidth().intValue();
			} else {
				height = displayHeight;
				width = s.getWidth().intValue() * height / s.getHeight().intValue();
			}
			s.setHeight(Float.valueOf(height));
			s.setWidth(Float.valueOf(width));

			newMap = WidgetBitmapRenderer.getWidgetBitmapScaled(context, this, loc, s, false, true,
					false);
		} else {
			// Full-screen sizes use only displayWidth: landscape 1000 gives 1000 by 560, portrait
			// gives 560 by 1000; displayHeight is not consulted.
			float width = layout == WidgetLayout.FULL_LANDSCAPE ? displayWidth
					: 0.56f * (float) displayWidth;
			float height = layout == WidgetLayout.FULL_LANDSCAPE ? 0.56f * (float) displayWidth
					: displayWidth;
			newMap = FullScreenWidgetRenderer.createFullScreenBitmap(context, this, loc, (int) width,
					(int) height);
		}
		return newMap;
	}

	/**
	 * Unlike renderPreview this always fits the width first and then caps the height; a
	 * displayMaxHeight of -1 means no cap.
	 */
	public Bitmap renderScaledPreview(Context context, int displayWidth, int displayMaxHeight,
			boolean clickMapOnly) {
		Bitmap newMap = null;
		LocationInfo loc = getLocation(context);
		if (locationId == 0 && !loc.isShowLocation()) {
			loc = LocationRepository.getInstance(context).getDefaultLocation();
		}
		if (!isFullScreen()) {

			WidgetBounds s = new WidgetBounds();
			s.setHeight(Float.valueOf(formFactor.getHeight().floatValue()
					* context.getResources().getInteger(R.integer.previewcellheight)));
			s.setWidth(Float.valueOf(formFactor.getWidth().floatValue()
					* context.getResources().getInteger(R.integer.previewcellwidth)));

			float width = displayWidth;
			// With s at 320 by 200 and displayWidth 400, height becomes 250; a cap of 200 then
			// resets height to 200 and width to 200/200*320 = 320.
			float height = width / s.getWidth().intValue() * s.getHeight().intValue();
			if (displayMaxHeight != -1 && height > displayMaxHeight) {
				height = displayMaxHeight;
				width = height / s.getHeight().intValue() * s.getWidth().intValue();
			}

			s.setHeight(Float.valueOf(height));
			s.setWidth(Float.valueOf(width));

			newMap = WidgetBitmapRenderer.getWidgetBitmap(context, this, loc, s, clickMapOnly, true);
		} else {
			float width = layout == WidgetLayout.FULL_LANDSCAPE ? displayWidth
					: 0.56f * (float) displayWidth;
			float height = layout == WidgetLayout.FULL_LANDSCAPE ? 0.56f * (float) displayWidth
					: displayWidth;
			// Only this path scales the full-screen size by display density, so its bitmap is in
			// pixels while renderPreview's is not.
			width *= context.getResources().getDisplayMetrics().density;
			height *= context.getResources().getDisplayMetrics().density;
			newMap = FullScreenWidgetRenderer.createFullScreenBitmap(context, this, loc, (int) width,
					(int) height);

		}
		return newMap;
	}

	/**
	 * Looks up by item type, the same key loadItems and renameItem store under.
	 */
	public ComponentItem getItem(String itemName) {
		ComponentItem item = null;
		if (itemsByName != null) {
			item = (ComponentItem) itemsByName.get(itemName);
		}
		return item;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setColorSetId(Context context, String colorSetId) {
		// Nothing happens when the ID is unchanged. An empty or null ID drops the cache, and any
		// other ID recolors an existing cache in place; a missing cache is built later by
		// getPreviewImage.
		if (this.colorSetId == null || !this.colorSetId.equals(colorSetId)) {
			this.colorSetId = colorSetId;
			if (this.colorSetId == null || this.colorSetId.length() == 0) {
				cachedImage = null;
			} else {
				if (cachedImage != null) {
					ColorSet cs = ColorSetStore.getInstance(context).findById(this.colorSetId);
					cachedImage.setColorSet(cs);
				}
			}
		}
	}

	public void setLocation(LocationInfo loc) {
		locationId = loc.getLocId();
	}

	/**
	 * Copies only the fields that are non-null on w, so a cleared source leaves them alone. The
	 * background is assigned by reference, so both widgets then share one Overlay.
	 */
	public void copyFrom(Widget w) {
		if (w.fontSetId != null) {
			cachedImage = null;
			fontSetId = w.fontSetId;
		}
		if (w.generalFontSetId != null) {
			generalFontSetId = w.generalFontSetId;
		}
		if (w.iconSetId != null) {
			iconSetId = w.iconSetId;
		}
		if (w.utilIconSetId != null) {
			utilIconSetId = w.utilIconSetId;
		}
		if (w.background != null) {
			background = w.background;
		}
		if (w.colorSetId != null) {
			cachedImage = null;
			colorSetId = w.colorSetId;
		}
	}

	public void setBackground(Overlay overlay) {
		background = overlay;
	}

	/**
	 * Re-keys the item: its entry under the current type is removed, the type is set to the given
	 * name, and the index gets the new key.
	 */
	public void renameItem(ComponentItem itm, String oldName) {
		itemsByName.remove(itm.getType());
		itm.setType(oldName);
		itemsByName.put(oldName, itm);
	}

	/**
	 * The single try wraps every read: getInt("id") throws when the key is absent, leaving all
	 * fields after it unchanged, and a missing "active" or "po" key stops loading at that point.
	 * The index is cleared before this.
	 */
	public void loadFromJson(org.json.JSONObject source) {
		if (source == null) {
			return;
		}
		this.itemsByName.clear();
		cachedImage = null;
		try {
			id = source.getInt("id");
			name = source.optString("name");
			version = source.optInt("version", 1);
			visible = source.optInt("visibility", 1) == 1;
			description = source.optString("desc");
			templateName = source.optString("templatename");
			fontSetId = source.optString("fontset");
			generalFontSetId = source.optString("generalfontset");
			iconSetId = source.optString("iconset");
			utilIconSetId = source.optString("utiliconset");
			background.fromJson(source.optJSONObject("background"));
			formFactor.loadSize(source.optJSONObject("formfactor"));
			layout = WidgetLayout.fromString(source.optString("layout"));
			locationId = source.optInt("locationid", 0);
			// Read before loadItems because loadItems applies the shadow to each item.
			shadow = source.optString("shadow", "");
			loadItems(source.optJSONArray("componentItems"));
			colorSetId = source.optString("colorset", "");
			active = source.getBoolean("active");
			previewOnly = source.getBoolean("po");
		} catch (Exception ex) {
		}
	}

	/**
	 * The name follows the base widget only while it still equals the current template's name; if
	 * no template is found, the compared name is "", so only an empty name is replaced.
	 */
	public void applyTemplate(Context context, Widget baseWidget) {
		if (baseWidget == null) {
			return;
		}
		Widget templateUsed = TemplateManager.getInstance(context).findByName(templateName);
		String templateCurrentName = templateUsed != null ? templateUsed.name : "";
		boolean nameChanged = !templateCurrentName.equals(this.name);
		if (!nameChanged) {
			this.name = baseWidget.name;
		}

		this.templateName = baseWidget.templateName;
		this.formFactor.copyFrom(baseWidget.formFactor);
		this.background.copyFrom(baseWidget.getBackground());
		// The JSON round trip gives this widget its own item objects instead of sharing the base
		// widget's, and applies this widget's shadow to them.
		this.loadItems(baseWidget.itemsToJson());
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getName() {
		return name;
	}

	/**
	 * Builds display labels for a settings list. Keys for location, weather units, icon sets and
	 * utility icons appear only when the matching item kinds are present. The image is rendered
	 * with previewHeight as the height cap.
	 */
	public HashMap describe(Context context, int previewWidth, int previewHeight) {
		HashMap desc = new HashMap();
		desc.put("name", name);
		desc.put("id", id);
		desc.put("active", active);
		desc.put("layout", layout.toString());
		desc.put("template", TemplateManager.getInstance(context).findByName(templateName));
		LocationInfo loc = getLocation(context);

		String unknownLabel = context.getString(R.string.unknownLabel);

		// Full-screen widgets get the "all locations" label whatever their items; others name a
		// location only when they have weather or time items.
		if (isFullScreen()) {
			desc.put("location", context.getString(R.string.settingsLocationAll));
		} else {
			if (hasLocationItems()) {
				desc.put("location", String.format(context.getString(R.string.settingsLocation),
						loc.getDisplayName()));
			}
		}

		if (hasWeatherItems()) {
			UnitSettings us = loc.loadWeather(context);
			if (us != null) {
				desc.put("settings", String.format(context.getString(R.string.settingsMetrics),
						us.getName()));
			}

			IconSet iconSet = getIconSet(context);
			if (iconSet != null) {
				desc.put("iconset", String.format(context.getString(R.string.settingsIconSet),
						iconSet != null ? iconSet.getName() : unknownLabel));
			}
		}

		if (hasIconItems()) {
			UtilitySet utilIconSet = getUtilIconSet(context);
			desc.put("utiliconset",
					String.format(context.getString(R.string.settingsIconSet), utilIconSet != null ? utilIconSet.getName() : unknownLabel));
		}

		Theme th = null;
		if (context != null) {
			String themeName = background.getThemeId();
			// An empty theme ID means the default theme for the background's layout type.
			if (themeName != null && themeName.length() > 0) {
				th = ThemeRegistry.getInstance(context).findThemeById(themeName);
			} else {
				th = ThemeRegistry.getInstance(context)
										  .getDefaultTheme(background.getLayoutType());
			}
		}
		desc.put("background",
				String.format(context.getString(R.string.settingsBackground), th != null ? th
						.getName() : context.getString(R.string.noBackground)));
		ColorSet cs = getColorSet(context);
		desc.put("colorset",
				String.format(context.getString(R.string.settingsColorSet), cs != null ? cs
						.getDisplayName() : unknownLabel));

		String clockFontName = "";
		String utilFontName = "";
		FontSet fontSet = getPreviewImage(context);
		FontSet utilFontSet = getGeneralFontSet(context);
		String fntLabel = context.getString(R.string.settingsFonts);
		if (fontSet != null) {
			clockFontName = fontSet.getDisplayName();
		}
		if (utilFontSet != null) {
			utilFontName = utilFontSet.getDisplayName();
		}

		// Both font names go into one formatted label, with "" for a missing one; the unknown
		// label is used only when both sets are missing.
		if (fontSet != null || utilFontSet != null) {
			desc.put("fontset", String.format(fntLabel, clockFontName, utilFontName));
		} else {
			desc.put("fontset", unknownLabel);
		}

		Bitmap image = renderScaledPreview(context, previewWidth, previewHeight, false);
		desc.put("image", image);
		desc.put("po", previewOnly);
		return desc;
	}

	public void setIconSetId(String iconSetId) {
		this.iconSetId = iconSetId;
	}

	/**
	 * Only utility items count; each item's type is looked up in the action store, and the
	 * registry key, not the type, is compared with id.
	 */
	public boolean hasItemWithId(Context context, String id) {
		boolean result = false;
		ActionStore store = ActionStore.getInstance(context);
		for (int i = 0; i < items.size(); i++) {
			ComponentItem itm = (ComponentItem) items.get(i);
			if (itm.isUtility()) {
				RegistryItem ri = store.get(itm.getType());
				if (ri != null) {
					if (ri.getKey().equals(id)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public int getVersion() {
		return version;
	}

	public ColorSet getColorSet(Context context) {
		return ColorSetStore.getInstance(context).findById(colorSetId);
	}

	public void setUtilIconSetId(String utilIconSetId) {
		this.utilIconSetId = utilIconSetId;
	}

	/**
	 * Routed through setColorSetId so an existing cached preview is recolored.
	 */
	public void setDefaultColorSet(Context context) {
		setColorSetId(context, "37c8b591-7555-4d91-9079-2ede0c2f5ae5");
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Falls back to the "pretty" set when the default ID is not in the icon set store.
	 */
	public void resetIconSet(Context context) {
		iconSetId = "f1e77185-5f05-4276-ba41-923fcd9eb20e";
		if (IconSetStore.getInstance(context).get(iconSetId) == null) {
			iconSetId = "pretty";
		}
	}

	/**
	 * The cached preview holds this font's source font, so it must be rebuilt.
	 */
	public void setFontSetId(String fontSetId) {
		this.fontSetId = fontSetId;
		cachedImage = null;
	}

	public String getIconSetId() {
		return iconSetId;
	}

	/**
	 * Falls back to "plain" when the default utility set is not registered.
	 */
	public void resetUtilIconSet(Context context) {
		utilIconSetId = "fcd62b04-1c84-4b86-bda1-bd825705a54d";
		if (IconSetRegistry.getInstance(context).get(utilIconSetId) == null) {
			utilIconSetId = "plain";
		}
	}

	public void setGeneralFontSetId(String fontSetId) {
		this.generalFontSetId = fontSetId;
	}

	public String getUtilIconSetId() {
		return utilIconSetId;
	}

	/**
	 * Replaces any chosen theme with the default for the background's current layout type.
	 */
	public void refreshBackground(Context context) {
		background.setTheme(ThemeRegistry.getInstance(context).getDefaultTheme(
				background.getLayoutType()));
	}

	public WidgetBounds getFormFactor() {
		return formFactor;
	}

	/**
	 * True once any utility item maps to an enabled registry entry; items without an entry are
	 * ignored.
	 */
	public boolean hasSupportedItems(Context context) {
		boolean result = false;
		ActionStore store = ActionStore.getInstance(context);
		for (int i = 0; i < items.size(); i++) {
			ComponentItem itm = (ComponentItem) items.get(i);
			if (itm.isUtility()) {
				RegistryItem ri = store.get(itm.getType());
				if (ri != null) {
					if (ri.isEnabled()) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * A null context yields null instead of a registry lookup; the OrDefault variant below passes
	 * true to find.
	 */
	public UtilitySet getUtilIconSet(Context context) {
		return context == null ? null : IconSetRegistry.getInstance(context).get(utilIconSetId);
	}

	public WidgetLayout getLayout() {
		return layout;
	}

	public int getPage() {
		return page;
	}

	public UtilitySet getUtilIconSetOrDefault(Context context) {
		return IconSetRegistry.getInstance(context).find(utilIconSetId, true);
	}

	public boolean hasBatteryItem() {
		return getItem("batterylevel") != null
					   || getItem("batterylevelvalue") != null;
	}

	public IconSet getIconSet(Context context) {
		return context == null ? null : IconSetStore.getInstance(context).get(iconSetId);
	}

	public void clearCachedImage() {
		cachedImage = null;
	}

	public IconSet getIconSetOrDefault(Context context) {
		return IconSetStore.getInstance(context).find(iconSetId, true);
	}

	/**
	 * Writes the widget's layout into the overlay before returning it, so theme lookups made
	 * through it use the current layout.
	 */
	public Overlay getBackground() {
		background.setLayoutType(layout);
		return background;
	}

	public LocationInfo getLocation(Context context) {
		return LocationRepository.getInstance(context).getLocationById(locationId);
	}

	public void resetFontSet() {
		fontSetId = "c3c41ef1-4dfd-47db-8764-b9c993461319";
		cachedImage = null;
	}

	public FontSet getGeneralFontSet(Context context) {
		return FontSetRegistry.getInstance(context).findFontSet(context, generalFontSetId);
	}

	/**
	 * The dimension resources are in pixels and are converted to dp before being passed as the
	 * preview width and height cap.
	 */
	public HashMap toPreviewMap(Context context) {
		int width = (int) context.getResources().getDimension(R.dimen.settingsPreviewImageWidth);
		int height = (int) context.getResources().getDimension(R.dimen.settingsPreviewImageHeight);
		width = WidgetBitmapRenderer.pxToDp(context, width);
		height = WidgetBitmapRenderer.pxToDp(context, height);
		HashMap result = new HashMap();
		result.put("type", "widget");
		result.put("name", name);
		result.put("desc", description);
		result.put("image", renderScaledPreview(context, width, height, false));
		result.put("id", id);
		result.put("templatename", templateName);
		result.put("po", previewOnly);
		return result;
	}

	public boolean isActive() {
		return active;
	}

	public String getTemplateName() {
		return templateName;
	}

	/**
	 * Each of these scans stops at the first matching item type; an empty item list gives false.
	 */
	public boolean hasWeatherItems() {
		boolean hasWeatherItem = false;
		for (int i = 0; i < items.size(); i++) {
			ComponentItem cmptItem = (ComponentItem) items.get(i);
			String type = cmptItem.getType();
			if (type.equals("conditionsdescription") || type.equals("conditionslabel")
					|| type.equals("conditionsvalue") || type.equals("currenttemp")
					|| type.equals("dayofweekconditions") || type.equals("forecasticon")
					|| type.equals("lowtemp") || type.equals("hilowtemp") || type.equals("hitemp")
					|| type.equals("icon") || type.equals("forecast")) {
				hasWeatherItem = true;
				break;
			}
		}

		return hasWeatherItem;
	}

	/**
	 * Counts dayofweek but not ampm or timeseparator, unlike getClockItems and hasTimeOrTempItems.
	 */
	public boolean hasTimeItems() {
		boolean hasDateItem = false;
		for (int i = 0; i < items.size(); i++) {
			ComponentItem cmptItem = (ComponentItem) items.get(i);
			String type = cmptItem.getType();
			if (type.equals("time") || type.equals("hour") || type.equals("minutes")
					|| type.equals("date") || type.equals("dateinmonth") || type.equals("dayofweek")) {
				hasDateItem = true;
				break;
			}
		}

		return hasDateItem;
	}

	public boolean hasTappableItems() {
		boolean hasTappableItem = false;
		for (int i = 0; i < items.size(); i++) {
			ComponentItem cmptItem = (ComponentItem) items.get(i);
			if (cmptItem.getClickMap() != null && cmptItem.hasClickAction()) {
				hasTappableItem = true;
				break;
			}
		}

		return hasTappableItem;
	}

	public boolean hasIconItems() {
		boolean hasIcons = false;
		for (int i = 0; i < items.size(); i++) {
			ComponentItem cmptItem = (ComponentItem) items.get(i);
			if (cmptItem.isUtility() && !cmptItem.getType().equals("none")) {
				hasIcons = true;
				break;
			}
		}

		return hasIcons;
	}

	public boolean hasLocationItems() {
		return hasWeatherItems() || hasTimeItems();
	}

	/**
	 * Uses the by-type index, so it reflects the last item loaded for each type.
	 */
	public boolean hasTimeOrTempItems() {
		return getItem("currenttemp") != null || getItem("time") != null
					   || getItem("dateinmonth") != null || getItem("hour") != null
					   || getItem("timeseparator") != null || getItem("minutes") != null
					   || getItem("ampm") != null;
	}

	/**
	 * True for the first item that is none of the clock, temperature or divider types and is
	 * either not a utility or is batterylevel. A widget holding only "time" and "divider" gives
	 * false; adding "batterylevel" gives true.
	 */
	public boolean hasOtherItems() {
		boolean hasOtherItems = false;
		for (int i = 0; i < items.size(); i++) {
			ComponentItem cmptItem = (ComponentItem) items.get(i);
			if (!cmptItem.getType().equals("currenttemp") && !cmptItem.getType().equals("time")
					&& !cmptItem.getType().equals("dateinmonth") && !cmptItem.getType().equals("hour")
					&& !cmptItem.getType().equals("minutes")
					&& !cmptItem.getType().equals("timeseparator")
					&& !cmptItem.getType().equals("ampm") && !cmptItem.getType().equals("divider")
					&& (!cmptItem.isUtility() || cmptItem.getType().equals("batterylevel"))) {
				hasOtherItems = true;
				break;
			}
		}

		return hasOtherItems;
	}

	public boolean isFullScreen() {
		return layout == WidgetLayout.FULL_LANDSCAPE || layout == WidgetLayout.FULL_PORTRAIT;
	}

	public boolean isFullLandscape() {
		return layout == WidgetLayout.FULL_LANDSCAPE;
	}

	public boolean isFullPortrait() {
		return layout == WidgetLayout.FULL_PORTRAIT;
	}

	public ComponentItem getComponentItem(String itemName) {
		return getItem(itemName);
	}

	public ComponentItem getComponent(String itemName) {
		return getItem(itemName);
	}

	public ArrayList getComponentItems() {
		return items;
	}

	public ArrayList getComponents() {
		return items;
	}

	public void setId(Context context, int id) {
		setId(id);
	}

	public void setFromJSON(org.json.JSONObject source) {
		loadFromJson(source);
	}

	public org.json.JSONObject toJSON() {
		return toJson();
	}

	public boolean getVisibility() {
		return visible;
	}

	/**
	 * The cache ID and the page are one value.
	 */
	public int getCacheId() {
		return page;
	}

	public void setCacheId(int cacheId) {
		setPage(cacheId);
	}

	public String getTemplate() {
		return templateName;
	}

	/**
	 * A widget counts as valid once it has at least one item, whatever their types.
	 */
	public boolean isValid() {
		return items.size() > 0;
	}

	public void applySettings(Widget w) {
		copyFrom(w);
	}

	public Bitmap renderBitmap(Context context, int displayWidth, int displayHeight) {
		return renderPreview(context, displayWidth, displayHeight);
	}

	public Bitmap generateShareImage(Context context, int displayWidth, int displayHeight) {
		return renderPreview(context, displayWidth, displayHeight);
	}

	public FontSet getDigitFontSet(Context context) {
		return getPreviewImage(context);
	}

	public FontSet getFontSet(Context context) {
		return getPreviewImage(context);
	}

	public FontSet getTextFontSet(Context context) {
		return getGeneralFontSet(context);
	}

	public Font getFont(Context context) {
		return FontManager.getInstance(context).getFont(generalFontSetId);
	}

	public WeatherIconSet getWeatherIconSet(Context context) {
		return WeatherIconSetManager.getInstance(context).getIconSet(iconSetId);
	}

	public UtilityIconSet getUtilityIconSet(Context context) {
		return UtilityIconSetManager.getInstance(context).getIconSet(utilIconSetId);
	}

	/**
	 * Text fonts are needed exactly when hasOtherItems finds an item outside the clock and
	 * temperature set.
	 */
	public boolean usesFont() {
		return hasOtherItems();
	}

	/**
	 * The digit typeface is needed when any time or temperature item exists.
	 */
	public boolean usesTypeface() {
		return hasTimeOrTempItems();
	}

	public boolean hasWeather() {
		return hasWeatherItems();
	}

	public boolean hasTime() {
		return hasTimeItems();
	}

	public boolean hasUtility() {
		return hasIconItems();
	}

	public boolean isFullscreen() {
		return isFullScreen();
	}

	public boolean isFullscreenLandscape() {
		return isFullLandscape();
	}

	public boolean isFullscreenPortrait() {
		return isFullPortrait();
	}
}
