package com.calvalor.recast.data;

import java.util.ArrayList;

/**
 * An interface for implementing classes that wish to be notified when assets 
 * have been loaded from the online service.
 */
public interface AssetListener {
    
    /** 
     * The event handler for loading of templates
     * @param widgets The template objects.
     */
    public void onTemplatesLoaded(ArrayList widgets);
    
    /** 
     * The event handler for loading of online assets.
     * @param assets The assets.
     */
    public void onAssetsLoaded(ArrayList assets);
    
    /**
     * The event handler for an attempt to load assets failing.
     */
    public void onLoadFailed();
}
