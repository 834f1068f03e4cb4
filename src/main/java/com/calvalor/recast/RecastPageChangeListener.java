package com.calvalor.recast;

import android.support.v4.view.ai;

final class RecastPageChangeListener extends ai {
	final RecastActivity activity;
    protected RecastActivity pager;

    public RecastPageChangeListener(RecastActivity activity1, RecastActivity recastactivity) {
    	super();
        activity = activity1;
    	pager = recastactivity;
    }

    @Override
    public final void a(int i) {
    	pager.currentIndex = i;

    	if (!activity.showNavArrows)
    		activity.updateArrows(false);
    	else
    		activity.updateArrows(true);
    }

    @Override
    public final void b(int i) {
    }
}
