/*
 * Supplies one pager page per location in LocationRepository. Each page is inflated from
 * mainviewcontent, given the location's index as its content description, added to the ViewPager
 * and then drawn by the activity. The page view itself is the key object, so isViewFromObject
 * compares by identity and destroyItem just removes that view.
 */
package com.calvalor.recast;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;

final class RecastPagerAdapter extends android.support.v4.view.PagerAdapter {
	final RecastActivity activity;
	protected FragmentActivity fragmentActivity;
	
	public RecastPagerAdapter(RecastActivity activity1, FragmentActivity fragmentactivity) {
		super();
		activity = activity1;
		fragmentActivity = fragmentactivity;
	}

    @Override
    public final int getCount() {
        // The count is read from the repository on every call rather than cached.
        return LocationRepository.getInstance(activity.appContext).getLocations().size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        return view == (View)obj;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewgroup, int i) {
        ViewPager viewpager = (ViewPager)viewgroup;
        View view = fragmentActivity.getLayoutInflater().inflate(R.layout.mainviewcontent, null);
        LocationInfo locationinfo = (LocationInfo)LocationRepository.getInstance(activity.appContext).getLocations().get(i);
        view.setContentDescription(Integer.toString(locationinfo.getLocIndex()));
        // The view is attached before drawLocationImage runs, so drawing happens on a page already
        // in the pager.
        viewpager.addView(view);
        activity.drawLocationImage(activity.appContext, locationinfo, locationinfo.getLocationError());
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup viewgroup, int i, Object obj) {
        ((ViewPager)viewgroup).removeView((View)obj);
    }
}
