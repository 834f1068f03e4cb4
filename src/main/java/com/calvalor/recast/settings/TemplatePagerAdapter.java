/*
 * Backs the template screen's ViewPager with one DrawablesFragment per TemplateTab, in insertion
 * order. The constructor attaches the adapter to the pager, and addTab appends a tab and notifies
 * so the pager sees the new count. findTab lets the activity reuse an existing tab for an asset
 * type instead of adding a duplicate when the tabs are rebuilt.
 */
package com.calvalor.recast.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public final class TemplatePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private final ArrayList tabs;
    private final ViewPager viewPager;

    public TemplatePagerAdapter(FragmentActivity parent, ViewPager viewPager) {
        super(parent.getSupportFragmentManager());
        this.tabs = new ArrayList();
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
    }

    @Override
    public final Fragment getItem(int position) {
        return ((TemplateTab)
                this.tabs.get(position)).createFragment();
    }

    /**
     * A linear scan comparing each tab's asset type with key; it returns the first match, or null
     * when none matches, as with an empty list.
     */
    public final TemplateTab findTab(String key) {
        for (int i = 0; i < this.tabs.size(); i++) {
            if (((TemplateTab) this.tabs.get(i)) .getAssetType() .equals(key))
            {
                return (TemplateTab) this.tabs.get(i);
            }
        }

        return null;
    }

    public final void addTab(TemplateTab tab) {
        this.tabs.add(tab);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.tabs.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return ((TemplateTab)
                this.tabs.get(position)).getTitle();
    }
}
