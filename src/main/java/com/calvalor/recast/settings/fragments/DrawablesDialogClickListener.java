package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * A custom onCLickListener for button responses used by an AlertDialog
 */
final class DrawablesDialogClickListener implements DialogInterface.OnClickListener {
	final DrawablesFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	DrawablesDialogClickListener(DrawablesFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Override the onClick method, clears the dialog of the DrawablesFragment
	 * 
	 * @return void No Return Value
	 */    
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// Clears the reference to the current Dialog
		DrawablesFragment.clearDialog(this.fragment);
	}
}
