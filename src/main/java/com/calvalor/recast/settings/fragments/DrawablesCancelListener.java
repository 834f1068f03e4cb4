package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * A custom onCancelListener that de-selects all selected items
 */
final class DrawablesCancelListener implements DialogInterface.OnCancelListener {
	final DrawablesFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	DrawablesCancelListener(DrawablesFragment fragment) {
		this.fragment = fragment;
	}

    /**
	 * Override the onCancel method, clears the dialog of the DrawablesFragment
	 * and then de-selects all selected items.
	 * 
	 * @return void No Return Value
	 */    
    
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Clears the reference to the current Dialog
		DrawablesFragment.clearDialog(this.fragment);
		this.fragment.adapter.deselectAll();
	}
}
