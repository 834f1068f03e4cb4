/*
 * Keeps the pager owner's currentIndex equal to the selected page and refreshes the activity's
 * navigation arrows, passing showNavArrows through to updateArrows.
 */
package com.calvalor.recast;

import android.support.v4.view.ViewPager;

final class RecastPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final RecastActivity activity;
    protected RecastActivity pager;

    public RecastPageChangeListener(RecastActivity activity1, RecastActivity recastactivity) {
    	super();
        activity = activity1;
    	pager = recastactivity;
    }

    @Override
    public final void onPageSelected(int i) {
    	pager.currentIndex = i;

    	// Equivalent to updateArrows(activity.showNavArrows).
    	if (!activity.showNavArrows)
    		activity.updateArrows(false);
    	else
    		activity.updateArrows(true);
    }

    /**
     * Scroll state changes are ignored.
     */
    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}
