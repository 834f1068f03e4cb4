/*
 * Receives location fixes and folds each one into the repository's current location. Each callback
 * first checks whether the repository still has listeners, then removes the update requests, so
 * one fix ends the current round of updates. A fix that arrives after the listeners were cleared
 * is logged and dropped. A non-null fix is reverse-geocoded into a fresh LocationInfo and compared
 * with the current one. A different place is saved, applied and announced as changed, while an
 * equal one is only announced again. The context is held weakly and read again on every callback.
 */
package com.calvalor.recast.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

/** 
 * Simple location listener that serves as the listener for location updates. 
 */
final class LocationChangeListener implements LocationListener {
    
    
    // Members ---------------------------------------------------------------
    
    private boolean active = false;
    
    /**
     * The context that invoked the listener.
     */
    private WeakReference contextRef;
    
    private final String provider;
    
    // Construction ----------------------------------------------------------
    
    public LocationChangeListener(Context context, String provider, boolean active) {
        // A weak reference lets the context be collected while the listener is still registered,
        // and get() then returns null.
        this.contextRef = new WeakReference(context);
        this.active = active;
        this.provider = provider;
    }
    
    public final String getProvider() {
        return this.provider;
    }
    
    // LocationListener ------------------------------------------------------
    
    @Override
    public final void onLocationChanged(Location location) {
        Context context = (Context)this.contextRef.get();
        LocationRepository repo = LocationRepository.getInstance(context);
        // This is read before removeUpdateListeners runs, so it shows whether anyone was waiting
        // when this fix arrived, not the state after the removal.
        boolean isOwnerActive = LocationRepository.hasListeners(repo);
        
        // Remove location update requests.
        repo.removeUpdateListeners(context);
        
        if (isOwnerActive == false) {
            Log.i("Recast LocationManager", "onLocationChanged called after clearing listeners... ignoring");
        } else {
            
            // If location has changed, create a new location
            if (location != null) {
                Log.i("Location Changed", location.getProvider());
                
                // currentLocation is the object that gets changed and passed on. The geocoded
                // candidate below is used only to compare with it and to supply a name and an
                // error.
                LocationInfo currentLocation = repo.getOrCreateCurrentLocation(context); 
                LocationInfo newLocation = new LocationInfo();
                newLocation.geocodeCoordinates(context, location.getLatitude(), location.getLongitude(), false);
                
                // saveLastValidLocation is called before currentLocation is touched, so anything
                // it records comes from before this fix.
                if (currentLocation.isLocationDifferent(newLocation) ) {
                    // Save last valid location
                    repo.saveLastValidLocation(context);
                    
                    // The error comes from the geocoded candidate, but the coordinates are taken
                    // again from the raw fix rather than from the candidate.
                    currentLocation.setLocationError(newLocation.getLocationError());
                    
                    // Update location
                    currentLocation.setLocation(
                        context, 
                        location.getLatitude(), 
                        location.getLongitude(), 
                        newLocation.getLocName());
                    
                    Log.i("Location Change", "New location: " + currentLocation.getDisplayName() + ". Lon=" + currentLocation.getLongitude() + ". Lat=" + currentLocation.getLatitude());
                    
                    // Update Data and Notify
                    repo.updateLocationAndNotify(context, currentLocation, true);
                } else {
                    // When the place is the same, the current object is sent again unchanged.
                    LocationRepository.notifyLocationUpdated(context, currentLocation);
                    Log.i("Location Change", "Location is the same - notify with changed=false");
                }
            }
            
            // This is also reached for a null fix, so active becomes false whenever listeners were
            // present. On the ignored path above it keeps its value.
            this.active = false;
        }
    }

    @Override
    public final void onProviderDisabled(String arg0) {
        // nothing
    }

    @Override
    public final void onProviderEnabled(String arg0) {
        // nothing
    }

    @Override
    public final void onStatusChanged(String arg0, int arg1, Bundle arg2) {
        // nothing
    }
    
}
