/*
 * Supplies ViewPager pages for the shareable widgets. reloadItems fills items with copies of
 * WidgetManager's widgets, skipping FULL_PORTRAIT layouts on Google TV, and then notifies the
 * pager. Each page is inflated from widgetsharepreview, tagged with its widget id, and handed to
 * SharingItemsFragment.loadPreview to receive its image. The fragment reads items directly through
 * getItems, so page positions and cached preview indexes share one order.
 */
package com.calvalor.recast.sharing;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.calvalor.recast.R;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

final class SharingPagerAdapter extends android.support.v4.view.PagerAdapter {
    private ArrayList<Widget> items = new ArrayList<Widget>();
    private final SharingItemsFragment fragment;
    private final Context context;

    public SharingPagerAdapter(SharingItemsFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position)
    {
        ViewPager pager = (ViewPager) container;
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.widgetsharepreview, null);
        Widget item = items.get(position);
        // This id string is what loadPreview parses to find the page again.
        view.setContentDescription(Integer.toString(item.getId()));
        // The view is added before loadPreview runs, because loadPreview returns early on an empty
        // pager and searches the pager's children.
        pager.addView(view);
        Log.i("## instantiateItem ##", item.getName());
        fragment.loadPreview(this.context, item, position);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        ((ViewPager) container).removeView(v);
    }

    @Override
    public final boolean isViewFromObject(View v, Object o) {
        return v == (View) o;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        // The title comes from WidgetManager's unfiltered list rather than from items. A position
        // past the end of that list gives an empty title.
        List<Widget> widgets = WidgetManager.getInstance(this.context).getWidgets();
        // Generate title based on item position
        String title = widgets.size() > position ? widgets.get(position).getName() : "";
        return title;
    }

    public final ArrayList<Widget> getItems() {
        return items;
    }

    public final void reloadItems() {
        // The list object itself is kept and refilled, so a reference returned earlier by getItems
        // sees the new contents.
        items.clear();
        boolean googleTv = AppUtils.isGoogleTv(this.context);
        ArrayList<Widget> widgets = WidgetManager.getInstance(this.context).getWidgets();
        for (Widget item : widgets) {
            if (item.getLayout().toString().equals(WidgetLayout.FULL_PORTRAIT.toString()) && googleTv) {
                continue;
            }
            // Each entry is a new Widget loaded from the original widget's JSON, not the manager's
            // own object.
            Widget newItem = new Widget();
            newItem.loadFromJson(item.toJson());
            items.add(newItem);
        }
        // Makes the pager query getCount again and instantiate pages for the new items.
        notifyDataSetChanged();
    }
}
