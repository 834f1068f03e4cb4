package com.calvalor.recast.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.AutoRotateSetting;
import com.calvalor.recast.provider.RecastWidgetProvider;

/**
 * A class that monitors ROTATION-related settings and processes them as required.
 *
 */
final class AutoRotateObserver extends ContentObserver {
	private Context context;
	
	/**
	 * Class constructor.
	 * @param handler The handler on which change notifications are delivered.
	 * @param context The context used to access settings and widgets.
	 */
	public AutoRotateObserver(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}
	
	final void startObserving() {
		context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, this);
	}
	
	final void stopObserving() {
		context.getContentResolver().unregisterContentObserver(this);
	}
	
    @Override
    public final void onChange(boolean selfChange) {
    	ActionStore store = ActionStore.getInstance(context);
    	AutoRotateSetting action = (AutoRotateSetting) store.getUtility("autorotate");
    	if (action != null) {
    		if (action.applyAutoRotate(context)) {
		    	RecastWidgetProvider.updateWidgetsMatching(context, AppWidgetManager.getInstance(context), "autorotate");
    		}
    	}
    }

}
