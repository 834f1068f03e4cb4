package com.calvalor.recast.catalog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.calvalor.recast.R;
import com.calvalor.recast.settings.fragments.SelectableListAdapter;
import com.calvalor.recast.support.FeatureFlags;

import java.util.HashMap;
import java.util.List;

/**
 * This page implements the adapter required to feed the fields into the page UI.
 */
public final class CatalogItemAdapter extends SelectableListAdapter {

    /**
     * Item put back into the list once the list becomes empty.
     */
    protected HashMap pendingItem;

    /**
     * The asset type being displayed. Used to decide which items are locked.
     */
    private final String assetType;

    /**
     * Access to the paid badge.
     */
    Drawable paidBadge;

    /**
     * Create the catalog item adapter.
     * @param context The context of the activity/application.
     * @param items The initial items to use.
     */
    public CatalogItemAdapter(Context context, List items, String assetType) {
        super(context, items, R.layout.catalogdrawableitem);
        this.assetType = assetType;
    }

    /**
     * Used to indicate if the specified asset should be rendered as "Locked" in the user
     * interface.
     *
     * @param item The item.
     * @return Returns the locked status
     */
    public static boolean isLocked(HashMap item, String assetType) {
        boolean result = false;
        if (item != null && assetType != null) {
            Boolean paidOnly = (Boolean) item.get("po");
            String downloadId = (String) item.get("dl");
            // Paid only items are locked unless the full version is present. Items without a
            // download id are locked, except templates and color sets.
            if ((paidOnly != null && paidOnly == true) && !FeatureFlags.isFullVersion()) {
                    result = true;
            } else if (downloadId == null || downloadId.length() == 0) {
                if (!assetType.equals("templates") && !assetType.equals("colorsets")) {
                    result = true;
                }
            }
            if (item.get("support") != null) {
                // Do not lock the more pane item.
                result = false;
            }
        }

        return result;
    }

    @Override
    protected final void onBindItemView(View view, HashMap item) {
        try {
            if (view != null && item != null && isLocked(item, assetType)) {
                TextView text = (TextView) view.findViewById(R.id.itemName);
                if (paidBadge == null) {
                    paidBadge = context.getResources().getDrawable(R.drawable.paid_only);
                    paidBadge.setBounds(0, 0, paidBadge.getIntrinsicWidth(), paidBadge.getIntrinsicHeight());
                }
                text.setCompoundDrawables(null, null, paidBadge, null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called when creating the end of list item. This is a fake entry.
     */
    public final void setPendingItem(HashMap item) {
        pendingItem = item;
    }

    /**
     * Removes the item from the list and puts the pending item in once the list is empty.
     *
     * @param item The HashMap responsible for the item.
     */
    protected final void removeItem(HashMap item) {
        if (item != null) {
            items.remove(item);
            if (items.size() == 0 && pendingItem != null) {
                items.add(pendingItem);
            }
            notifyDataSetChanged();
        }
    }
}
