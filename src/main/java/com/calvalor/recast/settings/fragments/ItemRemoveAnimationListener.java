package com.calvalor.recast.settings.fragments;

import android.view.animation.Animation;

import java.util.HashMap;

/**
 *  Explicitly responds to animation start, end and repeat states (we only care about the end state).
 *  Additionally, the reference to the associated item and the adapter is held.  Once the animation
 *  ends this listener will remove the item from the list and refresh the view (row no longer visible).
 */
public final class ItemRemoveAnimationListener implements Animation.AnimationListener {

	final SelectableListAdapter adapter;
	private final HashMap item;

	/**
	 * Default class Constructor.
	 *  
	 * @param adapt Associated adapter used to display collection of items
	 * @param itm Item
	 */
	public ItemRemoveAnimationListener(SelectableListAdapter adapt, HashMap itm) {
		this.adapter = adapt;
		this.item = itm;
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {

		// Removed items is removed from the pending list
		this.adapter.pendingRemoval.remove(this.item);

		// Remove item
		this.adapter.removeItem(this.item);
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {
		// No action on repeat	
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
		// No action on start		
	}
}
