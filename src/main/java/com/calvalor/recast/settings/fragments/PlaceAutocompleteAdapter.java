package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggests the places that Android's Geocoder finds for the text typed so far.
 */
final class PlaceAutocompleteAdapter extends ArrayAdapter<String> {
	private static final int MAX_RESULTS = 5;

	private final Context context;
	private ArrayList<String> places = new ArrayList<String>();

	public PlaceAutocompleteAdapter(FragmentActivity activity) {
		super(activity, android.R.layout.simple_dropdown_item_1line);
		context = activity.getApplicationContext();
	}

	@Override
	public final int getCount() {
		return places.size();
	}

	@Override
	public final String getItem(int position) {
		return places.get(position);
	}

	@Override
	public final Filter getFilter() {
		return new PlaceFilter();
	}

	/* The place's name as the location list shows it: locality, region, country. */
	private static String placeName(Address address) {
		String name = address.getLocality();
		if (name == null) {
			if (address.getSubLocality() != null)
				name = address.getSubLocality();
			else
				name = address.getFeatureName();
		}
		if (name == null)
			return null;
		if (address.getAdminArea() != null && !address.getAdminArea().equals(name))
			name = name + ", " + address.getAdminArea();
		if (address.getCountryName() != null)
			name = name + ", " + address.getCountryName();
		return name;
	}

	private final class PlaceFilter extends Filter {

		@Override
		protected final FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<String> names = new ArrayList<String>();
			if (constraint != null && constraint.length() > 0 && Geocoder.isPresent()) {
				try {
					List<Address> addresses = new Geocoder(context, Locale.getDefault())
							.getFromLocationName(constraint.toString(), MAX_RESULTS);
					if (addresses != null) {
						for (Address address : addresses) {
							String name = placeName(address);
							if (name != null && !names.contains(name))
								names.add(name);
						}
					}
				} catch (Exception e) {
				}
			}
			results.values = names;
			results.count = names.size();
			return results;
		}

		@Override
		protected final void publishResults(CharSequence constraint, FilterResults results) {
			places = (ArrayList<String>) results.values;
			if (results.count > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
	}
}
