/*
 * Backs a ViewPager with one fragment per CatalogTab, kept in the order the tabs were added. The
 * constructor attaches the adapter to the pager straight away, and addTab appends a tab and calls
 * notifyDataSetChanged so the pager sees the new count and titles. getItem and getPageTitle index
 * the same list, so a position must be below getCount.
 */
package com.calvalor.recast.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public final class CatalogPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private final ArrayList tabs;
    private final ViewPager viewPager;

    public CatalogPagerAdapter(FragmentActivity parent, ViewPager viewPager) {
        super(parent.getSupportFragmentManager());
        this.tabs = new ArrayList();
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
    }

    @Override
    public final Fragment getItem(int position) {
        return ((CatalogTab)
                this.tabs.get(position)).createFragment();
    }

    /**
     * Builds a tag of the form "android:switcher:<viewId>:<position>"; for example, viewId 5 and
     * position 2 give "android:switcher:5:2".
     */
    static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }

    public final void addTab(CatalogTab tab) {
        this.tabs.add(tab);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.tabs.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return ((CatalogTab)
                this.tabs.get(position)).getTitle();
    }
}
