/*
 * Renders each map item as a settingstemplateitem row, with its title string as the name line and
 * its value string as the detail line.
 */
package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvalor.recast.R;

import java.util.HashMap;
import java.util.List;

final class TemplateItemAdapter extends ArrayAdapter {

    private LayoutInflater inflater;

    public TemplateItemAdapter(Context context, List items) {
        super(context, R.layout.settingstemplateitem, items);
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public final android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
        // Inflates a new row on every call and does not reuse convertView; only when the item is
        // null is convertView returned unchanged, and that may itself be null.
        HashMap<String, Object> preset = (HashMap<String, Object>) getItem(position);

        View view;

        if(preset != null) {
            // With a null parent, the layout parameters of the row layout's root are not applied.
            view = inflater.inflate(R.layout.settingstemplateitem, null);

            TextView tv;
            
            // The casts assume title and value hold Strings; a value of another type throws
            // ClassCastException here.
            String title = (String)preset.get("title");
            tv = (TextView)view.findViewById(R.id.itemName);
            tv.setText(title);
            
            String value = (String)preset.get("value");
            tv = (TextView)view.findViewById(R.id.itemDetail);
            tv.setText(value);
        }
        else {
            view = convertView;
        }
        
        return view;
    }

}
