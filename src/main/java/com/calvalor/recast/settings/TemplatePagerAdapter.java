package com.calvalor.recast.settings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public final class TemplatePagerAdapter extends android.support.v4.app.x {
    private final ArrayList tabs;
    private final ViewPager viewPager;

    public TemplatePagerAdapter(FragmentActivity parent, ViewPager viewPager) {
        super(parent.d());
        this.tabs = new ArrayList();
        this.viewPager = viewPager;
        this.viewPager.a(this);
    }

    @Override
    public final Fragment a(int position) {
        return ((TemplateTab)
                this.tabs.get(position)).createFragment();
    }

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
        this.c();
    }

    @Override
    public final int b() {
        return this.tabs.size();
    }

    @Override
    public final CharSequence b(int position) {
        return ((TemplateTab)
                this.tabs.get(position)).getTitle();
    }
}
