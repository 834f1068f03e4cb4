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

    RecastTouchListener(RecastActivity recastactivity, FragmentActivity fragmentactivity, LocationInfo locationinfo) {
    	activity = recastactivity;
        fragmentActivity = fragmentactivity;
        location = locationinfo;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getActionMasked()) {
        case 0: {
            boolean flag = true;
            Context context = activity.getApplicationContext();
            Display display = ((WindowManager)activity.appContext.getSystemService("window")).getDefaultDisplay();
            int i = display.getWidth();
            int j = display.getHeight() - AppUtils.getActionBarHeight(fragmentActivity);
            if (location.getWeatherError() != WeatherStatus.NONE || location.getLocationError() == LocationError.INVALID_LOCATION_NAME || location.getLocId() == 0L && LocationRepository.hasLocationError(context)) {
                ComponentItem componentitem11 = RecastActivity.currentWidget.getComponent("location");
                WidgetBounds widgetbounds = componentitem11.getBounds();
                int j3 = (int)(widgetbounds.getX().doubleValue() * (double)i);
                int k3 = (int)(widgetbounds.getY().doubleValue() * (double)j);
                int l3 = (int)(widgetbounds.getHeight().doubleValue() * (double)j);
                int i4 = (int)(widgetbounds.getWidth().doubleValue() * (double)i);
                if ((new Rect(j3, k3, i4 + j3, l3 + k3)).contains((int)motionevent.getX(), (int)motionevent.getY())) {
                    Intent intent = new Intent(context, ErrorHelpActivity.class);
                    intent.putExtra("locationid", location.getLocId());
                    activity.startActivity(intent);
                    flag = false;
                }
            }
            if (RecastActivity.currentWidget != null && RecastActivity.currentWidget.isValid()) {
                ArrayList arraylist = RecastActivity.currentWidget.getComponents();
                // Touch targets get a margin of 2% of the screen size
                int k1 = (int)((double)i * 0.02);
                int l1 = (int)((double)j * 0.02);
                for (int i2 = 0; i2 < arraylist.size(); i2++) {
                    ComponentItem componentitem1 = (ComponentItem)arraylist.get(i2);
                    if (componentitem1.isUtility()) {
                        WidgetBounds widgetbounds1 = componentitem1.getBounds();
                        int j2 = (int)(widgetbounds1.getX().doubleValue() * (double)i - (double)k1);
                        int k2 = (int)(widgetbounds1.getY().doubleValue() * (double)j - (double)l1);
                        int l2 = (int)(widgetbounds1.getHeight().doubleValue() * (double)j + (double)(l1 * 2));
                        int i3 = (int)(widgetbounds1.getWidth().doubleValue() * (double)i + (double)(k1 * 2));
                        if ((new Rect(j2, k2, i3 + j2, l2 + k2)).contains((int)motionevent.getX(), (int)motionevent.getY())) {
                            FeedbackPlayer.performFeedback(context);
                            if (componentitem1.getType().equals("refresh")) {
                                activity.refreshing = true;
                                activity.showProgress(true);
                                location.setRefreshRequested(context, true);
                                if (location.isCurrentLocation())
                                    LocationRepository.getInstance(context).updateLocationIfStale(context, true);
                                WeatherService.updateWeather(context, location, true);
                            } else {
                                RegistryItem registryitem = ActionStore.getInstance(context).getAction(componentitem1.getType());
                                if (registryitem != null)
                                    registryitem.execute(context, RecastActivity.currentWidget.getId());
                            }
                            flag = false;
                        }
                    }
                }
            }
            if (flag && !activity.showNavArrows)
                activity.updateArrows(true);
            break;
        }
        case 1:
        case 3:
        case 4:
        case 8:
            if (!activity.showNavArrows)
                activity.updateArrows(false);
            break;
        default:
            break;
        }
        return true;
    }
}
