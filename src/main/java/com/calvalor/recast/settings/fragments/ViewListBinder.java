package com.calvalor.recast.settings.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.calvalor.recast.R;

/**
 * Basic binder for drawable or image data in a simple adapter.
 *
 */
public class ViewListBinder implements SimpleAdapter.ViewBinder {

	/**
	 * Constructor
	 */
	public ViewListBinder() {
		
	}
	
	/* (non-Javadoc)
	 * @see android.widget.SimpleAdapter.ViewBinder#setViewValue(android.view.View, java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		boolean usedData = false;
		
		if((view.getId()==R.id.itemImage) && (data != null)) {
			//check what type we've got
			if(data instanceof Drawable) {
				Drawable realData = (Drawable)data;
				((ImageView)view).setImageDrawable(realData);
			} else if(data instanceof Bitmap) {
				Bitmap realData = (Bitmap)data;
				((ImageView)view).setImageBitmap(realData);
			}
			usedData = true;
		}
		
		return usedData;
	}

}
