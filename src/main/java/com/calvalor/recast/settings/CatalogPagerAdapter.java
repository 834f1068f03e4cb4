package com.calvalor.recast.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public final class CatalogPagerAdapter extends android.support.v4.app.x {
    private final ArrayList tabs;
    private final ViewPager viewPager;

    public CatalogPagerAdapter(FragmentActivity parent, ViewPager viewPager) {
        super(parent.d());
        this.tabs = new ArrayList();
        this.viewPager = viewPager;
        this.viewPager.a(this);
    }

    @Override
    public final Fragment a(int position) {
        return ((CatalogTab)
                this.tabs.get(position)).createFragment();
    }

    public final void addTab(CatalogTab tab) {
        this.tabs.add(tab);
        this.c();
    }

    @Override
    public final int b() {
        return this.tabs.size();
    }

    @Override
    public final CharSequence b(int position) {
        return ((CatalogTab)
                this.tabs.get(position)).getTitle();
    }
}
