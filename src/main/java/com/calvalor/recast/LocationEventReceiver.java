/*
 * Receives broadcasts about locations, weather, widgets, clock changes and service state, and
 * updates a RecastActivity in response. The action string picks one branch in onReceive. Most
 * branches read the "id" extra, look the location up in the LocationRepository singleton, and ask
 * the activity to redraw, refresh or delete its images. Several branches also change state the
 * activity shares: currentIndex, the refreshing flag and the static currentWidget. The pager and
 * adapter must therefore exist before broadcasts arrive.
 */
package com.calvalor.recast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.calvalor.recast.data.LocationError;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.task.WeatherService;
import com.calvalor.recast.task.WeatherStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handles broadcast events originating from us.
 *
 */
final class LocationEventReceiver extends BroadcastReceiver {

    /** Activity instance. */
    private WeakReference activityRef;

    /**
     * Constructor.
     * @param activity : Activity instance.
     */
    public LocationEventReceiver(final RecastActivity activity) {
        // Held weakly so that this receiver alone does not keep the activity reachable.
        this.activityRef = new WeakReference(activity);
    }

    /**
     * Handler for broadcast events.
     * @param context : A Context.
     * @param intent : An Intent.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Every branch below uses this result without a null check, so the activity must still be
        // reachable whenever a broadcast is delivered.
        RecastActivity activity = (RecastActivity) this.activityRef.get();
        LocationInfo loc;
        LocationInfo prevLoc;
        String action = intent.getAction();

        // Handle updates as a result of getting new weather data
        if (action.equals("com.calvalor.recast.LOCATION_WEATHER_UPDATED")) {
        	// -1 is what getIntExtra returns when "id" is absent, so only broadcasts that carry an
        	// id reach the repository lookup.
        	int locId = intent.getIntExtra("id", -1);
            boolean bChanged = intent.getBooleanExtra("changed", false);
           
            if (locId != -1) {
            	loc = LocationRepository.getInstance(activity.appContext).getLocationById(locId);
            	if (loc != null) {
            		prevLoc = LocationRepository.getInstance(activity.appContext).getLastValidLocation();

            		// If current location has error and have a previous location to revert to then 
            		// reset back to the previous location
            		if ((loc.isCurrentLocation() && prevLoc != null) && (!loc.isRefreshRequested())) { 

            			// This applies only to the current-location entry that is not waiting on a
            			// refresh. If it has a weather error or no weather set, the repository is
            			// rolled back to the last valid location. The in-memory loc is then
            			// overwritten from prevLoc's JSON, so the redraw below shows the previous
            			// data.
            			if ((loc.getWeatherError() != WeatherStatus.NONE || loc.getWeatherSet() == null)) {
            				LocationRepository.getInstance(activity.appContext).updateLocationAndNotify(activity.appContext, prevLoc, false);
            				Log.d("Recast Weather", "onUpdateReceiver - Weather Update Location: " + loc.getLocName() + " .Revert back to previous location - Weather Error=" + loc.getWeatherError());
            				loc.loadFromJson(prevLoc.toJson());
            			}
            		}

            		// Cleared whether or not a rollback happened, so a later failed update for
            		// this location can roll back again.
            		loc.setRefreshRequested(context, false);

            		Log.d("Recast Weather", "onUpdateReceiver - Weather Update Location: " + loc.getLocName() + " changed=" + bChanged);
            		if (activity.getCurrentWidget(loc) != null) { 
                		activity.updateImageView(loc, "newImage");
            		}
            	}
            }
        }
        
        // Handle updates as a result of a refresh (an async process)
        else if (action.equals("com.calvalor.recast.LOCATION_REFRESHED")) {
            int locId = intent.getIntExtra("id", -1);
            boolean weatherFetched = intent.getBooleanExtra("weatherfetched", false);
            LocationError locErr = LocationError.fromOrdinal(intent.getIntExtra("locationerror", LocationError.NONE.ordinal()));
                    	                
            loc = LocationRepository.getInstance(activity.appContext).getLocationById(locId);

            // A weather fetch starts only when the refresh found no location error, fetched no
            // weather, was started by the activity, and is for id 0. A location error instead
            // redraws at once. In every case the progress indicator is hidden and the refreshing
            // flag is reset.
            if (!weatherFetched && locErr == LocationError.NONE && activity.refreshing && locId == 0) { 
            	WeatherService.updateWeather(activity.appContext, loc, true);
            }
            else if (locErr != LocationError.NONE) {
            	activity.updateImageView(loc, "newImage");
            }
            activity.showProgress(false);
            activity.refreshing = false;
		}
        
        else if (action.equals("com.calvalor.recast.LOCATION_REMOVED")) {
            activity.showProgress(false);
            
            int index = intent.getIntExtra("locIndex", -1);
            int locId = intent.getIntExtra("id", -1);
            
            if (locId != -1) {
                activity.deleteImageFiles(locId);
                activity.pagerAdapter.notifyDataSetChanged();
                // The adapter is set again after notifyDataSetChanged so that the pager rebuilds
                // all its pages from the changed list.
                activity.viewPager.setAdapter(activity.pagerAdapter);
                // When the removed entry was at or before the shown page, the index moves back
                // one. Example: removing index 1 while currentIndex is 3 gives 2, which is the
                // same location after the shift. The currentIndex > 0 test keeps the index from
                // going below zero.
                if ((index != -1) && (index <= activity.currentIndex) && (activity.currentIndex > 0)) {
        			activity.currentIndex--;
        			activity.viewPager.setCurrentItem(activity.currentIndex);
        		}
            }
		}
        
        // Handle updates as a result of adding, moving, deleting (an async process)
        else if ((action.equals("com.calvalor.recast.LOCATION_LIST_UPDATED")) ||
        		(action.equals(Intent.ACTION_TIMEZONE_CHANGED)) ||
        		(action.equals(Intent.ACTION_TIME_CHANGED)) ||
        		(action.equals(Intent.ACTION_DATE_CHANGED))) {
            // Any change to the list, time, date or timezone refreshes each location for which the
            // activity has a widget.
            ArrayList<LocationInfo> locList = LocationRepository.getInstance(activity.appContext).getLocations();

            for (int i=0; i<locList.size(); i++) {
                loc = locList.get(i);
                if (activity.getCurrentWidget(loc) != null) {
                	activity.refreshLocation(activity.appContext, loc);
                }
            }
        }
        
        else if (action.equals("com.calvalor.recast.VISIBILITY_CHANGED")) {
        	activity.pagerAdapter.notifyDataSetChanged();
            activity.viewPager.setAdapter(activity.pagerAdapter);

        	int index = intent.getIntExtra("locIndex", -1);
            // This uses the same index adjustment as removal, here for a location that was hidden.
            if ((index != -1) && (index <= activity.currentIndex) && (activity.currentIndex > 0)) {
    			activity.currentIndex--;
    			activity.viewPager.setCurrentItem(activity.currentIndex);
    		}
        }
        
        // Handle updates as a result of a timezone change
        else if ((action.equals("com.calvalor.recast.TIMEZONE_CHANGED")) ||
        		(action.equals("com.calvalor.recast.LOCATION_ATTRIB_UPDATED"))) {
        	int locId = intent.getIntExtra("id", -1);
            
            if (locId != -1) {
                loc = LocationRepository.getInstance(activity.appContext).getLocationById(locId);
                if (activity.getCurrentWidget(loc) != null) {
                	activity.updateImageView(loc, "newImage");
                }
            }
        }
        
        // Handle widget updates, i.e. changes to the widget (theme, etc)
        else if (action.equals("com.calvalor.recast.WIDGET_UPDATED")) {
        	Context c = activity.getApplicationContext();
        	int widgetId = intent.getIntExtra("id", -1);
        	if (widgetId != -1) {
        		WidgetManager.getInstance(c);
        		// Only widget ids 100000 and 100001 are handled; any other id does nothing here.
        		// The current orientation decides whether the portrait or landscape full-screen
        		// widget becomes current.
        		if (widgetId == 100000 || widgetId == 100001) {
        			if (activity.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            			RecastActivity.currentWidget = WidgetManager.getInstance(c).getFullScreenWidget(WidgetLayout.FULL_PORTRAIT);
            		}
            		else {
            			RecastActivity.currentWidget = WidgetManager.getInstance(c).getFullScreenWidget(WidgetLayout.FULL_LANDSCAPE);
            		}

                    ArrayList<LocationInfo> locList = LocationRepository.getInstance(c).getLocations();

                    // delete possibly impacted images
                    for (int i=0; i<locList.size(); i++) {
                        // Images for every location are deleted before the templates are compared,
                        // whether or not they then match.
                        activity.deleteImageFiles(locList.get(i).getLocId());
                    }

        			// The comparison is done by template string. A match purges the image cache,
        			// redraws the page at currentIndex first, and then redraws the rest, skipping
        			// currentIndex so that no page is drawn twice.
        			if (WidgetManager.getInstance(context).getById(widgetId).getTemplate().toString().equals(RecastActivity.currentWidget.getTemplate().toString())) {

        				// Remove all cached image info
        				activity.purgeImageCache();

        				// Redraw all images from scratch changing widgets
        				loc = LocationRepository.getInstance(c).getLocations().get(activity.currentIndex);
        				activity.updateImageView(loc, "newImage");
        				for (int i=0; i<locList.size(); i++) {
        					loc = locList.get(i);
        					if (i != activity.currentIndex) {
        						activity.updateImageView(loc, "newImage");
        					}
        				}
        			}
        		}
            }
        }
        
        // Handle services to be stopped/started
        else if ("com.calvalor.recast.action.SERVICE_STATE_CHANGED".equals(intent.getAction())) {
			// A missing "state" extra defaults to 0, which registers the state receiver. Any
			// nonzero value unregisters the receivers instead.
			int state = intent.getIntExtra("state", 0);
			if (state == 0) {
				activity.registerStateReceiver();
			} else {
				activity.unregisterReceivers();
			}
        }
    }

 }
