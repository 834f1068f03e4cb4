package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * A custom onClickListener that de-selects all selected items
 */
final class DrawablesResetClickListener implements DialogInterface.OnClickListener {
	final DrawablesFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	DrawablesResetClickListener(DrawablesFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Override the onClick method, clears the dialog and then
	 * de-selects all selected items
	 *  
	 * @return void No Return Value
	 */    
	@Override
	public final void onClick(DialogInterface dialog, int id) {		
		// Clears the reference to the current Dialog
		DrawablesFragment.clearDialog(this.fragment);
		this.fragment.adapter.deselectAll();
	}
}
