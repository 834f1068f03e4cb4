/*
 * Holds the data for one catalog page and builds its CatalogFragment on demand. createFragment
 * instantiates the fragment and then copies the listener, the preselected item, the item list, the
 * lock flag, the type and the name into it. The activity values are read at call time, so changes
 * made to AssetCatalogActivity later do not reach an existing fragment.
 */
package com.calvalor.recast.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvalor.recast.catalog.CatalogFragment;

import java.util.ArrayList;

public final class CatalogTab {
    private final String title;
    private final Bundle arguments;

    private final AssetCatalogActivity activity;
    private final String assetType;
    private final String category;
    private final ArrayList items;
    /**
     * Replaced on each createFragment call, so only the most recently built fragment is
     * referenced.
     */
    private CatalogFragment fragment;

    public CatalogTab(AssetCatalogActivity activity, String assetType, String title,
                      String category, ArrayList items) {
        this.activity = activity;
        this.assetType = assetType;
        this.category = category;
        // Always null, so the fragment gets no argument bundle and receives all of its state
        // through the setter calls in createFragment.
        this.arguments = null;
        this.items = items;
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final CatalogFragment createFragment() {
        fragment = (CatalogFragment) Fragment
                .instantiate(activity,
                        CatalogFragment.class
                                .getName(),
                        arguments);
        fragment.setListener(this.activity);
        fragment.selectAsset(this.activity.promptItem);
        fragment.setAssets(items);
        fragment.setListLocked(this.activity.listLocked);
        fragment.setAssetType(category, assetType);
        fragment.setAssetName(this.activity.title);
        return fragment;
    }
}
