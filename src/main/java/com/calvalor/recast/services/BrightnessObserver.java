package com.calvalor.recast.services;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.BrightnessSetting;
import com.calvalor.recast.provider.RecastWidgetProvider;

/**
 * A class that monitors BRIGHTNESS-related settings and processes them as required.
 *
 */
final class BrightnessObserver extends ContentObserver {
	private Context context;
	
	/**
	 * Class constructor.
	 * @param h The handler on which change notifications are delivered.
	 * @param context The context used to access settings and widgets.
	 */
	BrightnessObserver(Handler h, Context context) {
		super(h);
		this.context = context;
	}
	
	final void startObserving() {
		ContentResolver cr = context.getContentResolver();
		cr.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, this);
		cr.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, this);
	}
	
	final void stopObserving() {
		context.getContentResolver().unregisterContentObserver(this);
	}
	
    @Override
    public final void onChange(boolean selfChange) {
    	ActionStore store = ActionStore.getInstance(context);
    	BrightnessSetting action = (BrightnessSetting) store.getUtility("brightness");
    	if (action != null) {
    		if (action.applyBrightness(context)) {
	    		// Ensure widget UI is updated
	    		RecastWidgetProvider.updateWidgetsMatching(context, AppWidgetManager.getInstance(context), "brightness");
    		}
    	}
    }
    
}
