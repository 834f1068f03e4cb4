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
import java.util.List;

/**
 * Abstracts UI elements within the settings that are lists of items consisting of
 * an image, a title, and a description.
 */
public class DrawableItemAdapter extends ArrayAdapter<HashMap<String, Object>> {
    /**
     * Layout ID for item under normal list
     */
    public static final int LAYOUTITEM = R.layout.settingsdrawableitem;
    /**
     * Layout ID for item under catalog download list
     */
    public static final int LAYOUTCATALOGITEM = R.layout.catalogdrawableitem;
    private static final int LAYOUT_CATALOG = R.layout.settingscatalogitem;

    //cache the reference to the list in local scope
    protected final List<HashMap<String, Object>> mItemList;
    //cache the layout id for the UI
    private final int mLayoutId;
    //cache the context
    protected Context mContext;
    //cache inflater
    private LayoutInflater mInflater;

    //list of delete objects
    private List<HashMap<String, Object>> mDeleteList;

    public DrawableItemAdapter(Context ctx, List<HashMap<String, Object>> data, int layoutId) {
        //call super
        super(ctx, layoutId, data);
        mItemList = data;
        mLayoutId = layoutId;
        mContext = ctx;

        //cache the inflater for later
        mInflater = LayoutInflater.from(ctx);

        mDeleteList = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Toggles the selected state of the specified item in the list
     *
     * @param pos the position of the item in the list to toggle
     * @param notify set to true to refresh the list afterwards
     */
    public void setSelectedPosition(int pos, boolean notify) {
        HashMap<String, Object> mapObj = getItem(pos);
        Object sel = mapObj.get("selected");
        if(sel == null) { //object isn't on the list yet, so we'll add that info in.
            mapObj.put("selected", true);
        } else {
            boolean selected = Boolean.parseBoolean(sel.toString()); //get the state of the "selected" key
            mapObj.put("selected", !selected);
        }

        if(notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Clear/deselect all elements in the list so that they are unmarked
     */
    public void clearSelection() {
        HashMap<String, Object> mapObj;
        int count = getCount();
        for(int ii=0; ii<count; ii++) {
            mapObj = getItem(ii);
            mapObj.put("selected", false);
        }
        //update the view
        notifyDataSetChanged();
    }

    /**
     * Add the item to the delete list which will be handled once
     * the delete animation is complete on that object.
     *
     * @param item the item to be deleted on next UI update.
     */
    public void removeItem(HashMap<String, Object> item) {
        mDeleteList.add(item);
        notifyDataSetChanged();
    }

    /**
     * Actual deletion function that pulls the item from the
     * list and resets the screen.
     *
     * @param item the item to actually delete
     */
    protected void removeItemInternal(HashMap<String, Object> item) {
        if(item != null) {
            mItemList.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Override this call to update the view with any associated data that
     * may not be a drawable or text.
     *
     * @param view the view to update
     * @param item the data item for the associated view
     */
    protected void updateViewDetails(View view, HashMap<String, Object> item) {
        //does nothing unless overridden
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //retrieve the object on which the details are being built
        HashMap<String, Object> item = getItem(position);
        if(item != null) {
            //check what layout this is marked as and re-inflate based on that if necessary
            if(item.get("catalog")!=null || item.get("support")!=null) {
                convertView = mInflater.inflate(LAYOUT_CATALOG, null);
            } else { //default
                convertView = mInflater.inflate(mLayoutId, null);
            }

            //marked as selected?
            Object sel = item.get("selected");
            if(sel != null) {
                boolean selected = Boolean.parseBoolean( sel.toString() );
                if(selected) {
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.selectedListItemBkgrnd));
                } else {
                    convertView.setBackgroundResource(0);
                }
            }

            //retrieve thumbnail and text info from the object
            Object imgDrawable = item.get("image");
            String name = (String)item.get("name");
            String desc = (String)item.get("desc");

            TextView nameField = (TextView)convertView.findViewById(R.id.itemName);
            if(nameField != null) {
                nameField.setText(name); //add name to the list at that location
            }
            ImageView imgThumb = (ImageView)convertView.findViewById(R.id.itemImage);
            if((imgThumb!=null) && (imgDrawable!=null)) { //has an image associated with it
                if(imgDrawable instanceof Drawable) {
                    Drawable d = (Drawable)imgDrawable;
                    imgThumb.setImageDrawable(d);
                } else if(imgDrawable instanceof Bitmap) {
                    Bitmap bm = (Bitmap)imgDrawable;
                    imgThumb.setImageBitmap(bm);
                }
                imgThumb.getDrawable().setCallback(null);
                imgThumb.setVisibility(View.VISIBLE);
            } else { //we have no image
                imgThumb.setVisibility(View.INVISIBLE);
            }
            //set the description as well
            TextView descField = (TextView)convertView.findViewById(R.id.itemDetail);
            descField.setText(desc);

            updateViewDetails(convertView, item);
        }

        //check delete animation status
        for(HashMap<String, Object> obj : mDeleteList) {
            if(item == obj) {
                Animation anim = new AlphaAnimation(1f, 0f); //fade out
                anim.setDuration(700);
                anim.setAnimationListener(new DeleteAnimationListener(item));
                convertView.startAnimation(anim);
            }
        }

        return convertView;
    }

    /**
     * Listener used to handle delete animation operations.
     * Simple fades item from view and follows up with actual
     * deletion from list once animation is done.
     */
    protected class DeleteAnimationListener implements Animation.AnimationListener {
        private final HashMap<String, Object> mItem;

        public DeleteAnimationListener(HashMap<String, Object> item) {
            mItem = item;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mDeleteList.remove(mItem);
            removeItemInternal(mItem);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }
}
