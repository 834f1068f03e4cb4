/*
 * Handles touches on the widget preview by hit-testing them against the current widget's component
 * bounds. Those bounds are fractions of the screen, with the action bar height taken off the
 * height. A press first checks whether the location or weather is in error; if so, a press on the
 * location component opens the error help screen. A press on a utility component gives feedback
 * and then either starts a refresh or runs a registered action. A press that hits none of these
 * shows the navigation arrows. Releasing, cancelling or scrolling hides them again, unless the
 * activity keeps the arrows shown all the time.
 */
package com.calvalor.recast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.LocationError;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.WidgetBounds;
import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.RegistryItem;
import com.calvalor.recast.settings.ErrorHelpActivity;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeedbackPlayer;
import com.calvalor.recast.task.WeatherService;
import com.calvalor.recast.task.WeatherStatus;

import java.util.ArrayList;

final class RecastTouchListener implements android.view.View.OnTouchListener {
	final RecastActivity activity;
    private final FragmentActivity fragmentActivity;
    private final LocationInfo location;

    RecastTouchListener(RecastActivity activity, FragmentActivity fragmentActivity, LocationInfo location) {
    	this.activity = activity;
        this.fragmentActivity = fragmentActivity;
        this.location = location;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            boolean showArrows = true;
            Context context = activity.getApplicationContext();
            // Uses the full display size, not the view size, so the fractions in the widget bounds
            // map to screen pixels.
            Display display = ((WindowManager)activity.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight() - AppUtils.getActionBarHeight(fragmentActivity);
            // The && binds tighter than the ||. A location id of zero counts as an error only when
            // the repository also reports a location error.
            if (location.getWeatherError() != WeatherStatus.NONE || location.getLocationError() == LocationError.INVALID_LOCATION_NAME || location.getLocId() == 0L && LocationRepository.hasLocationError(context)) {
                ComponentItem locationItem = RecastActivity.currentWidget.getComponent("location");
                WidgetBounds locationBounds = locationItem.getBounds();
                // Bounds are fractions. For example, x 0.1 on a 1080-pixel width gives left 108.
                int left = (int)(locationBounds.getX().doubleValue() * screenWidth);
                int top = (int)(locationBounds.getY().doubleValue() * screenHeight);
                int height = (int)(locationBounds.getHeight().doubleValue() * screenHeight);
                int width = (int)(locationBounds.getWidth().doubleValue() * screenWidth);
                if ((new Rect(left, top, width + left, height + top)).contains((int)event.getX(), (int)event.getY())) {
                    Intent intent = new Intent(context, ErrorHelpActivity.class);
                    intent.putExtra("locationid", location.getLocId());
                    activity.startActivity(intent);
                    // Handling the touch here keeps the arrows from appearing for this press.
                    showArrows = false;
                }
            }
            if (RecastActivity.currentWidget != null && RecastActivity.currentWidget.isValid()) {
                ArrayList components = RecastActivity.currentWidget.getComponents();
                // Touch targets get a margin of 2% of the screen size
                int marginX = (int)(screenWidth * 0.02);
                // On a 1080-pixel width the margin is (int)21.6 = 21. The hit area grows by 21
                // pixels on each side, so it widens by 42 in total.
                int marginY = (int)(screenHeight * 0.02);
                for (int index = 0; index < components.size(); index++) {
                    ComponentItem component = (ComponentItem)components.get(index);
                    // Only utility components react to touches; any other component is ignored
                    // here.
                    if (component.isUtility()) {
                        WidgetBounds bounds = component.getBounds();
                        // For example, x 0.5 and width 0.1 on 1080 pixels give left (int)(540 -
                        // 21) = 519 and width (int)(108 + 42) = 150, so the area reaches 669.
                        int left = (int)(bounds.getX().doubleValue() * screenWidth - marginX);
                        int top = (int)(bounds.getY().doubleValue() * screenHeight - marginY);
                        int height = (int)(bounds.getHeight().doubleValue() * screenHeight + marginY * 2);
                        int width = (int)(bounds.getWidth().doubleValue() * screenWidth + marginX * 2);
                        if ((new Rect(left, top, width + left, height + top)).contains((int)event.getX(), (int)event.getY())) {
                            FeedbackPlayer.performFeedback(context);
                            if (component.getType().equals("refresh")) {
                                activity.refreshing = true;
                                activity.showProgress(true);
                                location.setRefreshRequested(context, true);
                                if (location.isCurrentLocation())
                                    LocationRepository.getInstance(context).updateLocationIfStale(context, true);
                                WeatherService.updateWeather(context, location, true);
                            } else {
                                // Any other type is looked up as an action. An unknown type does
                                // nothing, but it still counts as a hit and hides the arrows.
                                RegistryItem registryitem = ActionStore.getInstance(context).getAction(component.getType());
                                if (registryitem != null)
                                    registryitem.execute(context, RecastActivity.currentWidget.getId());
                            }
                            showArrows = false;
                        }
                    }
                }
            }
            // Arrows appear only for a press that hit nothing, and only when the activity is not
            // already keeping them shown.
            if (showArrows && !activity.showNavArrows)
                activity.updateArrows(true);
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_SCROLL:
            // Any end of the gesture hides the temporary arrows.
            if (!activity.showNavArrows)
                activity.updateArrows(false);
            break;
        default:
            break;
        }
        // Every event is consumed, so the later events of the gesture reach this listener.
        return true;
    }
}
