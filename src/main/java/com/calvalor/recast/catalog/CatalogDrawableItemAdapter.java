/*
 * Extends the drawable list adapter with two behaviours. When removing an item empties the list,
 * it shows an optional placeholder row instead. Rows whose map has "po" set to true get a trailing
 * icon on the item name when the app is not the full version.
 */
package com.calvalor.recast.catalog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.calvalor.recast.support.FeatureFlags;
import com.calvalor.recast.R;
import com.calvalor.recast.settings.fragments.DrawableItemAdapter;

import java.util.HashMap;
import java.util.List;

public class CatalogDrawableItemAdapter extends DrawableItemAdapter {
	/**
	 * Placeholder row added back when removal leaves the list empty; if null, the list is simply
	 * left empty.
	 */
	protected HashMap<String, Object> mNoItemsEntry;
	/**
	 * Loaded on first use and shared by every row after that.
	 */
	Drawable mPODrawable;

	public void setNoItemsEntry(HashMap<String, Object> noitem) {
		mNoItemsEntry = noitem;
	}
	
	@Override
    protected void removeItemInternal(HashMap<String, Object> itemToRemove) {
    	if (itemToRemove != null) {
    		mItemList.remove(itemToRemove);
    		
    		// if nothing to show then add the 'no items' entry
    		if (mItemList.size() == 0 && mNoItemsEntry != null) mItemList.add(mNoItemsEntry);
    		// Runs only for a non-null item, whether or not it was in the list.
    		this.notifyDataSetChanged();
    	}
	}
	
	public CatalogDrawableItemAdapter(Context context, List<HashMap<String, Object>> items, int layout) {
		super(context, items, layout);
	}

	@Override
	protected void updateViewDetails(View convertView, HashMap<String, Object> item) {
		if (convertView != null && item != null) {
			// Any exception, such as a "po" value that is not a Boolean, leaves the row as it is.
			try {
				Boolean po = (Boolean) item.get("po");
				if (po != null && po == true) {
					if (!FeatureFlags.isFullVersion()) {
						TextView tv = (TextView) convertView.findViewById(R.id.itemName);
						if (mPODrawable == null) {
						    mPODrawable = mContext.getResources().getDrawable(R.drawable.paid_only);
						    // setCompoundDrawables uses the drawable's own bounds, so they are set
						    // to its intrinsic size once, when it is first loaded.
						    mPODrawable.setBounds(0, 0, mPODrawable.getIntrinsicWidth(), mPODrawable.getIntrinsicHeight());
						}
						tv.setCompoundDrawables(null, null, mPODrawable, null);
					}
				}
			} catch (Exception ex) {
			}
		}
	}
}
