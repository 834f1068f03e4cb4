/*
 * Adapter for a two-line selector list. Each HashMap item puts its "title" and "value" into two
 * labels of a freshly inflated editselectoritem row. On a "location" row, it hides the picker
 * button while the location being edited in EditLocationFragment has id 0.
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

/**
 * Adapter for selector list. Offers two line mode.
 */
final class EditSelectorAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	
	public EditSelectorAdapter(Context context, List objects) {
		super(context, R.id.itemTitle, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override 
	public final View getView(int position, View convertView, ViewGroup parent) {  
		// convertView is ignored, so a new row is inflated on every call.
		View tmp = inflater.inflate(R.layout.editselectoritem, null);

		HashMap data = (HashMap)this.getItem(position);
		if (data != null) {
			((TextView)tmp.findViewById(R.id.itemTitle)).setText(data.get("title").toString());
			((TextView)tmp.findViewById(R.id.itemValue)).setText(data.get("value").toString());
		}
	
		// INVISIBLE rather than GONE keeps the button's space in the row, so the value column
		// stays aligned with the other rows.
		if ((EditLocationFragment.location != null) && (EditLocationFragment.location.getLocId() == 0) && ((data.get("type").toString()).equals("location"))) {
			tmp.findViewById(R.id.pickerBtn).setVisibility(View.INVISIBLE);
		}
				
		return tmp;  
	} 
}
