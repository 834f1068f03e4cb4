package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalor.recast.R;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the information list: links with their image, title and value, under
 * category headings.
 */
final class PromoAdapter extends ArrayAdapter {
	private LayoutInflater inflater;

	public PromoAdapter(Context context, List items) {
		super(context, R.layout.settingscatalogitem, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final boolean isEnabled(int position) {
		HashMap item = (HashMap) getItem(position);
		return item != null && !"category".equals(item.get("type"));
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.settingscatalogitem, null);

		HashMap item = (HashMap) getItem(position);
		if (item != null) {
			((TextView) view.findViewById(R.id.itemName)).setText((String) item.get("title"));

			TextView detail = (TextView) view.findViewById(R.id.itemDetail);
			String value = (String) item.get("value");
			if (value != null) {
				detail.setText(value);
			} else {
				detail.setVisibility(View.GONE);
			}

			ImageView image = (ImageView) view.findViewById(R.id.itemImage);
			Object drawable = item.get("image");
			if (drawable instanceof Drawable) {
				image.setImageDrawable((Drawable) drawable);
			} else {
				image.setVisibility(View.GONE);
			}
		}

		return view;
	}
}
