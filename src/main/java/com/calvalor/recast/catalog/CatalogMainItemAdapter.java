/*
 * Fills each row from a map: "selected" sets the background, "name" and "desc" fill the two text
 * views, and "image" may be a Drawable or a Bitmap. A row is inflated fresh for every non-null
 * item. A null item returns the passed-in view unchanged.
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

public class CatalogMainItemAdapter extends ArrayAdapter<HashMap<String, Object>> {
    public static final int LAYOUTITEM = R.layout.catalogmainitem;
    /**
     * The same list passed to the ArrayAdapter superclass.
     */
    protected final List<HashMap<String, Object>> mItemList;
	private LayoutInflater mInflater;
	private Context mContext;

    public CatalogMainItemAdapter(Context context, List<HashMap<String, Object>> items) {
        super(context, LAYOUTITEM, items);
        mItemList = items;
    	mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	HashMap<String, Object> item = getItem(position);
    	if (item != null) {
	        // The recycled convertView is replaced, so every call pays for a new inflation.
	        convertView = mInflater.inflate(LAYOUTITEM, null);
	        
	        // theme the selected row accordingly
	        Object selState = item.get("selected");
	        if (selState != null) {
	        	// Parsing toString() accepts either a Boolean or a string, so Boolean.TRUE and
	        	// "True" both select the row.
	        	boolean selected = Boolean.parseBoolean(selState.toString());
	        	if (selected) {
	        		convertView.setBackgroundColor(mContext.getResources().getColor(R.color.selectedListItemBkgrnd));
	        	} else {
	        		// Resource id 0 clears any background.
	        		convertView.setBackgroundResource(0);
	        	}
	        }
	        
	        Object data = item.get("image");
	        String itemName = (String)item.get("name");
	        String itemDesc = (String)item.get("desc");
	        TextView t = (TextView)convertView.findViewById(R.id.itemName);
	        if (t != null) t.setText(itemName);
	
	        ImageView v = (ImageView)convertView.findViewById(R.id.itemImage);
	        // The image shows only when the view exists and "image" is non-null. Otherwise it is
	        // made INVISIBLE, which keeps its layout space so row text stays aligned.
	        if (v != null && data != null) {
	        	if (data instanceof Drawable) {
		        	v.setImageDrawable((Drawable) data);
	        	} else if (data instanceof Bitmap) {
	        		v.setImageBitmap((Bitmap) data);
	        	}
        		// detach the drawable's callback from the view
        		v.getDrawable().setCallback(null);
	        	v.setVisibility(View.VISIBLE);
	        } else {
	        	v.setVisibility(View.INVISIBLE);
	        }
	
	        TextView tv = (TextView)convertView.findViewById(R.id.itemDetail);
	        tv.setText(itemDesc);
    	}
        return convertView;
    }
}
