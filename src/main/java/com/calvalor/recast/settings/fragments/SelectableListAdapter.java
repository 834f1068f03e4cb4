package com.calvalor.recast.settings.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvalor.recast.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectableListAdapter extends ArrayAdapter {
	protected final List items;
	protected Context context;
	List pendingRemoval;
	private final int layoutId;
	private LayoutInflater inflater;

	public SelectableListAdapter(Context ctx, List items, int resourceId) {
		super(ctx, resourceId, items);
		this.items = items;
		this.layoutId = resourceId;
		this.context = ctx;
		this.inflater = LayoutInflater.from(ctx);

		this.pendingRemoval = new ArrayList();		
	}

	/**
	 * De-selects all tiles
	 */
	public final void deselectAll() {
		// Run through items and explicitly set selected states
		for(int i=0;i < this.getCount();i++) {
			HashMap item =  (HashMap) this.getItem(i);

			item.put("selected", false);
		}

		// Update changes 
		this.notifyDataSetChanged();
	}

	/**
	 * Toggles the selection state of a single item (unset counts as not selected)
	 * @param position Position of the item to update
	 * @param selected Whether to refresh the list after the change
	 */
	public final void setSelected(int position, boolean selected) {
		// Get the item
		HashMap item =  (HashMap) this.getItem(position);

		Object selState = item.get("selected");
		if (selState == null) {
			item.put("selected",true);
		} else {
			item.put("selected",(Boolean.parseBoolean(selState.toString()) == false));
		}
		if (selected) this.notifyDataSetChanged();
	}
	
	protected void onBindItemView(View vi, HashMap item) {
		
	}
	
	/**
	 * Removes the specified item from the backing data source and notifies
	 * others of change.
	 * @param item The item to remove
	 */
	protected void removeItem(HashMap item) {		
		if (item != null) {
			this.items.remove(item);
			this.notifyDataSetChanged();
		}	
	}
	
	
	public final void markForRemoval(HashMap item) {
		this.pendingRemoval.add(item);
		this.notifyDataSetChanged();
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView; // Instance returned

		// Get the specific registered item
		HashMap item = (HashMap) this.getItem(position);

		// Build the view associated only if item is present
		if (item != null) {

			if ((item.get("catalog") != null) || (item.get("support") != null)) {
				vi = this.inflater.inflate(R.layout.settingscatalogitem, null);
			} else {
				vi = this.inflater.inflate(this.layoutId, null);
			}
			// Determine if item is selected
			Object selState = item.get("selected");

			// If it's selected then specify custom background color
			if (selState != null) {
				if (Boolean.parseBoolean(selState.toString())) {
					vi.setBackgroundColor(this.context.getResources().getColor(R.color.selectedListItemBkgrnd));
				} else {
					vi.setBackgroundResource(0);
				}
			}

			// Get assigned item properties (may not be settable or used)
			Object image = item.get("image");
			String title = (String)item.get("name");
			String desc = (String)item.get("desc");
			String itemType = (String)item.get("layouttype");
			
			TextView itemTypeField = (TextView)vi.findViewById(R.id.itemType);
			
			// If the layout type is specified show it
			if ((itemType != null) && (itemType.length() > 0) && (itemTypeField != null)) {
				String typeDecl = String.format(this.context.getString(R.string.backgroundThemeType),itemType);
				itemTypeField.setVisibility(View.VISIBLE);
				itemTypeField.setText(typeDecl);
			}
			
			TextView itemTitle = (TextView)vi.findViewById(R.id.itemName);

			// Apply name to item's view
			if (itemTitle != null) {
				itemTitle.setText(title);
			}

			ImageView itemImage = (ImageView)vi.findViewById(R.id.itemImage);

			// Apply item image or bitmap (whichever was assigned)
			if ((itemImage != null) && (image != null)) {			
				
				if (image instanceof Drawable) {
					itemImage.setImageDrawable((Drawable) image);
				} else if (image instanceof Bitmap) {
					itemImage.setImageBitmap((Bitmap) image);
				}
				
			
				// If the view is recyclable, a new view is going to be reassigned.
				//  Make sure we clear the callback on any asset drawable
				itemImage.getDrawable().setCallback(null);
				itemImage.setVisibility(View.VISIBLE);
			} else {
				itemImage.setVisibility(View.INVISIBLE);
			}

			// Apply description
			TextView itemDesc = (TextView)vi.findViewById(R.id.itemDetail);
			itemDesc.setText(desc);
			
			// Allow classes to bind to views 
			this.onBindItemView(vi, item);
			
		} else {
			// Just use empty container
			vi = convertView;
		}

		// Respond to removal after selected item removal
		for(Iterator i = pendingRemoval.iterator(); i.hasNext();) {
			HashMap toRemove = (HashMap) i.next();

			// Use animation for removal
			if (item == toRemove) {
				Animation disappearAnimation = new AlphaAnimation(1.0f,0.0f);
				disappearAnimation.setDuration(700L);

				disappearAnimation.setAnimationListener(new ItemRemoveAnimationListener(this,item));
				vi.startAnimation(disappearAnimation);											
			}
		}				
		return vi;
	}
}
