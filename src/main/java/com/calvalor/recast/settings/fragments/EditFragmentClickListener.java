package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * A custom onClickListener that gets invoked upon a button click.
 */
final class EditFragmentClickListener implements DialogInterface.OnClickListener {
	final EditFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	EditFragmentClickListener(EditFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Override the onClick method, closes and dereferences the existing dialog
	 * and then calls the new selections.
	 * 
	 * @return void No Return Value
	 */    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Close out the dialog
		this.fragment.dialog.dismiss();
		this.fragment.dialog = null;

		// Update the selection
		this.fragment.onSelectionChanged(which);
	}
}
