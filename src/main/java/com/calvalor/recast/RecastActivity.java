package com.calvalor.recast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.larvalabs.svgandroid.SVG;
import com.calvalor.recast.catalog.CatalogActivity;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.LocationError;
import com.calvalor.recast.data.StatsData;
import com.calvalor.recast.data.IconType;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Overlay;
import com.calvalor.recast.data.FillMode;
import com.calvalor.recast.data.Theme;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.database.DatabaseLoadListener;
import com.calvalor.recast.database.DatabaseLoader;
import com.calvalor.recast.settings.ExpiredVersionActivity;
import com.calvalor.recast.settings.FirstRunHelpActivity;
import com.calvalor.recast.settings.SettingsActivity;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.Prefs;
import com.calvalor.recast.support.PushRegistration;
import com.calvalor.recast.task.WeatherService;
import com.calvalor.recast.views.BitmapFileCache;
import com.calvalor.recast.views.DrawListener;
import com.calvalor.recast.views.DrawTask;
import com.calvalor.recast.views.FullScreenWidgetRenderer;
import com.calvalor.recast.views.WeatherIconRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Full screen activity that pages through the saved locations and shows one rendered weather
 * bitmap per location. Bitmaps are drawn off the UI thread one at a time and kept in a
 * per-location file cache for each orientation.
 */
public class RecastActivity extends BaseFragmentActivity implements DatabaseLoadListener, DrawListener {

    // Persistent activity data
    RecastPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Holds at most one entry per location id, because entries are only created after
     * findCacheEntry returns null.
     */
    ArrayList cacheEntries = new ArrayList();   // A cache entry for each full screen bitmap rendered
    /**
     * Only the head of this list is ever executed. onRendered removes it and starts the next one,
     * so draws run strictly one after another in the order they were queued.
     */
    ArrayList drawTasks = new ArrayList();      // Queued draw tasks, each a map of locationid, task, type, orientation and running state
    /**
     * Locations that arrived before the action bar height was known, each a map of location and
     * locError, waiting for the delayed update.
     */
    ArrayList pendingLocations = new ArrayList();
    int currentIndex = 0;
    private Handler handler;
    private Runnable delayedUpdate;
    private PendingIntent weatherAlarmIntent;
    private PendingIntent locationAlarmIntent;
    long locationStartTime=0, weatherStartTime=0;
    public Context appContext;
    public boolean tablet = false;
    boolean showNavArrows = false;
    private boolean arrowsLoaded=false;

    private boolean weatherFetchPending = false;    // Set true once a weather fetch has been started
    private boolean updateOnResume = false;         // Set true when the activity is paused so the current view is refreshed on resume
    private boolean skipLocationUpdate = false;     // If true, weather updates should not update location
    private LocationEventReceiver locationReceiver; // Notifies when a location weather has been refreshed so this activity can re-fetch
    SVG fullScreenImage = null;                       // Used to track the svg background image of the full screen widget
    private ServiceUpdateReceiver stateReceiver;    // General receiver used to monitor device state events like screen on/off
    boolean refreshing=false;                       // Set true when the user requests a refresh
    boolean activityVisible = true;                 // Draw tasks are only scheduled while this is true
    /**
     * Static, so it is shared by every instance of this activity. It is reassigned from the
     * orientation each time configureWidgets runs.
     */
    static Widget currentWidget;

    private DatabaseLoader startupDialog = null;
    private boolean expired = false;

    // Return the view that matches the specified location.
    View getCurrentWidget(LocationInfo location) {
        View view = null;
        boolean found = false;

        if (viewPager != null) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                view = viewPager.getChildAt(i);
                int id = Integer.parseInt(view.getContentDescription().toString());
                if (id == location.getLocIndex()) {
                    found = true;
                    break;
                }
            }
            return found ? view : null;
        } else {
            return null;
        }
    }

    // Create a cache entry for a location and add it to the collection.
    private FullscreenBitmapCache createCacheEntry(int locationId, long timestamp) {
        FullscreenBitmapCache iceTmp = new FullscreenBitmapCache(this, locationId, timestamp);
        cacheEntries.add(iceTmp);
        return iceTmp;
    }

    // Redraw the view of a location using its current location error.
    void refreshLocation(Context context, LocationInfo location) {
        LocationError locError = location.getLocationError();
        drawLocationImage(context, location, locError);
    }

    /**
     * Shows a placeholder at once when nothing usable is cached, then queues a real render if the
     * cache is missing or stale. Nothing happens until the pager has pages.
     */
    void drawLocationImage(Context context, LocationInfo location, LocationError error) {
        if (viewPager == null || viewPager.getChildCount() == 0 || location == null) {
            return;
        }

        int actionbarHeight = AppUtils.getActionBarHeight(RecastActivity.this);
        // A height of 0 means the action bar hasn't been measured yet. Scaling now would size the
        // image to the whole display, so the request is parked and retried after a one second
        // delay.
        if (actionbarHeight == 0) {
            // We don't have the actionbar height yet so delay this update
            LinkedHashMap taskData = new LinkedHashMap();
            taskData.put("location",location);
            taskData.put("locError",error);

            pendingLocations.add(taskData);

            scheduleDelayedUpdate(RecastActivity.this);
            return;
        }

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // The image fills the display below the action bar. For example, a 1080x1920 display with
        // a 168 pixel action bar gives 1080x1752.
        int height = display.getHeight() - actionbarHeight;
        if (width == 0 || height == 0) {
            // The display can report 0X0, so fall back to the size of the content area.
            View contentLayout = findViewById(R.id.contentArea);
            width = contentLayout.getWidth();
            height = contentLayout.getHeight();
        }
        Overlay bg = RecastActivity.currentWidget.getBackground();
        if (bg.getFillMode() == FillMode.IMAGE) {
            Theme theme = bg.getTheme(context);
            if (theme != null) {
                if (theme.isSvgFor(bg.getLayoutType())) {
                    // The background SVG is parsed once and reused by every draw until
                    // purgeImageCache clears it.
                    if (fullScreenImage == null) {
                        fullScreenImage = bg.renderBackground(context, -1);
                    }
                }
            }
        }

        View v = getCurrentWidget(location);
        if (v != null) {
            WeatherData ws = location.getWeatherSet();

            // A location with an error but no weather still goes through the cache path below with
            // a timestamp of 0, so its error panel can be rendered.
            if (ws == null && error == LocationError.NONE) {
                // The location hasn't been refreshed yet so display a placeholder panel and skip the rest of
                // the logic for now
                Bitmap background = FullScreenWidgetRenderer.createFetchingWeatherBitmap(context, currentWidget, fullScreenImage, location, error != LocationError.NONE, width, height);
                setFullScreenBitmap(background, v, location);
            } else {
                int orientation = getResources().getConfiguration().orientation;
                long timestamp = (ws != null) ? ws.getTimestamp() : 0;

                boolean isStale = false;

                FullscreenBitmapCache cacheEntry = findCacheEntry(location.getLocId());
                if (cacheEntry == null) {
                    cacheEntry = createCacheEntry(location.getLocId(), timestamp);
                } else {
                    cacheEntry.setCacheTime(timestamp);
                }

                // If an image has been saved then show it and skip the default weather image
                isStale = cacheEntry.isStale(context, orientation);
                // A cached file is shown through a "cacheImage" task even when it is stale. The
                // "newImage" task below then replaces it.
                if (cacheEntry.exists(context, orientation)) {
                    scheduleDraw(location, error != LocationError.NONE, "cacheImage");
                } else {
                    Bitmap bg2 = FullScreenWidgetRenderer.createFetchingWeatherBitmap(context, currentWidget, fullScreenImage, location, error != LocationError.NONE, width, height);
                    setFullScreenBitmap(bg2, v, location);
                    isStale = true; // If no cache exists then this is effectively the same as stale since we want a new image
                }

                // If weather updates are turned off then check whether the weather icon has
                // changed since the last render so we still catch this possibility.
                if (WeatherService.getUpdateFrequencyMinutes(appContext) == 0L) {
                    IconType prevIcon = location.getWeatherIcon();
                    IconType currentIcon = WeatherIconRenderer.getDayPeriod(location, true, true);

                    if (prevIcon != currentIcon) {
                        location.setWeatherIcon(currentIcon);
                        LocationRepository.getInstance(context).updateLocationAndNotify(context, location, false);
                        isStale = true;
                    }
                }

                // Schedule a new image if the cache is stale and the location name is valid, or if the
                // location attributes were updated.
                if (isStale && error != LocationError.INVALID_LOCATION_NAME || location.isAttribUpdated()) {
                    scheduleDraw(location, error != LocationError.NONE, "newImage");
                }
            }
        }
    }

    /**
     * The previous bitmap is recycled before the new one is set. The bitmap held by this ImageView
     * must therefore not be shown anywhere else.
     */
    private void setFullScreenBitmap(Bitmap bitmap, View currentView, LocationInfo location) {
        if (bitmap != null && currentView != null) {
            ImageView iv = (ImageView) currentView.findViewById(R.id.fullScreen);
            if (iv.getDrawable() != null) {
                BitmapDrawable bd = ((BitmapDrawable)iv.getDrawable());
                bd.getBitmap().recycle();
            }
            iv.setImageBitmap(bitmap);

            ScrollView fullScreenScroll = (ScrollView) currentView.findViewById(R.id.fullScreenScroll);
            if (fullScreenScroll != null) {
                // Make sure the scrollbar jumps back to the top so it's not just showing the second screen
                fullScreenScroll.pageScroll(View.FOCUS_UP);
            }

            if (showNavArrows) {
                updateArrows(true);
            }

            // A new touch listener is bound on every swap so it refers to this location.
            iv.setOnTouchListener(new RecastTouchListener(RecastActivity.this, RecastActivity.this, location));
        }
    }

    // Drop the cache entry, the pending cache draw and the cached bitmap files of a location.
    void deleteImageFiles(int locationId) {
        for (Object entry : cacheEntries) {
            FullscreenBitmapCache cacheEntry = (FullscreenBitmapCache) entry;
            if (locationId == cacheEntry.getId()) {
                int entryId = cacheEntry.getId();
                for (int i = 0; i < drawTasks.size(); i++) {
                    HashMap taskData = (HashMap) drawTasks.get(i);
                    String name = (String) taskData.get("tasktype");
                    int id = (Integer) taskData.get("locationid");
                    DrawTask drawTask = (DrawTask) taskData.get("drawtask");
                    if (taskData != null && drawTask != null && name.equals("cacheImage") && id == entryId) {
                        drawTask.cancel(true);
                        // Removing while iterating is only valid because of the break that
                        // follows.
                        drawTasks.remove(i);
                        break;
                    }
                }
                cacheEntries.remove(cacheEntry);
                break;
            }
        }
        BitmapFileCache.deleteFile(appContext, "fullscreenBmp_port_" + locationId);
        BitmapFileCache.deleteFile(appContext, "fullscreenBmp_land_" + locationId);
    }

    // Schedule a draw task for a location that isn't updating its info.
    void updateImageView(LocationInfo location, String taskName) {
        scheduleDraw(location, false, taskName);
    }

    /**
     * No-op while the activity is hidden. A duplicate is a task with the same name, location and
     * orientation, and it is dropped. The queue head is started either way.
     */
    private void scheduleDraw(LocationInfo location, boolean updatingInfo, String taskName) {
        Context appContext = getApplicationContext();
        if (activityVisible) {
            int orientation = getResources().getConfiguration().orientation;
            Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            // The action bar height may still be 0 here, in which case the full display height is
            // used.
            int height = display.getHeight() - AppUtils.getActionBarHeight(RecastActivity.this);

            // If this location isn't already queued for a bitmap cache update, enqueue a new update
            boolean alreadyScheduled = false;
            // Location id 0 skips the duplicate check, so such a location is queued again on every
            // call.
            if (location.getLocId() != 0) {
                for (int i = 0; i < RecastActivity.this.drawTasks.size(); i++) {
                    LinkedHashMap taskData = (LinkedHashMap) RecastActivity.this.drawTasks.get(i);
                    String name = (String) taskData.get("tasktype");
                    int id = (Integer) taskData.get("locationid");
                    int existingOrientation = (Integer) taskData.get("orientation");
                    if (taskData != null && name.equals(taskName) &&
                            id == location.getLocId() && existingOrientation == orientation) {
                        alreadyScheduled = true;
                        break;
                    }
                }
            }

            if (!alreadyScheduled) {
                Overlay bg = RecastActivity.currentWidget.getBackground();
                if (bg.getFillMode() == FillMode.IMAGE) {
                    Theme theme = bg.getTheme(appContext);
                    if (theme != null) {
                        if (theme.isSvgFor(bg.getLayoutType())) {
                            if (fullScreenImage == null) {
                                fullScreenImage = bg.renderBackground(appContext, -1);
                            }
                        }
                    }
                }

                DrawTask drawTask = new DrawTask(RecastActivity.this, RecastActivity.currentWidget,
                        location, updatingInfo, fullScreenImage, taskName, orientation, width,
                        height, RecastActivity.this);
                LinkedHashMap taskData = new LinkedHashMap();
                taskData.put("locationid", location.getLocId());
                taskData.put("drawtask", drawTask);
                taskData.put("tasktype", taskName);
                taskData.put("orientation", orientation);
                // "running" guards the single execute() per task that AsyncTask allows. A second
                // execute would throw.
                taskData.put("running", false);
                RecastActivity.this.drawTasks.add(taskData);
            }
            runNextDrawTask();
        }
    }

    /**
     * A null intent resets to the first page. When the widget id is unknown or its location isn't
     * in the list, currentIndex keeps its previous value.
     */
    private void selectWidgetPage(Intent intent) {
        // If a specific widgetid was passed to the intent then try to display the page for that widget
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                Widget widget = WidgetManager.getInstance(appContext).getById(widgetId);
                if (widget != null) {
                    int locationId = widget.getLocation(appContext).getLocId();
                    ArrayList locations = LocationRepository.getInstance(appContext).getLocations();
                    for (int i=0; i<locations.size(); i++) {
                        LocationInfo location = (LocationInfo) locations.get(i);
                        if (location.getLocId() == locationId) {
                            currentIndex = i;
                            break;
                        }
                    }
                }
            }
        } else {
            currentIndex=0;
        }

        if (viewPager != null)
            viewPager.setCurrentItem(currentIndex);
    }

    /**
     * One runnable is reused, but each call posts it again. Several calls within a second run it
     * several times.
     */
    void scheduleDelayedUpdate(FragmentActivity context) {
        if (handler == null) {
            handler = new Handler();
        }

        if (delayedUpdate == null) {
            delayedUpdate = new LocationRefreshRunnable(this, context);
        }

        handler.postDelayed(delayedUpdate, 1000);
    }

    // Create the default full screen widgets if they are missing and set up the viewpager and adapter.
    private void configureWidgets(boolean configChanged, boolean isFreshStart) {
        Context appContext = getApplicationContext();
        tablet = AppUtils.isSmallScreen(appContext);
        showNavArrows = AppUtils.isGoogleTv(appContext);
        LocationRepository.getInstance(appContext);
        Configuration config = getResources().getConfiguration();

        // If the config has changed (like due to an orientation change) then skip
        // the chunk that adds default widgets and tries to get new weather and
        // just configure the viewpager/adapter
        if (!configChanged) {
            // Always check to make sure the full screen widgets exist
            Widget widget1 = WidgetManager.getInstance(appContext).getFullScreenWidget(WidgetLayout.FULL_LANDSCAPE);
            Widget widget2 = WidgetManager.getInstance(appContext).getFullScreenWidget(WidgetLayout.FULL_PORTRAIT);

            // If either orientation is missing, both defaults are added again under the fixed ids
            // 100000 (landscape) and 100001 (portrait).
            if (widget1 == null || widget2 == null) {
                WidgetManager widgetManager = WidgetManager.getInstance(appContext);
                int orientation = config.orientation;
                Widget defWidget;

                TemplateManager.getInstance(appContext);
                defWidget = TemplateManager.loadDefaultTemplate(appContext, WidgetLayout.FULL_LANDSCAPE);
                if (defWidget != null) {
                    defWidget.setId(100000);
                    defWidget.setActive(true);
                    widgetManager.addWidget(appContext, defWidget);
                }

                TemplateManager.getInstance(appContext);
                defWidget = TemplateManager.loadTemplateFromAssets(appContext, WidgetLayout.FULL_PORTRAIT, "layout.json");
                if (defWidget != null) {
                    defWidget.setId(100001);
                    defWidget.setActive(true);
                    widgetManager.addWidget(appContext, defWidget);
                }
            } else if (!LocationRepository.getInstance(appContext).updateLocationIfStale(appContext, false)) {
                skipLocationUpdate = true;
            }
        }

        // Pick the full screen widget for the current orientation
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RecastActivity.currentWidget = WidgetManager.getInstance(appContext).getFullScreenWidget(WidgetLayout.FULL_PORTRAIT);
        } else {
            RecastActivity.currentWidget = WidgetManager.getInstance(appContext).getFullScreenWidget(WidgetLayout.FULL_LANDSCAPE);
        }

        // Create the viewpager and set up the adapter that will manage the views displayed by the pager.
        pagerAdapter = new RecastPagerAdapter(RecastActivity.this, RecastActivity.this);
        viewPager = (ViewPager) findViewById(R.id.contentsViewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new RecastPageChangeListener(RecastActivity.this, (RecastActivity) RecastActivity.this));

        // Remove any "sticky" broadcasts in the system so we start with a clean slate
        removeStickyBroadcast(new Intent("com.calvalor.recast.action.SERVICE_STATE_CHANGED"));

        // If we didn't just do a refresh then go ahead and do one so we know we have current data
        if (!weatherFetchPending && isFreshStart) {
            LocationRepository.getInstance(appContext);
            LocationRepository.refreshWeather(appContext, false, !skipLocationUpdate);
            weatherFetchPending = true;
        }

        // Force the view to the first page (normally the default) or to a specific page if one was
        // selected from an app widget.
        currentIndex = 0;
        // expired is only set here. onCreate reads it earlier, where a new instance still has it
        // false.
        expired = AppUtils.isDisabled();
        if (!expired) {
            selectWidgetPage(getIntent());
        } else {
            startActivity(new Intent(getApplicationContext(), ExpiredVersionActivity.class));
            appContext.sendBroadcast(new Intent("com.calvalor.recast.WIDGET_EXPIRED"));
        }

        if (PushRegistration.isEnabled()) {
            PushRegistration.getInstance(appContext).sendStats(StatsData.buildStats(appContext));
        }
    }

    // Search thru the collection of cache entries looking for a specific location id.
    private FullscreenBitmapCache findCacheEntry(int locationId) {
        for (Object cacheEntry : cacheEntries) {
            FullscreenBitmapCache ice = (FullscreenBitmapCache) cacheEntry;
            if (locationId == ice.getId()) {
                return ice;
            }
        }
        return null;
    }

    final void updateArrows(boolean show) {
        ImageView nextArrow = (ImageView)findViewById(R.id.nextArrow);
        ImageView prevArrow = (ImageView)findViewById(R.id.prevArrow);

        if (show) {
            // The flag is set before loading, so a failed SVG load is swallowed and never retried.
            // The arrows then keep whatever image the layout gave them.
            if (!arrowsLoaded)
            {
                try {
                    arrowsLoaded = true;
                    int height = (int)appContext.getResources().getDimension(R.dimen.arrow_img_height);
                    int width = (int)appContext.getResources().getDimension(R.dimen.arrow_img_width);

                    // Set nextArrow image
                    Bitmap nextArrowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(nextArrowBitmap);

                    Picture pic = com.larvalabs.svgandroid.SvgLoader.getSVGFromAsset(appContext.getAssets(), "sharedimages/right_arrow.svg", null, height).getPicture();
                    RectF bounds = new RectF(0f, 0f, width, height);
                    canvas.drawPicture(pic, bounds);
                    nextArrow.setImageBitmap(nextArrowBitmap);

                    // Set prevArrow image
                    Bitmap prevArrowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas2 = new Canvas(prevArrowBitmap);

                    pic = com.larvalabs.svgandroid.SvgLoader.getSVGFromAsset(appContext.getAssets(), "sharedimages/left_arrow.svg", null, height).getPicture();
                    bounds = new RectF(0f, 0f, width, height);
                    canvas2.drawPicture(pic, bounds);
                    prevArrow.setImageBitmap(prevArrowBitmap);
                } catch (Exception e) {}
            }

            // Set the arrows appropriately
            if (LocationRepository.getInstance(appContext).getLocations().size() != 1) {
                if (currentIndex == 0) {
                    prevArrow.setVisibility(View.INVISIBLE);
                } else {
                    prevArrow.setVisibility(View.VISIBLE);
                    prevArrow.setFocusable(true);
                }

                if (currentIndex == LocationRepository.getInstance(appContext).getLocations().size() - 1) {
                    nextArrow.setVisibility(View.INVISIBLE);
                } else {
                    nextArrow.setVisibility(View.VISIBLE);
                    nextArrow.setFocusable(true);
                }
            } else {
                prevArrow.setVisibility(View.INVISIBLE);
                nextArrow.setVisibility(View.INVISIBLE);
            }
        } else {
            prevArrow.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        }
    }

    // Forget the background image so it is rendered again on the next draw
    void purgeImageCache() {
        fullScreenImage = null;
    }

    /**
     * The frequency value is used as minutes. For example, 30 gives a repeat of 1,800,000 ms,
     * first firing 30 minutes after locationStartTime. A value of 0 leaves any alarm set earlier
     * untouched.
     */
    final void scheduleLocationAlarm() {
        long updateFreqIndex = LocationRepository.getUpdateFreqIndex(appContext);
        if (updateFreqIndex != 0L) {
            AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            if (locationAlarmIntent != null) {
                alarmManager.cancel(locationAlarmIntent);
                locationAlarmIntent = null;
            }
            // The request codes 123457 here and 123456 for weather keep the two PendingIntents
            // distinct.
            locationAlarmIntent = PendingIntent.getBroadcast(appContext, 123457, new Intent("com.calvalor.recast.ACTION_CHECK_CURRENT_LOCATION"), PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC, locationStartTime + updateFreqIndex * 60 * 1000, updateFreqIndex * 60 * 1000, locationAlarmIntent);
        }
    }

    /**
     * The old alarm is always cancelled first, so a frequency of 0 turns weather alarms off. For
     * example, 60 minutes gives 3,600,000 ms.
     */
    final void scheduleWeatherAlarm() {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (weatherAlarmIntent != null) {
            alarmManager.cancel(weatherAlarmIntent);
            weatherAlarmIntent = null;
        }
        weatherAlarmIntent = PendingIntent.getBroadcast(appContext, 123456, new Intent("com.calvalor.recast.ACTION_FETCH_WEATHER"), PendingIntent.FLAG_UPDATE_CURRENT);

        long interval = WeatherService.getUpdateFrequencyMinutes(appContext) * 60000;
        if (interval != 0L) {
            alarmManager.setRepeating(AlarmManager.RTC, weatherStartTime + interval, interval, weatherAlarmIntent);
        }
    }

    /**
     * Starts the head task only if it isn't already running. A task that finished is no longer the
     * head, because onRendered removed it.
     */
    private void runNextDrawTask() {
        if (drawTasks.size() != 0) {
            LinkedHashMap taskData = (LinkedHashMap) drawTasks.get(0);
            if (taskData != null) {
                boolean running = ((Boolean) taskData.get("running")).booleanValue();
                if (!running) {
                    taskData.put("running", true);
                    ((DrawTask) taskData.get("drawtask")).execute();
                }
            }
        }
    }

    // This fires after the bitmap has been rendered so we can find the view and set it.
    @Override
    public final void onRendered(Bitmap bg, int locationId, long timestamp, String taskName, int orientation) {
        LocationInfo location = LocationRepository.getInstance(appContext).getLocationById(locationId);
        if (location == null)
            return;

        location.setAttribUpdated(false);

        // Remove this task from the queue
        for (int i = 0; i < drawTasks.size(); i++) {
            HashMap taskData = (HashMap) drawTasks.get(i);
            String name = (String) taskData.get("tasktype");
            int id = (Integer) taskData.get("locationid");
            int existingOrientation = (Integer) taskData.get("orientation");
            if (taskData != null && name.equals(taskName) && id == locationId &&
                    existingOrientation == orientation) {
                drawTasks.remove(i);
                break;
            }
        }

        // Verify the pager is valid in case we rotated while an update was running
        if (viewPager != null) {
            Context context = appContext;
            int currentOrientation = appContext.getResources().getConfiguration().orientation;

            // A bitmap made for the other orientation is not shown. The location is redrawn for
            // the orientation now in use.
            if (currentOrientation == orientation) {
                // If the activity is currently in the orientation the image was created for then go ahead
                // and set it on the view.
                View v = getCurrentWidget(location);
                if (v != null) {
                    // Set the background on the view
                    setFullScreenBitmap(bg, v, location);
                }

                FullscreenBitmapCache cacheEntry = findCacheEntry(locationId);
                WeatherData ws = location.getWeatherSet();
                // The cache time is only recorded when the location has weather data. Placeholder
                // renders don't mark the cache as current.
                if (ws != null) {
                    if (cacheEntry == null) {
                        cacheEntry = createCacheEntry(location.getLocId(), timestamp);
                    } else {
                        cacheEntry.setCacheTime(timestamp);
                    }
                }
            } else {
                // The activity displayed is in a different orientation than this bitmap was created for
                // so go ahead and try scheduling the bitmap for refresh for the current orientation
                refreshLocation(appContext, location);
            }
            showProgress(false);
            runNextDrawTask();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case R.id.catalog:
                startActivity(new Intent(getApplicationContext(), CatalogActivity.class));
                break;
            case R.id.settings:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                break;
            case R.id.refresh:
                // Progress stays visible until the next draw task finishes in onRendered.
                refreshing = true;
                LocationRepository.getInstance(appContext);
                LocationRepository.refreshAllLocations(appContext);
                LocationRepository.getInstance(appContext).updateLocationIfStale(getApplicationContext(), true);
                LocationRepository.getInstance(appContext);
                LocationRepository.refreshWeather(appContext, true, true);
                showProgress(true);
                break;
            case android.R.id.home:
                // Hides the activity for scheduling purposes, so no new draws are queued until
                // onResume sets this back.
                activityVisible = false;
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void setupLicenseChecker(boolean licenseValid) {
        super.setupLicenseChecker(licenseValid);
    }

    public final void showProgress(boolean show) {
        View progressArea = (View) findViewById(R.id.progressArea);
        View progressView = (View) findViewById(R.id.progress_bar);
        if (progressArea != null && progressView != null) {
            if (show) {
                progressArea.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressArea.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final int getWidgetId() {
        // -1 when no full screen widget has been chosen yet.
        return currentWidget != null ? currentWidget.getId() : -1;
    }

    @Override
    public final void onDatabaseLoaded() {
        // Cleared first so onDestroy doesn't cancel a loader that has already finished.
        startupDialog = null;
        startLoadTask();

        // Measure the action bar so full screen images can be scaled to the correct size
        AppUtils.measureActionBarHeight(RecastActivity.this);

        // Set up the viewpager and adapter, create default widgets if needed and fetch the weather
        configureWidgets(false, true);
    }

    /**
     * Runs only while no state receiver is registered. Both start times are set to now, so each
     * alarm first fires one full interval later.
     */
    protected final void registerStateReceiver() {
        if (stateReceiver == null) {
            locationStartTime = Calendar.getInstance().getTimeInMillis();
            weatherStartTime = Calendar.getInstance().getTimeInMillis();
            scheduleLocationAlarm();
            scheduleWeatherAlarm();

            // Watch for device state changes and the scheduled weather and location alarms
            stateReceiver = new ServiceUpdateReceiver(this);
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.calvalor.recast.LOCATION_UPDATED");
            filter.addAction("com.calvalor.recast.WEATHER_UPDATE_FREQ_CHANGED");
            filter.addAction("com.calvalor.recast.LOCATION_UPDATE_FREQ_CHANGED");
            filter.addAction("com.calvalor.recast.ACTION_FETCH_WEATHER");
            filter.addAction("com.calvalor.recast.ACTION_CHECK_CURRENT_LOCATION");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(stateReceiver, filter);
        }
    }

    /**
     * Cancels both alarms along with the state receiver. The location receiver is released
     * separately in onDestroy.
     */
    protected final void unregisterReceivers() {
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        if (locationAlarmIntent != null) {
            alarmManager.cancel(locationAlarmIntent);
            locationAlarmIntent = null;
        }
        if (weatherAlarmIntent != null) {
            alarmManager.cancel(weatherAlarmIntent);
            weatherAlarmIntent = null;
        }
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        isFeatureEnabled();

        appContext = getApplicationContext();
        boolean appConfigChanged = false;
        weatherFetchPending = false;

        if (savedInstanceState != null) {
            // onSaveInstanceState always writes true, so any restored instance counts as a
            // configuration change and skips default widget setup.
            appConfigChanged = savedInstanceState.getBoolean("orientationChanged", false);
            weatherFetchPending = savedInstanceState.getBoolean("fetchWeather");
            updateOnResume = savedInstanceState.getBoolean("updateViewOnResume");
        }

        // Register the receivers unless this version has expired
        if (!expired) {
            boolean hasRegularWidgets = WidgetManager.getInstance(appContext).hasNonFullScreenWidgets();

            // If this is the first load, set up a location receiver that can respond to locations being
            // added/refreshed/updated while the activity is loaded.
            if (locationReceiver == null) {
                locationReceiver = new LocationEventReceiver(RecastActivity.this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.calvalor.recast.LOCATION_REMOVED");
                filter.addAction("com.calvalor.recast.LOCATION_WEATHER_UPDATED");
                filter.addAction("com.calvalor.recast.LOCATION_REFRESHED");
                filter.addAction("com.calvalor.recast.LOCATION_LIST_UPDATED");
                filter.addAction("com.calvalor.recast.VISIBILITY_CHANGED");
                filter.addAction("com.calvalor.recast.WIDGET_UPDATED");
                filter.addAction("com.calvalor.recast.TIMEZONE_CHANGED");
                filter.addAction("com.calvalor.recast.LOCATION_ATTRIB_UPDATED");
                filter.addAction("com.calvalor.recast.action.SERVICE_STATE_CHANGED");
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                filter.addAction(Intent.ACTION_DATE_CHANGED);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                registerReceiver(locationReceiver, filter);

                // Only watch the device state here when no regular widgets run the update service
                if (!hasRegularWidgets) {
                    registerStateReceiver();
                }
            }

            if (hasRegularWidgets) {
                ((RecastApp) getApplicationContext()).startUpdateService();
            }
        }

        // Load the database on first run, when no templates exist or when the assets are outdated
        boolean loadDatabase = false;
        ArrayList templates = TemplateManager.getInstance(appContext).getTemplates();
        // An asset version below 9 forces the database to be reloaded.
        if (Prefs.checkFirstRunAndResetRequests(appContext) || templates.size() == 0 || Prefs.getAssetVersion(appContext) < 9) {
            loadDatabase = true;
        }

        // When the database must load first, widget setup is deferred to onDatabaseLoaded.
        if (!loadDatabase) {
            if (!appConfigChanged) {
                startLoadTask();
            }
            configureWidgets(appConfigChanged, false);
        } else {
            startupDialog = new DatabaseLoader(RecastActivity.this,
                    RecastActivity.this);
        }

        // The help notification is shown only once per install, tracked by the "helpNotif"
        // preference.
        if (!Prefs.getBooleanPref(RecastActivity.this, "helpNotif", false)) {
            Prefs.setBooleanPref(RecastActivity.this, "helpNotif", true);

            Intent intent = new Intent(RecastActivity.this, FirstRunHelpActivity.class);
            Resources res = RecastActivity.this.getResources();
            AppUtils.showNotificationCompat(RecastActivity.this, res.getString(R.string.helpNotificationTitle), res.getString(R.string.helpNotificationMsg), intent);
        }
    }

    @Override
    public void onDestroy() {
        if (startupDialog != null) {
            startupDialog.cancelLoading();
            startupDialog = null;
        }

        unregisterReceivers();

        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }

        // Cancel any draw tasks still queued
        cacheEntries.clear();
        for (int i=0; i<drawTasks.size(); i++) {
            HashMap map = (HashMap) drawTasks.get(i);
            DrawTask task = (DrawTask) map.get("drawtask");
            if (task != null) {
                task.cancel(true);
            }
        }
        drawTasks.clear();

        pagerAdapter = null;
        if (viewPager != null) {
            viewPager.destroyDrawingCache();
            viewPager = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so before the pager exists the new intent is ignored and
        // getIntent() still returns the launching intent.
        if (viewPager != null) {
            selectWidgetPage(intent);
        }
    }

    @Override
    public void onPause() {
        // Makes onResume redraw the current page, since its data may have changed while the
        // activity was paused.
        updateOnResume = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;

        if (expired) {
            finish();
        } else {
            if (!Prefs.checkFirstRunAndResetRequests(appContext))
            {
                // Fetch new weather data if no fetch has been started yet
                if (!weatherFetchPending) {
                    LocationRepository.getInstance(appContext);
                    LocationRepository.refreshWeather(appContext, false, !skipLocationUpdate);
                    weatherFetchPending = true;
                }

                // If the user left this activity and returned, make sure the current fullscreen
                // bitmap is updated.
                if (updateOnResume && activityVisible) {
                    LocationRepository lr = LocationRepository.getInstance(appContext);
                    // Uses currentIndex as a position in the repository's location list, the same
                    // position the pager shows.
                    refreshLocation(appContext, (LocationInfo) lr.getLocations().get(currentIndex));
                }

                if (PushRegistration.isEnabled()) {
                    PushRegistration.getInstance(appContext).sendStats(StatsData.buildStats(appContext));
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Marks the restore as a configuration change so the next onCreate skips startLoadTask and
        // default widget creation.
        savedInstanceState.putBoolean("orientationChanged", true);
        savedInstanceState.putBoolean("fetchWeather", weatherFetchPending);
    }
}
