/*
 * Holds every stored widget in a lazily built singleton, loaded once from WidgetDatabase into an
 * ordered list and an id-keyed map that must stay in step. Adding, removing and saving write
 * through to the database, opening and closing it each time. Afterwards they send a broadcast
 * whose "id" extra is a widget id or a location id, with -1 when no location is known. The static
 * helpers reach the shared state through getInstance, so they load it on first use.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.content.Intent;

import com.calvalor.recast.database.WidgetDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class WidgetManager {

	/**
	 * Maps an Integer id to its Widget in insertion order. Lookups, saveAll and id assignment in
	 * addWidget all rely on it.
	 */
	private LinkedHashMap byId = new LinkedHashMap();

	private static WidgetManager instance = null;

	/**
	 * Full-screen widgets sit at the front in reverse order of addition, because each one is
	 * inserted at index 0.
	 */
	private ArrayList widgets = new ArrayList();

	/**
	 * Only the first call reads the database, and later calls return the same instance whatever
	 * context they pass. If full-screen widgets A then B are loaded, the list starts B, A,
	 * followed by the other widgets.
	 */
	public static synchronized WidgetManager getInstance(Context context) {
		if (instance == null) {
			instance = new WidgetManager();
			instance.widgets.clear();
			WidgetDatabase wd = WidgetDatabase.getInstance(context);
			ArrayList widgets = wd.loadWidgets();
			wd.close();
			for (int i = 0; i < widgets.size(); i++) {
				Widget w = (Widget) widgets.get(i);

				if (w.isFullScreen()) {
					instance.widgets.add(0, w);
				} else {
					instance.widgets.add(w);
				}
				instance.byId.put(new Integer(w.getId()), w);
			}
		}
		return instance;
	}

	/**
	 * Moves each non-full-screen widget tied to locationId onto the default location and persists
	 * it, which sends one WIDGET_UPDATED per widget changed.
	 */
	public static void refreshWidgetsWithLocation(Context context, int locationId) {
		ArrayList widgets = getInstance(context).widgets;
		for (int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.get(i);
			if (w != null && w.getLocationId() == locationId && !w.isFullScreen()) {
				w.setLocation(LocationRepository.getInstance(context).getDefaultLocation());
				WidgetManager.getInstance(context);
				WidgetManager.saveWidget(context, w);
			}
		}
	}

	public Widget getFullScreenWidget(WidgetLayout lay) {
		Widget w = null;
		if (lay == WidgetLayout.FULL_LANDSCAPE || lay == WidgetLayout.FULL_PORTRAIT) {
			// Full-screen widgets use fixed ids: 100001 for portrait and 100000 for landscape.
			w = getById(lay == WidgetLayout.FULL_PORTRAIT ? 100001 : 100000);
		}
		return w;
	}

	private static void broadcastUpdate(Context context, String action, int widgetId) {
		Intent intent = new Intent(action);
		intent.putExtra("id", widgetId);
		context.sendBroadcast(intent);
	}

	public Widget getById(Integer widgetId) {
		return byId.size() > 0 ? (Widget) byId.get(widgetId) : null;
	}

	public ArrayList getWidgets() {
		return widgets;
	}

	/**
	 * Does nothing when the map is empty. Otherwise the database delete and the optional broadcast
	 * still run when the id is not in the map, and locId then stays -1.
	 */
	public void removeWidget(Context context, int widgetId, boolean doUpdate) {
		int locId = -1;

		if (byId.size() > 0) {
			Integer id = new Integer(widgetId);
			Widget toRemove = (Widget) byId.get(widgetId);

			if (toRemove != null) {
				if (toRemove.getLocation(context) != null) {
					locId = toRemove.getLocation(context).getLocId();
				}
				byId.remove(id);
				widgets.remove(toRemove);
			}

			WidgetDatabase wd = WidgetDatabase.getInstance(context);
			wd.deleteWidget(widgetId);
			wd.close();
			if (doUpdate) {
				broadcastUpdate(context, "com.calvalor.recast.WIDGET_LIST_UDPATED", locId);
			}
		}
	}

	public void addWidget(Context context, Widget w) {
		if (w == null) {
			return;
		}
		int locId = -1;
		WidgetDatabase wd = WidgetDatabase.getInstance(context);
		// An unassigned id of -1 takes the current map size, so with three widgets stored the new
		// one gets id 3.
		if (w.getId() == -1) {
			w.setId(byId.size());
		}
		Integer id = new Integer(w.getId());
		Widget existingWidget = (Widget) byId.get(id);
		if (existingWidget == null) {
			wd.insertWidget(w);
			if (w.isFullScreen()) {
				widgets.add(0, w);
			} else {
				widgets.add(w);
			}
		} else {
			// A different object with the same id has its state copied into the existing widget
			// through JSON, yet the map is then pointed at w.
			if (existingWidget != w) {
				existingWidget.loadFromJson(w.toJson());
			}
			wd.updateWidget(w);
		}

		byId.put(id, w);
		wd.close();
		if (w.getLocation(context) != null) {
			locId = w.getLocation(context).getLocId();
		}
		broadcastUpdate(context, "com.calvalor.recast.WIDGET_LIST_UDPATED", locId);
	}

	public static void saveWidget(Context context, Widget w) {
		if (w != null) {
			WidgetDatabase wd = WidgetDatabase.getInstance(context);
			wd.updateWidget(w);
			wd.close();
			broadcastUpdate(context, "com.calvalor.recast.WIDGET_UPDATED", w.getId());
		}
	}

	/**
	 * Re-applies each widget's named template before writing it, sending one WIDGET_UPDATED per
	 * widget and then a single list update with -1.
	 */
	public void saveAll(Context context) {
		WidgetDatabase wd = WidgetDatabase.getInstance(context);
		TemplateManager tm = TemplateManager.getInstance(context);
		for (Map.Entry e : (Set<Map.Entry>) byId.entrySet()) {
			Widget w = (Widget) e.getValue();
			w.applyTemplate(context, tm.findByName(w.getTemplateName()));
			wd.updateWidget(w);
			broadcastUpdate(context, "com.calvalor.recast.WIDGET_UPDATED", w.getId());
		}
		broadcastUpdate(context, "com.calvalor.recast.WIDGET_LIST_UDPATED", -1);
		wd.close();
	}

	/**
	 * Stops at the first widget that is not full-screen.
	 */
	public boolean hasNonFullScreenWidgets() {
		boolean newListNeeded = false;

		for (int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.get(i);
			if (!w.isFullScreen()) {
				newListNeeded = true;
				break;
			}
		}
		return newListNeeded;
	}

	/**
	 * Changes only widgets whose background has a non-empty theme id that the background registry
	 * resolves to a non-empty ref. Such a widget takes the theme matched by that ref, or fill mode
	 * NONE if no theme matches.
	 */
	public void resolveBackgrounds(Context context) {

		ThemeRegistry themeReg = ThemeRegistry.getInstance(context);
		for (int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.get(i);
			String bgId = w.getBackground().getThemeId();

			if (bgId == null || bgId.length() <= 0) {
				continue;
			}

			BackgroundRegistry reg = BackgroundRegistry.getInstance(context);
			String bgToUse = "";
			SvgBackground svgbg = reg.findBackground(bgId);
			bgToUse = svgbg != null ? svgbg.getRef() : "";

			if (bgToUse == null || bgToUse.length() <= 0) {
				continue;
			}

			WidgetLayout lay = w.getLayout();
			Theme th = themeReg.findThemeByBackground(bgToUse);
			if (th != null) {
				w.getBackground().setTheme(th);
			} else {
				w.getBackground().setFillMode(FillMode.NONE);
			}
		}
	}

	/**
	 * Returns null for any layout that is not full-screen.
	 */
	public Widget getByLayout(WidgetLayout lay) {
		return getFullScreenWidget(lay);
	}

	public boolean hasUserWidgets() {
		return hasNonFullScreenWidgets();
	}

	/**
	 * Widgets on the removed location are moved to the default location rather than deleted.
	 */
	public static void removeLocation(Context context, int locationId) {
		refreshWidgetsWithLocation(context, locationId);
	}
}
