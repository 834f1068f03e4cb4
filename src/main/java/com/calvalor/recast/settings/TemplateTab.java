/*
 * Describes one template page, with its title, asset type, category and item list, and builds the
 * DrawablesFragment that shows it. createFragment keeps the fragment it built, so refresh can push
 * a list set by setItems into it and reload it. Before createFragment has run, refresh does
 * nothing and setItems only affects the next fragment built.
 */
package com.calvalor.recast.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvalor.recast.settings.fragments.DrawablesFragment;

import java.util.ArrayList;

public final class TemplateTab {
    private final String title;
    private final Bundle arguments;
    private ArrayList items;

    private final TemplateViewActivity activity;
    private final String assetType;
    private final String category;
    private DrawablesFragment fragment;

    public TemplateTab(TemplateViewActivity activity, String assetType, String title,
                       String category, ArrayList items) {
        this.activity = activity;
        this.assetType = assetType;
        this.category = category;
        this.arguments = null;
        this.items = items;
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    public final String getAssetType() {
        return this.assetType;
    }

    public final void refresh() {
        if (fragment != null) {
            fragment.setCatalog(items);
            fragment.reload();
        }
    }

    /**
     * Created with a null argument bundle, so the title, type and catalog come only from these
     * setters; category serves both as the title and as the first type argument.
     */
    public final DrawablesFragment createFragment() {
        fragment = (DrawablesFragment)
                Fragment.instantiate(activity, DrawablesFragment.class.getName(), arguments);
        fragment.setTitle(category);
        fragment.setAssetTypeAndLayout(category, assetType);
        fragment.setCatalog(items);
        return fragment;
    }
}
