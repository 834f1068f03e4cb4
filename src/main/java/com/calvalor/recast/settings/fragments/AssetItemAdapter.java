package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.graphics.Bitmap;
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
 * Custom adapter used to populate registered items with associated bitmap.
 */
final class AssetItemAdapter extends ArrayAdapter {
	private LayoutInflater inflater;

	public AssetItemAdapter(Context context, List items) {
		super(context, R.layout.assetdrawableitem, items);
		inflater = LayoutInflater.from(context);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view; // Instance returned

		// Get the specific registered item
		HashMap item = (HashMap) this.getItem(position);

		// Build the view associated only if item is present
		if (item != null) {

			view = this.inflater.inflate(R.layout.assetdrawableitem, null);

			TextView itemTitle = (TextView)view.findViewById(R.id.itemName);

			// Apply name to item's view
			if (itemTitle != null) {
				itemTitle.setText((String)item.get("name"));
			}

			ImageView itemImage = (ImageView)view.findViewById(R.id.itemImage);

			// Apply item bitmap
			if (itemImage != null) {
				itemImage.setImageBitmap((Bitmap) item.get("image"));
			}
		} else {
			// Just use empty container
			view = convertView;
		}
		return view;
	}
}
