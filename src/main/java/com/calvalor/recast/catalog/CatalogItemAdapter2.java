/*
 * Binds catalog entries, each a HashMap read by the keys "name", "desc", "image" and "selected",
 * into rows of the catalogmainitem layout. The constructor keeps the list, the context and an
 * inflater, and getView fills each row's name, detail and image views from the map at that
 * position.
 */
package com.calvalor.recast.catalog;

import android.content.Context;
import android.graphics.Bitmap;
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

public final class CatalogItemAdapter2 extends ArrayAdapter
{
	private LayoutInflater inflater;
	private Context context;
	protected final List items;

	public CatalogItemAdapter2(Context context, List items)
	{
		super(context, R.layout.catalogmainitem, items);
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A null entry skips binding and returns the convertView passed in.
		HashMap item = (HashMap)getItem(position);
		if (item != null)
		{
			// A fresh row is inflated on every call, so a recycled convertView is replaced rather
			// than reused.
			convertView = inflater.inflate(R.layout.catalogmainitem, null);
			Object o = item.get("selected");
			if (o != null)
			{
				// Only text equal to "true", ignoring case, highlights the row; a missing key
				// leaves the layout's own background.
				if (Boolean.parseBoolean(o.toString()))
					convertView.setBackgroundColor(context.getResources().getColor(R.color.selectedListItemBkgrnd));
				else
					convertView.setBackgroundResource(0);
			}
			o = item.get("image");
			String s = (String)item.get("name");
			String s1 = (String)item.get("desc");
			TextView tv = (TextView)convertView.findViewById(R.id.itemName);
			if (tv != null)
				tv.setText(s);
			ImageView iv = (ImageView)convertView.findViewById(R.id.itemImage);
			if (iv != null && o != null)
			{
				if (o instanceof Drawable)
					iv.setImageDrawable((Drawable)o);
				else if (o instanceof Bitmap)
					iv.setImageBitmap((Bitmap)o);
				iv.getDrawable().setCallback(null);
				// 0 is View.VISIBLE, and the 4 below is View.INVISIBLE, which hides the image but
				// keeps its space in the row.
				iv.setVisibility(0);
			}
			else
			{
				iv.setVisibility(4);
			}
			tv = (TextView)convertView.findViewById(R.id.itemDetail);
			tv.setText(s1);
		}
		return convertView;
	}
}
