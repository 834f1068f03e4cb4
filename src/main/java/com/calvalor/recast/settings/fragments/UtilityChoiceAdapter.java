/*
 * Fills a single-choice dialog list with registry items and greys out those the widget already
 * contains. getView reuses rows through a holder stored as the view tag, then asks the weakly held
 * widget whether it has an item with the row's id. The none entry is never disabled.
 */
package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.toggle.RegistryItem;

import java.lang.ref.WeakReference;

/**
 * Adapter displaying available utilities to add to a widget.
 *
 */
final class UtilityChoiceAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    /**
     * Held weakly, so the adapter alone does not keep the widget reachable.
     */
    private WeakReference widgetRef;

    public UtilityChoiceAdapter(Context context, RegistryItem[] items, Widget widget) {
        super(context, android.R.layout.select_dialog_singlechoice, items);
        inflater = LayoutInflater.from(context);
        widgetRef = new WeakReference(widget);
    }

    @Override
    public final android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {

        android.view.View itemView;
        UtilityChoiceViewHolder holder;
        boolean disable;

        // A row is inflated only when there is no view to recycle; recycled rows carry their
        // holder in the tag.
        if (convertView == null) {
            itemView = inflater.inflate(android.R.layout.select_dialog_singlechoice, null);

            holder = new UtilityChoiceViewHolder(this);
            holder.label = (TextView) itemView.findViewById(android.R.id.text1);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (UtilityChoiceViewHolder) itemView.getTag();
        }

        RegistryItem item = (RegistryItem) getItem(position);

        // The none entry is always enabled. Any other item is disabled exactly when the widget
        // already has an item with that id, so a utility already on the widget cannot be picked
        // again.
        if (item.getId().equals("none") || !((Widget) widgetRef.get()).hasItemWithId(getContext(), item.getId())) {
            disable = false;
        } else {
            disable = true;
        }

        holder.label.setEnabled(!disable);
        // a disabled row consumes its own clicks so it cannot be chosen
        holder.label.setClickable(disable);
        holder.label.setText(item.getLabel());

        return itemView;
    }
}
