/*
 * Builds, on a background thread, the list of preview items for the asset set picked in
 * AssetItemsDialogFragment, and hands that list back to the fragment once the work ends. The
 * static fields assetType and defaultLayout on the fragment choose what gets built. The fragment
 * and context are held only through weak references, and both are cleared once the result is
 * delivered or the task is cancelled.
 */
package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.os.AsyncTask;

import com.calvalor.recast.data.IconKind;
import com.calvalor.recast.data.IconSet;
import com.calvalor.recast.data.IconSetRegistry;
import com.calvalor.recast.data.IconSetStore;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.UtilitySet;
import com.calvalor.recast.data.WeatherAsset;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A background task that builds a list of the assets that comprise an asset set
 * (icon set or utility set).
 */
public final class AssetItemsLoadTask extends AsyncTask {

	/**
	 * Weak so that a pending task does not keep the dialog fragment or its context alive.
	 */
	private final WeakReference fragmentRef;
	private final WeakReference contextRef;
	/**
	 * Filled in doInBackground and read in onPostExecute, so the list is the real result and the
	 * returned value is unused.
	 */
	private final ArrayList items;

	/**
	 * Constructor method
	 * 
	 * @param ctx Context used to load resources
	 * @param df DialogFragment using this asynch task
	 */
	public AssetItemsLoadTask(Context ctx, AssetItemsDialogFragment df) {
		this.fragmentRef = new WeakReference(df);
		this.contextRef = new WeakReference(ctx);
		this.items = new ArrayList();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(Object... arg0) {
		// Erase last used items list and rebuild it
		this.items.clear();

		// Any assetType other than the two handled strings leaves the list empty.
		if (AssetItemsDialogFragment.assetType.equals("iconsets")) {
			Context ctx = (Context) this.contextRef.get();

			ArrayList locs = LocationRepository.getInstance(ctx).getLocations();
			// Only the first stored location feeds the previews, and with no locations the
			// icon-set list stays empty.
			LocationInfo loc = locs.isEmpty() ? null : (LocationInfo) locs.get(0);
			if (loc != null) {

				// Build a preview of every icon kind of the matching icon set, using the first location
				ArrayList isets = IconSetStore.getInstance(ctx).getIconSets();
				for(int i=0; i < isets.size();i++) {
					IconSet iset = (IconSet) isets.get(i);
					// The first set whose id equals defaultLayout is used, and the break below
					// ends the search.
					if (iset.getId().equals(AssetItemsDialogFragment.defaultLayout)) {

						// One preview per IconKind, in enum declaration order, so the list size
						// equals the number of kinds.
						IconKind kinds[] = IconKind.values();
						for(int j=0; j < kinds.length;j++) {

							IconKind kind = kinds[j];
							HashMap assetItem = WeatherAsset.buildPreview(ctx, iset, iset.getWeatherAsset(kind), loc);
							this.items.add(assetItem);
						}
						break;
					}
				}
			}
		} else if (AssetItemsDialogFragment.assetType.equals("utilsets")) {
			Context ctx = (Context) this.contextRef.get();

			// Utility sets are looked up in the registry rather than in IconSetStore.
			ArrayList uisets = IconSetRegistry.getInstance(ctx).getAll();
			for(int i=0; i < uisets.size();i++) {
				UtilitySet uiSet = (UtilitySet) uisets.get(i);
				if (uiSet.getId().equals(AssetItemsDialogFragment.defaultLayout)) {

					// Items are asked for by fixed key in this order, and any key the set cannot
					// build yields null and is skipped.
					HashMap assetItem = uiSet.buildItem(ctx,"wifi");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"batterylevel");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"bluetooth");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"gps");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"airplane");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"weather");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"brightness");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"autorotate");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"sound");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"autosync");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"lockscreen");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"settings");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}

					assetItem = uiSet.buildItem(ctx,"refresh");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}
					assetItem = uiSet.buildItem(ctx,"wifi");
					if (assetItem != null) {							
						this.items.add(assetItem);
					}
					break;
				}
			}
		}
		// Nothing is returned because the items travel through the field.
		return null;
	}

	/** 
	 * 
	 * Override the <code>onCancelled</code> method to still call the same method on the 
	 * superclass and dereference the weak references.
	 * 
	 * @return void No Return Value
	 */    
	@Override
	protected final void onCancelled()  
	{  
		// AsyncTask calls onCancelled instead of onPostExecute, so onItemsLoaded never runs after
		// a cancel.
		super.onCancelled();

		if(this.fragmentRef != null) {
			this.fragmentRef.clear();
		}
		this.contextRef.clear();
	}  

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(null)
	 */
	@Override
	protected final void onPostExecute(Object result) {
		// The cast succeeds because doInBackground always returns null.
		super.onPostExecute((Void)result);

		// The fragment is passed exactly as the weak reference yields it, which is null if it has
		// already been collected.
		if(this.fragmentRef != null) {
			// Process the items 
			AssetItemsDialogFragment.onItemsLoaded((AssetItemsDialogFragment) this.fragmentRef.get(),this.items);
			this.fragmentRef.clear();
		}

		// Released here because the task does no further work after delivering its items.
		this.contextRef.clear();
	}
}
