/*
 * Adapter that turns each list item, a HashMap with "title", "value" and "type" entries, into a
 * row built from the backgrounditem layout. The title always goes into the name label. When the
 * type is "color", the value is parsed as a color and painted onto a swatch container, and the
 * detail text is hidden. For any other type, the value is shown as text and the swatch is hidden.
 */
package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvalor.recast.R;

import java.util.HashMap;
import java.util.List;

final class BackgroundItemAdapter extends ArrayAdapter{
	private LayoutInflater inflater;
	
	public BackgroundItemAdapter(Context context, List objects) {
		super(context, R.layout.backgrounditem, objects);
		inflater = LayoutInflater.from(context);
	}
	
	@Override 
	public final View getView(int position, View convertView, ViewGroup parent) {  
		View tmp = convertView;  
		// Items must be HashMaps. When the item is null, convertView is returned unchanged.
		HashMap data = (HashMap)this.getItem(position);
		if (data != null) {
			// A new row is inflated for every non-null item, so recycled views are never filled
			// in.
			tmp = inflater.inflate(R.layout.backgrounditem, null);  

			String title = (String)data.get("title");
			((TextView)tmp.findViewById(R.id.itemName)).setText(title);
			
			String value = (String)data.get("value");			
			String type = (String)data.get("type");
		
			// Both branches set the visibility of the detail label and the swatch, because the row
			// layout doesn't fix which one shows.
			if (!(type.equals("color"))) {
				tmp.findViewById(R.id.itemDetail).setVisibility(View.VISIBLE);
				tmp.findViewById(R.id.itemColorContainer).setVisibility(View.GONE);
				
				((TextView)tmp.findViewById(R.id.itemDetail)).setText(value);
			} else {
				tmp.findViewById(R.id.itemDetail).setVisibility(View.GONE);

				// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
				// IllegalArgumentException for text it can't parse.
				int color = Color.parseColor(value);				
				tmp.findViewById(R.id.itemColorContainer).setBackgroundColor(color);				
				tmp.findViewById(R.id.itemColorContainer).setVisibility(View.VISIBLE);
			}
		}
		
		return tmp;  
	} 
}
