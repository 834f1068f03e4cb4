/*
 * Turns each placed home-screen widget into a rendered bitmap inside a RemoteViews layout, and
 * wires its grid of click cells to item-specific broadcasts or to RecastActivity. Most refresh
 * paths end in refreshWidget. Widgets with supported items are rendered right away through
 * WidgetBitmapRenderer and drawWidget. Time, icon or weather widgets are handed to UpdateQueue
 * instead. The static helpers gather ids from the nine size-specific provider components and
 * filter them by item kind before refreshing. Taps carrying UTIL_CONTROL come back through
 * onReceive, which runs the item's registry action and redraws. The lifecycle callbacks start or
 * stop the update service and cancel the time-tick alarm once no non-full-screen widget remains.
 */
package com.calvalor.recast.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.calvalor.recast.R;
import com.calvalor.recast.RecastActivity;
import com.calvalor.recast.RecastApp;
import com.calvalor.recast.database.DatabaseLoader;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeedbackPlayer;
import com.calvalor.recast.support.Prefs;
import com.calvalor.recast.task.WeatherService;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.RegistryItem;
import com.calvalor.recast.receivers.TimeTickAlarmReceiver;
import com.calvalor.recast.views.WidgetBitmapRenderer;

import java.io.File;
import java.util.ArrayList;

/**
 * Its static methods act on widgets of every provider component listed in getAllWidgetIds, not
 * only on the component this class is registered as, and they share per-widget state through the
 * WidgetManager singleton.
 */
public class RecastWidgetProvider extends AppWidgetProvider {

	/**
	 * Action of the broadcasts built by buildControlIntent; onReceive handles only this action
	 * itself and forwards every other intent to AppWidgetProvider.
	 */
	private static final String UTIL_CONTROL = "com.calvalor.recast.UTIL_CONTROL";
	/**
	 * Click cell views indexed as row * cols + col; the largest grid drawWidget uses is 15 columns
	 * by 5 rows (L5x2), which is exactly these 75 entries, so any click-map index or computed cell
	 * must stay below 75 or the lookup throws.
	 */
	private static int[] clickWidgetIds = {
			R.id.clickWidget1, R.id.clickWidget2, R.id.clickWidget3, R.id.clickWidget4, R.id.clickWidget5,
			R.id.clickWidget6, R.id.clickWidget7, R.id.clickWidget8, R.id.clickWidget9, R.id.clickWidget10,
			R.id.clickWidget11, R.id.clickWidget12, R.id.clickWidget13, R.id.clickWidget14, R.id.clickWidget15,
			R.id.clickWidget16, R.id.clickWidget17, R.id.clickWidget18, R.id.clickWidget19, R.id.clickWidget20,
			R.id.clickWidget21, R.id.clickWidget22, R.id.clickWidget23, R.id.clickWidget24, R.id.clickWidget25,
			R.id.clickWidget26, R.id.clickWidget27, R.id.clickWidget28, R.id.clickWidget29, R.id.clickWidget30,
			R.id.clickWidget31, R.id.clickWidget32, R.id.clickWidget33, R.id.clickWidget34, R.id.clickWidget35,
			R.id.clickWidget36, R.id.clickWidget37, R.id.clickWidget38, R.id.clickWidget39, R.id.clickWidget40,
			R.id.clickWidget41, R.id.clickWidget42, R.id.clickWidget43, R.id.clickWidget44, R.id.clickWidget45,
			R.id.clickWidget46, R.id.clickWidget47, R.id.clickWidget48, R.id.clickWidget49, R.id.clickWidget50,
			R.id.clickWidget51, R.id.clickWidget52, R.id.clickWidget53, R.id.clickWidget54, R.id.clickWidget55,
			R.id.clickWidget56, R.id.clickWidget57, R.id.clickWidget58, R.id.clickWidget59, R.id.clickWidget60,
			R.id.clickWidget61, R.id.clickWidget62, R.id.clickWidget63, R.id.clickWidget64, R.id.clickWidget65,
			R.id.clickWidget66, R.id.clickWidget67, R.id.clickWidget68, R.id.clickWidget69, R.id.clickWidget70,
			R.id.clickWidget71, R.id.clickWidget72, R.id.clickWidget73, R.id.clickWidget74, R.id.clickWidget75};
	
	static String defaultText = "";
	static int pendingWidgetCount;
	
	/**
	 * The item type goes into the URI fragment, which onReceive reads back with
	 * getEncodedFragment, and the widget id is appended as a path segment. Because PendingIntent
	 * identity compares the intent data but not the extras, each item and widget gets its own
	 * PendingIntent even though every request code is 0.
	 */
	private static PendingIntent buildControlIntent(Context context, String type, int widgetId)
	{
		Intent intent = new Intent();
		intent.setAction(UTIL_CONTROL);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Uri data = Uri.withAppendedPath(Uri.parse("util_widget://widget/id/#" + type), 
				String.valueOf(widgetId));
		intent.setData(data);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		return pendingIntent;
	}

	/**
	 * Refreshes every placed widget with checkLocationChange true, so weather-only widgets are
	 * also queued.
	 */
	public static void updateAllWidgets(Context context, AppWidgetManager appWidgetManager) {  
		// get the appwidget IDs for each widget type
		int [] allWidgetIds = getAllWidgetIds(context);			
        for (int i = 0; i < allWidgetIds.length; i++)
        	refreshWidget(context, appWidgetManager, allWidgetIds[i], true);
	}

	/**
	 * Draws the image already saved at imagePath, with the progress area hidden.
	 */
	public static void updateWidgetWithText(Context context,
			AppWidgetManager appWidgetManager, int widgetId, String imagePath) {
		drawWidget(context, appWidgetManager, widgetId, imagePath, false);
	}

	/**
	 * Chooses a layout and its click grid from the widget's WidgetLayout, then attaches item,
	 * utility and default click intents, sets the image, and pushes the result to the host. The
	 * rows and cols chosen here must match the click cells of the chosen layout, because every
	 * cell index is computed as row * cols + col.
	 */
	private static void drawWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, String imagePath, boolean toggleProgressArea) {

		// if there is no associated Widget - leave (Might be left over)
		WidgetManager wManager = WidgetManager.getInstance(context);
		// An id with no Widget record gets the dead-widget layout, so the host shows something
		// instead of stale content.
		Widget widget = wManager.getById(Integer.valueOf(appWidgetId));
		if(widget == null) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.general_dead_widget_layout);
			appWidgetManager.updateAppWidget(appWidgetId, views);
			return;
		}
		
		//full screen widgets are not drawn here
		if(widget.isFullScreen())
			return;
		
		// Construct the RemoteViews object.  It takes the package name (in our case, it's our
		// package, but it needs this because on the other side it's the widget host inflating
		// the layout from our package).  Also specify the layout to display.
		int resourceId = R.layout.general_widget_layout;
		boolean hasUtilityDrawables = widget.hasIconItems();
		boolean hasHitItems = widget.hasTappableItems();
		// These defaults hold for the plain layout and for any grid layout that overrides only one
		// dimension. For example, L2x2 ends up with 4 columns and 5 rows, and the fallback 4x2
		// layout ends up with 8 columns and 5 rows.
		int rows = 5;
		int cols = 8;
		// A grid layout is used only when there are icon or tappable items; otherwise the plain
		// layout with a single whole-widget click target stays selected.
		if(hasUtilityDrawables || hasHitItems)
		{
			WidgetLayout layout = widget.getLayout();
			if(layout == WidgetLayout.L1x1) {
				cols = 2;
			    rows = 2;
				resourceId = R.layout.general_widget_layout1x1;
			}
			else if(layout == WidgetLayout.L1x4) {
				cols = 2;
				rows = 8;
				resourceId = R.layout.general_widget_layout1x4;
			}
			else if(layout == WidgetLayout.L2x2) {
				cols = 4;
				resourceId = R.layout.general_widget_layout2x2;
			}
			else if(layout == WidgetLayout.L3x2) {
				cols = 6;
				resourceId = R.layout.general_widget_layout3x2;
			}
			else if(layout == WidgetLayout.L4x1) {
				cols = 8;
				rows = 2;
				resourceId = R.layout.general_widget_layout4x1;
			}
			else if(layout == WidgetLayout.L4x4) {
				cols = 8;
				rows = 8;
				resourceId = R.layout.general_widget_layout4x4;
			}
			else if(layout == WidgetLayout.L5x1) {
				cols = 15;
				rows = 2;
				resourceId = R.layout.general_widget_layout5x1;
			}
			else if(layout == WidgetLayout.L5x2) {
				cols = 15;
				resourceId = R.layout.general_widget_layout5x2;
			}
			else {
				resourceId = R.layout.general_widget_layout4x2;
			}
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), resourceId);
		
		// Collects the indexes of cells that already received an item or utility intent, so that
		// setDefaultClickIntents leaves them untouched.
		ArrayList<Integer> clickedViewList = new ArrayList<Integer>();
		
		// Map utility items onto the click grid
		if(hasUtilityDrawables)
			setGridClickIntents(context, views, widget, appWidgetId, rows, cols, clickedViewList);
			
		// Add 'tappable' items
		if(hasHitItems)
			setItemClickIntents(context, views, widget, appWidgetId, clickedViewList);
		
		// Connect a clickListener for the 'whole enchilada'
		if((!hasUtilityDrawables || !hasHitItems) || widget.hasWeatherItems()) {
        	// This branch runs unless the widget has both kinds of items and no weather items. For
        	// example, icon items without tappable items still get default intents. Grid layouts
        	// fill the remaining cells one by one, while the plain layout has a single clickable
        	// root.
        	if(resourceId != R.layout.general_widget_layout)
        		setDefaultClickIntents(context, views, appWidgetId, clickedViewList, rows, cols);
        	else {
	   			Intent intentx = new Intent(context, RecastActivity.class);
	   			intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
       					| Intent.FLAG_ACTIVITY_CLEAR_TOP
       					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	   			intentx.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	   			// Using the widget id as the request code keeps each widget's activity
	   			// PendingIntent separate, since the EXTRA_APPWIDGET_ID extra alone does not
	   			// distinguish them.
	   			PendingIntent pendingx = PendingIntent.getActivity(context, appWidgetId, intentx, 0);
				views.setOnClickPendingIntent(R.id.WidgetLayout, pendingx);
        	}
		}
		
		WidgetBitmapRenderer.setWidgetImageUri(context, views, widget, imagePath);
		
		// Only grid layouts get their progressArea visibility set. The value is true only when
		// onReceive redraws for a refresh action, and the next draw with false hides it again.
		if(resourceId != R.layout.general_widget_layout)
		{
			int visibility = (toggleProgressArea? View.VISIBLE : View.GONE);
			// A failure here is caught and logged, so the updateAppWidget call below still runs.
			try
			{
				views.setViewVisibility(R.id.progressArea, visibility);
			}
			catch(Exception ex)
			{
				String error = ex.getMessage();
				if(error != null)
					Log.e("Busy state wiget error", error);
			}
		}
		
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	/**
	 * Has three outcomes. An unknown id gets the dead layout, and a full-screen widget is skipped.
	 * A widget with supported items is rendered synchronously; otherwise time, icon or weather
	 * widgets are queued. checkLocationChange matters only for weather widgets without time or
	 * icon items: with false, as passed by updateVisibleWidgets, such a widget is not queued at
	 * all.
	 */
	public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean checkLocationChange)
	{
		WidgetManager wManager = WidgetManager.getInstance(context);
		Widget widget = wManager.getById(Integer.valueOf(appWidgetId));
		if(widget == null) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.general_dead_widget_layout);
			appWidgetManager.updateAppWidget(appWidgetId, views);
			return;	
		}
		
		if(widget.isFullScreen())
			return;
		
		// The renderer saves the image with no text and returns its path, which drawWidget then
		// displays through updateWidgetWithText.
		if(widget.hasSupportedItems(context)) {
			String desktopImagePath = null;
			LocationInfo location = widget.getLocation(context);
			desktopImagePath = WidgetBitmapRenderer.saveWidgetImage(context,
					widget, location, null);
			updateWidgetWithText(context, appWidgetManager, appWidgetId, desktopImagePath);
		}
		else if(widget.hasTimeItems() || widget.hasIconItems()  || (widget.hasWeatherItems() && checkLocationChange)) {
			Log.d("* updateAppWidget *", "update widget in a thread - widgetId="
					+ appWidgetId + " -Widget=" + widget.getDescription());
			// The redraw is deferred to UpdateQueue, and onDisabled clears that queue.
			UpdateQueue.enqueue(context, appWidgetId);
		}
	}
	
	/**
	 * Iterates WidgetManager's stored widgets rather than the host's ids. Full-screen widgets are
	 * skipped inside renderWidgetWithText.
	 */
	public static void updateAllWidgetsWithText(Context context, AppWidgetManager appWidgetManager, String text) {
		ArrayList<Widget> lWidgets = WidgetManager.getInstance(context).getWidgets();
		for(int i = 0; i < lWidgets.size(); i++)
		{
			Widget widget = lWidgets.get(i);
			renderWidgetWithText(context, appWidgetManager, widget.getId(), text);
		}	
	}

	/**
	 * Every cell of the rows by cols grid that no item claimed opens RecastActivity for this
	 * widget. For example, with cols 4, the cell at row 2 and column 3 has index 2 * 4 + 3 = 11
	 * and is skipped if 11 is in clickedViewList.
	 */
	private static void setDefaultClickIntents(Context context,
			RemoteViews views, int appWidgetId, ArrayList<Integer> clickedViewList, int rows, int cols)
	{
		Integer removeId;
   		Intent intentx = new Intent(context, RecastActivity.class);
   		intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
   					| Intent.FLAG_ACTIVITY_CLEAR_TOP
   					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
   		intentx.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
   		PendingIntent pendingx = PendingIntent.getActivity(context, appWidgetId, intentx, 0);
		for(int i = 0; i < rows; i++)
		{
			for(int j = 0; j < cols; j++)
			{
				removeId = Integer.valueOf(i * cols + j);
				if(!clickedViewList.contains(removeId))
					views.setOnClickPendingIntent(clickWidgetIds[removeId], pendingx);
			}
		}	   				
	}

	/**
	 * Version 2 and later widgets store explicit cell lists per item. Older widgets derive cells
	 * from each item's bounds: the cell holding the item's center, plus neighbouring cells whose
	 * shared edge the center lies close to.
	 */
	private static void setGridClickIntents(Context context, RemoteViews views, Widget widget, int appWidgetId, int rows, int cols, ArrayList<Integer> clickedViewList)
	{
		if(widget != null)
		{
			if(widget.getVersion() > 1)
			{
				ArrayList<ComponentItem> lItems = widget.getItems();
		        for (int i = 0; i < lItems.size(); i++)
		        {
		        	ComponentItem oItem = lItems.get(i);
		        	// Items of type "none" get no click target.
		        	if(oItem.isUtility() && !oItem.getType().equals("none"))
		        	{
		        		ArrayList<Integer> clickViewIndexes = oItem.getClickMap();
		        		if(clickViewIndexes != null && clickViewIndexes.size() > 0)
		        		{
		        			// One PendingIntent is shared by all cells of this item. A later item
		        			// listing the same cell replaces it on the view, and that cell is then
		        			// recorded twice in clickedViewList.
		        			PendingIntent intent = buildControlIntent(context, oItem.getType(), appWidgetId);
		        			Integer tappable;
		        			for(int j = 0; j < clickViewIndexes.size(); j++)
		        			{
		        				tappable = clickViewIndexes.get(j);
		    		        	views.setOnClickPendingIntent(clickWidgetIds[tappable.intValue()], intent);
		    		        	clickedViewList.add(tappable);
		        			}
		        		}        		
		        	}
		        }
			}
			else
			{
				// Maps a cell index to the type of the item that claimed it first.
				// setClickIntentOnce refuses a cell that is already taken, so earlier items in the
				// list win contested cells.
				SparseArray<Object> occupiedCells = new SparseArray<Object>();
				
				// The widget's size in cells is scaled by the cellwidth and cellheight resources,
				// and then split evenly into the cols by rows click grid.
				float widthInches = widget.getFormFactor().getWidthCells()
						* context.getResources().getInteger(R.integer.cellwidth);
				float heightInches = widget.getFormFactor().getHeightCells()
						* context.getResources().getInteger(R.integer.cellheight);
							
				float cellwidth = widthInches / cols;
				float cellheight = heightInches / rows;
		
				// An item center that lies within a quarter of a click cell of one of its edges
				// also claims the neighbouring cell across that edge.
				float PADDING_Y = 0.25f * cellheight;
				float PADDING_X = 0.25f * cellwidth;
		    	
		        ArrayList<ComponentItem> lItems = widget.getItems();
		        for (int i = 0; i < lItems.size(); i++)
		        {
		        	ComponentItem oItem = lItems.get(i);
		        	if(oItem.isUtility() && !oItem.getType().equals("none"))
		        	{
		        		//calculate the column and row the time/date falls in.
		        		float center_x = (oItem.getBounds().getXFraction() * widthInches) + (oItem.getBounds().getWidthFraction() * widthInches) / 2;
		        		float center_y = (oItem.getBounds().getYFraction() * heightInches) + (oItem.getBounds().getHeightFraction() * heightInches) / 2;
		        		int col = (int) (center_x / cellwidth);
		        		int row = (int) (center_y / cellheight);
		        		
		        		//need to know if it touched just the corner on the cell's x or y axis
		        		int local_center_y = (int) (col * cellwidth);
		        		int local_center_x = (int) (row * cellheight);
		        		
		        		// Set the initial tappable cell to this
		        		setClickIntentOnce(context, occupiedCells, views, Integer.valueOf(row * cols + col), clickWidgetIds[row * cols + col], oItem.getType(), appWidgetId);
		        		
			        	// The cell above is added when the center lies near the top edge and the
			        	// cell is not in the first row.
			        	if((center_y - local_center_x) < PADDING_Y && row > 0)
			        		setClickIntentOnce(context, occupiedCells, views, Integer.valueOf((row - 1) * cols + col), clickWidgetIds[(row - 1) * cols + col], oItem.getType(), appWidgetId);
			        	
			        	// The cell to the left is added when the center lies near the left edge
			        	// and the cell is not in the first column.
			        	if((center_x - local_center_y) < PADDING_X && col > 0)
			        		setClickIntentOnce(context, occupiedCells, views, Integer.valueOf(row * cols + (col - 1)), clickWidgetIds[row * cols + (col - 1)], oItem.getType(), appWidgetId);
			        	
			        	// The cell below is added when the center lies near the bottom edge and
			        	// the cell is not in the last row.
			        	if(((local_center_x + cellheight) - center_y) < PADDING_Y && row < rows - 1)
			        		setClickIntentOnce(context, occupiedCells, views, Integer.valueOf((row + 1) * cols + col), clickWidgetIds[(row + 1) * cols + col], oItem.getType(), appWidgetId);
			        		
			        	// The cell to the right is added when the center lies near the right edge
			        	// and the cell is not in the last column.
			        	if(((local_center_y + cellwidth) - center_x) < PADDING_X && col < cols - 1)
			        		setClickIntentOnce(context, occupiedCells, views, Integer.valueOf(row * cols + (col + 1)), clickWidgetIds[row * cols + (col + 1)], oItem.getType(), appWidgetId);
		        	}
		        }
		        // The claimed cells are published only after all items are placed, so that
		        // setDefaultClickIntents skips them.
		        for (int i = 0; i < occupiedCells.size(); i++)
		        	clickedViewList.add(Integer.valueOf(occupiedCells.keyAt(i)));
			}
		}
	}
	
	/**
	 * Non-utility items with a click map get the intent built by their click action, falling back
	 * to opening RecastActivity when that returns null. Utility items are handled by
	 * setGridClickIntents instead.
	 */
	private static void setItemClickIntents(Context context, RemoteViews views,
			Widget widget, int appWidgetId, ArrayList<Integer> clickedViewList)
	{
		if(widget != null)
		{
	        ArrayList<ComponentItem> lItems = widget.getItems();
	        for (int i = 0; i < lItems.size(); i++)
	        {
	        	ComponentItem oItem = lItems.get(i);
	        	
	        	ArrayList<Integer> clickViewIndexes = oItem.getClickMap();
	        	if(clickViewIndexes != null && clickViewIndexes.size() > 0 && !oItem.isUtility()) {
		        	PendingIntent intent = oItem.getClickAction().buildIntent(context, widget.getId());
		        	if(intent == null)
		        	{
		        		Intent intentx = new Intent(context, RecastActivity.class);
		        		intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		        				| Intent.FLAG_ACTIVITY_CLEAR_TOP
		        				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		        		intentx.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		        		intent = PendingIntent.getActivity(context, appWidgetId, intentx, 0);
		        	}
		        	
        			Integer tappable;
        			for(int j = 0; j < clickViewIndexes.size(); j++) {
        				tappable = clickViewIndexes.get(j);
    		        	views.setOnClickPendingIntent(clickWidgetIds[tappable.intValue()], intent);
    		        	clickedViewList.add(tappable);
        			}
	        	}        		
	        }
		}
	}

	/**
	 * Checks the provider components in a fixed order and stops at the first one with at least one
	 * placed widget, so in the best case only one host query is made.
	 */
	public static boolean hasAnyWidgets(Context context)
	{
		boolean hasWidgets = false;

		// collect widget ids from each type of widget
		int [] widget5x2Ids = getWidgetIds(context, RecastWidgetProvider_5x2.class);
		if(widget5x2Ids != null && widget5x2Ids.length > 0)
			hasWidgets = true;
		else{
			int [] widget5x1Ids = getWidgetIds(context, RecastWidgetProvider_5x1.class);
			if(widget5x1Ids != null && widget5x1Ids.length > 0)
				hasWidgets = true;
			else{
				int [] widget4x4Ids = getWidgetIds(context, RecastWidgetProvider_4x4.class);
				if(widget4x4Ids != null && widget4x4Ids.length > 0)
					hasWidgets = true;
				else{
					int [] widget4x2Ids = getWidgetIds(context, RecastWidgetProvider_4x2.class);
					if(widget4x2Ids != null && widget4x2Ids.length > 0)
						hasWidgets = true;
					else{
						int [] widget4x1Ids = getWidgetIds(context, RecastWidgetProvider_4x1.class);
						if(widget4x1Ids != null && widget4x1Ids.length > 0)
							hasWidgets = true;
						else{
							int [] widget3x2Ids = getWidgetIds(context, RecastWidgetProvider_3x2.class);
							if(widget3x2Ids != null && widget3x2Ids.length > 0)
								hasWidgets = true;
							else{
								int [] widget2x2Ids = getWidgetIds(context, RecastWidgetProvider_2x2.class);
								if(widget2x2Ids != null && widget2x2Ids.length > 0)
									hasWidgets = true;
								else{
									int [] widget1x4Ids = getWidgetIds(context, RecastWidgetProvider_1x4.class);
									if(widget1x4Ids != null && widget1x4Ids.length > 0)
										hasWidgets = true;
									else{
										int [] widget1x1Ids = getWidgetIds(context, RecastWidgetProvider_1x1.class);
										if(widget1x1Ids != null && widget1x1Ids.length > 0)
											hasWidgets = true;
									}
								}
							}
						}
					}
				}
			}
		}
		
		return hasWidgets;
	}

	/*
	 * Returns true if the given widget id belongs to this application
	 */
	public static boolean hasWidget(Context context, int widgetId)
	{
		boolean found = false;
		
		// Retrieve all the widget ids of this application
		int [] allWidgetIds = getAllWidgetIds(context);
		
        // For each App Widget belonging to this application
        for (int i = 0; i < allWidgetIds.length; i++)
        {
        	// This is a linear scan over the ids of all nine provider components.
        	if(allWidgetIds[i] == widgetId) {
        		found = true;
        		break;
        	}
        }
        
        return found;
	}

	/**
	 * Returns true only when this call claimed the cell. Once a cell is taken, its view keeps the
	 * first intent.
	 */
	private static boolean setClickIntentOnce(Context context, SparseArray<Object> occupiedCells, RemoteViews views, Integer cellId,
			int resourceId, String type, int appWidgetId)
	{
		boolean added = false;
		
		if(occupiedCells.get(cellId.intValue()) == null)
		{
			PendingIntent pendingIntent = buildControlIntent(context, type, appWidgetId);			
			views.setOnClickPendingIntent(resourceId, pendingIntent);
			occupiedCells.put(cellId, type);
			added = true;
		}
		
		return added;
	}
	
	/**
	 * Asks the host for the ids of the widgets placed under the given provider component.
	 */
	private static int[] getWidgetIds(Context context, Class clazz)
	{
		ComponentName componentName = new ComponentName(context, clazz);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		return appWidgetManager.getAppWidgetIds(componentName);
	}

	/**
	 * Marks the widget's location as needing a refresh and forces a weather update for it. A
	 * location id of 0 also calls updateLocationIfStale before the weather request. Nothing is
	 * drawn here.
	 */
	public static void resetWidgetState(Context context, int widgetId)
	{
		WidgetManager wManager = WidgetManager.getInstance(context);
		Widget widget = wManager.getById(Integer.valueOf(widgetId));

		// no widget - or full screen widget - return
		if(widget == null || widget.isFullScreen())
			return;
		
		LocationInfo location = widget.getLocation(context);
		if(location != null) {
			location.setRefreshRequested(context, true);
            if(location.getLocId() == 0)
            	LocationRepository.getInstance(context).updateLocationIfStale(context, true);
			WeatherService.updateWeather(context, location, true);
		}
	}

	public static void refreshData(Context context, int widgetId)
	{
		resetWidgetState(context, widgetId);
	}

	/**
	 * Refreshes every widget without time items, with checkLocationChange false.
	 * updateRefreshWidgets covers the remaining widgets.
	 */
	public static void updateVisibleWidgets(Context context, AppWidgetManager appWidgetManager)
	{
        // Retrieve all the widget ids of this application
		int [] allWidgetIds = getAllWidgetIds(context);
		WidgetManager wm = WidgetManager.getInstance(context); 
        for (int i = 0; i < allWidgetIds.length; i++)
        {
        	// Logic to eliminate widgets which have time widgets from being updated
        	Widget widget = wm.getById(Integer.valueOf(allWidgetIds[i]));
        	if(widget != null && !widget.hasTimeItems()) {
        		RecastWidgetProvider.refreshWidget(context, appWidgetManager, allWidgetIds[i], false);
        	}
        }
	}

	/**
	 * The text is passed to saveWidgetImage together with the widget's location, and the saved
	 * image is drawn with the progress area hidden.
	 */
	public static void renderWidgetWithText(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, String text) {
		WidgetManager wManager = WidgetManager.getInstance(context);
		Widget widget = wManager.getById(Integer.valueOf(appWidgetId));
		if(widget != null && !widget.isFullScreen()) {
			String imagePath = WidgetBitmapRenderer.saveWidgetImage(context,
					widget, widget.getLocation(context), text);
			updateWidgetWithText(context, appWidgetManager, appWidgetId, imagePath);
		}
	}

	/**
	 * Only non-full-screen widgets whose location id matches are touched. For example, with
	 * weatherChanged true, a widget showing only time items at that location is not refreshed;
	 * with false, only widgets with time items are.
	 */
	public static void updateWidgetsForLocation(Context context,
			AppWidgetManager appWidgetManager, int locationId, boolean weatherChanged) {
		ArrayList<Widget> lWidgets = WidgetManager.getInstance(context).getWidgets();
		for(int i = 0; i < lWidgets.size(); i++)
		{
			Widget widget = lWidgets.get(i);
			if(!widget.isFullScreen()) {
				LocationInfo location = widget.getLocation(context);
				if(location != null && location.getLocId() == locationId) {
					// weather changes refresh weather widgets, otherwise only time widgets
					if(weatherChanged) {
						if(widget.hasWeatherItems())
							refreshWidget(context, appWidgetManager, widget.getId(), weatherChanged);
					}
					else if(widget.hasTimeItems())
						refreshWidget(context, appWidgetManager, widget.getId(), false);
				}
			}
		}
	}

	public static void updateWidgetsByGroup(Context context,
			AppWidgetManager appWidgetManager, int locationId, boolean weatherChanged) {
		updateWidgetsForLocation(context, appWidgetManager, locationId, weatherChanged);
	}

	public static void updateWidgetText(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, String text) {
		renderWidgetWithText(context, appWidgetManager, appWidgetId, text);
	}

	/**
	 * A widget is refreshed only when hasItemWithId reports an item with the given id.
	 */
	public static void updateWidgetsMatching(Context context,
			AppWidgetManager appWidgetManager, String id) {
		
        // Retrieve all the widget ids of this application
		int [] allWidgetIds = getAllWidgetIds(context);
		WidgetManager wm = WidgetManager.getInstance(context); 
        for (int i = 0; i < allWidgetIds.length; i++)
        {
        	// Only refresh widgets that contain an item with the given id
        	Widget widget = wm.getById(Integer.valueOf(allWidgetIds[i]));
        	if(widget != null && widget.hasItemWithId(context, id))
        		RecastWidgetProvider.refreshWidget(context, appWidgetManager, allWidgetIds[i], false);
        }		
	}

	public static void updateAppWidgetUtility(Context context,
			AppWidgetManager appWidgetManager, String id) {
		updateWidgetsMatching(context, appWidgetManager, id);
	}


	/**
	 * Concatenates the ids from the nine provider components in a fixed order, treating a null
	 * result as empty. It first sums the lengths and then copies into one array, so if no widgets
	 * exist the result is an empty array, never null.
	 */
	private static int[] getAllWidgetIds(Context context)
	{
		// collect widget ids from each type of widget
		int [] widget5x2Ids = getWidgetIds(context, RecastWidgetProvider_5x2.class);
		int [] widget5x1Ids = getWidgetIds(context, RecastWidgetProvider_5x1.class);
		int [] widget4x4Ids = getWidgetIds(context, RecastWidgetProvider_4x4.class);
		int [] widget4x2Ids = getWidgetIds(context, RecastWidgetProvider_4x2.class);
		int [] widget4x1Ids = getWidgetIds(context, RecastWidgetProvider_4x1.class);
		int [] widget3x2Ids = getWidgetIds(context, RecastWidgetProvider_3x2.class);
		int [] widget2x2Ids = getWidgetIds(context, RecastWidgetProvider_2x2.class);
		int [] widget1x4Ids = getWidgetIds(context, RecastWidgetProvider_1x4.class);
		int [] widget1x1Ids = getWidgetIds(context, RecastWidgetProvider_1x1.class);
		
		int arrlen = (widget5x2Ids != null ? widget5x2Ids.length : 0)
				+ (widget5x1Ids != null ? widget5x1Ids.length : 0)
				+ (widget4x4Ids != null ? widget4x4Ids.length : 0)
				+ (widget4x2Ids != null ? widget4x2Ids.length : 0)
				+ (widget4x1Ids != null ? widget4x1Ids.length : 0)
				+ (widget3x2Ids != null ? widget3x2Ids.length : 0)
				+ (widget2x2Ids != null ? widget2x2Ids.length : 0)
				+ (widget1x4Ids != null ? widget1x4Ids.length : 0)
				+ (widget1x1Ids != null ? widget1x1Ids.length : 0);

		int index = 0;
		int [] allWidgetIds = new int[arrlen];
		if(widget5x2Ids != null)
		{
			for(int i = 0; i < widget5x2Ids.length; i++)
				allWidgetIds[index++] = widget5x2Ids[i];
		}		
		if(widget5x1Ids != null)
		{
			for(int i = 0; i < widget5x1Ids.length; i++)
				allWidgetIds[index++] = widget5x1Ids[i];
		}
		if(widget4x4Ids != null)
		{
			for(int i = 0; i < widget4x4Ids.length; i++)
				allWidgetIds[index++] = widget4x4Ids[i];
		}
		if(widget4x2Ids != null)
		{
			for(int i = 0; i < widget4x2Ids.length; i++)
				allWidgetIds[index++] = widget4x2Ids[i];
		}
		if(widget4x1Ids != null)
		{
			for(int i = 0; i < widget4x1Ids.length; i++)
				allWidgetIds[index++] = widget4x1Ids[i];
		}
		if(widget3x2Ids != null)
		{
			for(int i = 0; i < widget3x2Ids.length; i++)
				allWidgetIds[index++] = widget3x2Ids[i];
		}
		if(widget2x2Ids != null)
		{
			for(int i = 0; i < widget2x2Ids.length; i++)
				allWidgetIds[index++] = widget2x2Ids[i];
		}
		if(widget1x4Ids != null)
		{
			for(int i = 0; i < widget1x4Ids.length; i++)
				allWidgetIds[index++] = widget1x4Ids[i];
		}
		if(widget1x1Ids != null)
		{
			for(int i = 0; i < widget1x1Ids.length; i++)
				allWidgetIds[index++] = widget1x1Ids[i];
		}
		
		return allWidgetIds;
	}

	/**
	 * Refreshes only widgets with time items, with checkLocationChange false.
	 */
	public static void updateRefreshWidgets(Context context, AppWidgetManager appWidgetManager)
	{
        // Retrieve all the widget ids of this application
		int [] allWidgetIds = getAllWidgetIds(context);
		WidgetManager wm = WidgetManager.getInstance(context); 
        for (int i = 0; i < allWidgetIds.length; i++)
        {
        	// Only refresh widgets which have time items
        	Widget widget = wm.getById(Integer.valueOf(allWidgetIds[i]));
        	if(widget != null && widget.hasTimeItems())
        		RecastWidgetProvider.refreshWidget(context, appWidgetManager, allWidgetIds[i], false);
        }
	}
	
	/**
	 * Refreshes only widgets that have a battery item.
	 */
	public static void updateDirtyWidgets(Context context, AppWidgetManager appWidgetManager)
	{
        // Retrieve all the widget ids of this application
		int [] allWidgetIds = getAllWidgetIds(context);
		WidgetManager wm = WidgetManager.getInstance(context); 
        for (int i = 0; i < allWidgetIds.length; i++)
        {
        	// Only refresh widgets which have a battery item
        	Widget widget = wm.getById(Integer.valueOf(allWidgetIds[i]));
        	if(widget != null && widget.hasBatteryItem())
        		RecastWidgetProvider.refreshWidget(context, appWidgetManager, allWidgetIds[i], false);
        }
	}

	/**
	 * Redraws every widget only when the display orientation differs from the one stored at the
	 * last redraw. Rotations 0 and 180 count as 0, rotations 90 and 270 count as 1, and anything
	 * else, including a missing display, counts as -1. The stored value also starts at -1, so the
	 * first call redraws unless the orientation is unknown.
	 */
	public static void updateOnOrientationChange(Context context, AppWidgetManager appWidgetManager) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int lastDisplayMode = prefs.getInt("lastDisplayOrientation", -1);
		
		// 0 = portrait, 1 = landscape, -1 = unknown
		int displayMode = -1;		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if(display != null) {
			switch(display.getRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				displayMode = 0;
				break;

			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				displayMode = 1;
				break;
			}
		}
		
		if(lastDisplayMode != displayMode)
		{
			updateAllWidgets(context, appWidgetManager);
		
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("lastDisplayOrientation", displayMode);
			// commit writes the new orientation synchronously, so a call right after this one sees
			// it and does not redraw again.
			editor.commit();
		}
	}

	/**
	 * Deletes the cached image and the stored Widget record for each removed id, and skips ids
	 * that have no record. If no non-full-screen widget remains afterwards, the time-tick alarm is
	 * cancelled.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		for(int i = 0; i < appWidgetIds.length; i++)
		{
			int widgetId = appWidgetIds[i];
			Widget widget = WidgetManager.getInstance(context).getById(Integer.valueOf(widgetId));
			if(widget != null) {
				WidgetBitmapRenderer.clearWidgetCache(context, widget);
				WidgetManager.getInstance(context).removeWidget(context, widgetId, true);
			}
		}
		
		// If all widgets are full screen - stop the time-tick
		if(!WidgetManager.getInstance(context).hasNonFullScreenWidgets())
		{
			// To cancel the alarm, this intent must match the one the alarm was scheduled with:
			// same receiver class and request code 0.
			PendingIntent timeTickService = PendingIntent.getBroadcast(context, 0,
					new Intent(context, TimeTickAlarmReceiver.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			if (timeTickService != null) {
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(timeTickService);
				Log.i("** RecastAlarmManager **", "cancelTimeTickAlarm");
			}
			Prefs.setTimeTickStatus(context, false);
		}
		
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Runs when the last widget of this provider component is removed. Any queued updates are
	 * dropped before the update service is stopped.
	 */
	@Override
	public void onDisabled(Context context) {
		
		UpdateQueue.clear();
		
		// Re-enable the broadcast receiver
        ComponentName receiver = new ComponentName("com.calvalor.recast",
                "com.calvalor.recast.receivers.RecastBroadcastReceiver");
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
	
        ((RecastApp) context.getApplicationContext()).stopUpdateService();
        super.onDisabled(context);
	}

	/**
	 * Runs when the first widget of this provider component is placed. It enables
	 * RecastBroadcastReceiver without killing the process, then starts the update service.
	 */
	@Override
	public void onEnabled(Context context) {
	
		// Enable the broadcast receiver
        ComponentName receiver = new ComponentName("com.calvalor.recast",
                "com.calvalor.recast.receivers.RecastBroadcastReceiver");
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
		
		// Start the update service
		RecastApp app = (RecastApp)context.getApplicationContext();
		app.startUpdateService();
		super.onEnabled(context);
	}

	/**
	 * Handles a click cell tap. The widget id comes from the extra and the item type from the URI
	 * fragment, and both must still match a utility item on an existing widget. If either lookup
	 * fails, the tap is ignored after the relevant check.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			 
			if (UTIL_CONTROL.equals(action)) {
				if (intent.getExtras() != null) {
					int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
					if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						Widget widget = WidgetManager.getInstance(context).getById(
								Integer.valueOf(appWidgetId));

						// Get the data field containing the item type
						Uri data = intent.getData();
						String item = data.getEncodedFragment();					
						if(item != null)
						{
							if(widget != null)
							{
								ComponentItem type = widget.getItem(item);
								if(type != null && type.isUtility())
								{
									// Feedback is played once the item is confirmed as a utility,
									// before its registry action is looked up or run.
									FeedbackPlayer.performFeedback(context);
									RegistryItem registry = ActionStore.getInstance(context).getItem(item);
									if(registry != null) {
										
										// For a refresh action, the cached preview image is
										// redrawn with the progress area shown before the action
										// runs. This happens only when the cache directory is set
										// and the preview file for the widget exists.
										if(registry.getAction().equals("refresh")) {
											AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
											
					                		WidgetManager wManager = WidgetManager.getInstance(context);
							        		Widget appWidget = wManager.getById(Integer.valueOf(appWidgetId));
							        		if(appWidget != null && !appWidget.isFullScreen()) {
								        		String imagePath = WidgetBitmapRenderer.getImageCacheDir(context);
								        		if(!WidgetBitmapRenderer.isNullOrEmpty(imagePath)) {
								        			imagePath = new File(imagePath, appWidget.getPreviewCacheKey()).getAbsolutePath();
								        			if(new File(imagePath).exists())
									        			drawWidget(context, appWidgetManager, appWidgetId, imagePath, true);
								        		}
							        		}
										}
					        			
					        			// After the action runs, the widget is refreshed unless
					        			// the action was refresh and either the widget has
					        			// location items or execute returned false. For example, a
					        			// refresh on a widget with location items causes no
					        			// refreshWidget call here.
					        			boolean didRefresh = registry.execute(context, appWidgetId);
					        			if(!registry.getAction().equals("refresh") || (!widget.hasLocationItems() && didRefresh))
					        				RecastWidgetProvider.refreshWidget(context, AppWidgetManager.getInstance(context),
					        						appWidgetId, false);
									}
								}
							}
						}
					}
				}
			} else {
				// Other actions go to AppWidgetProvider, which dispatches the standard widget
				// callbacks such as onUpdate, onDeleted and onEnabled.
				super.onReceive(context, intent);
			}
		}
	}

	/**
	 * Nothing is drawn until the database is ready. After that, AppUtils is initialized and the
	 * update service is started before each id is refreshed with checkLocationChange true.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		if(DatabaseLoader.isDatabaseReady(context)) {
		
			AppUtils.initialize();
			
			// May need to start up the background service
			RecastApp app = (RecastApp)context.getApplicationContext();
			app.startUpdateService();
			
			Log.i("RecastWidgetProvider - onUpdate", "Got onUpdate");
			
			// Walk through the widget ids and update them - if we can
	        for (int i = 0; i < appWidgetIds.length; i++)
	        {
		        Log.d("## onUpdate ##", "widgetId=" + appWidgetIds[i]);
			        	
	        	refreshWidget(context, appWidgetManager, appWidgetIds[i], true);
	        }
		}
	}
	
}
