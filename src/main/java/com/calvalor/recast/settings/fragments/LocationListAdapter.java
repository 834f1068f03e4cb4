package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvalor.recast.R;
import com.calvalor.recast.data.LocationInfo;

import java.util.List;

/**
 * Adapter for the locations list: the location's name and, below it, the current
 * location's state or the location's time zone.
 */
final class LocationListAdapter extends ArrayAdapter<LocationInfo> {
	private LayoutInflater inflater;

	public LocationListAdapter(Context context, List<LocationInfo> locations) {
		super(context, R.layout.locationitem, locations);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.locationitem, null);

		LocationInfo location = getItem(position);
		if (location != null) {
			Context context = getContext();
			String name = location.getDisplayName();
			String detail;
			if (location.getLocId() == 0) {
				if (name == null || name.length() == 0) {
					name = context.getString(R.string.currentLocationLabel);
				}
				detail = context.getString(R.string.currentLocationLabel);
				if (!location.isShowLocation()) {
					detail = detail + " (" + context.getString(R.string.locationHidden) + ")";
				}
			} else {
				detail = location.getGmtOffsetLabel();
			}
			((TextView) view.findViewById(R.id.itemName)).setText(name);
			((TextView) view.findViewById(R.id.itemDetail)).setText(detail);
		}

		return view;
	}
}
