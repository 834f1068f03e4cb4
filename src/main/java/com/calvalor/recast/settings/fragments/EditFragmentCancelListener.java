package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * A custom onCancelListener.
 */
final class EditFragmentCancelListener implements DialogInterface.OnCancelListener {
	final EditFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	EditFragmentCancelListener(EditFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Override the onCancel method, dereferences the dialog instance.
	 * 
	 * @param dialog	the current <code>DialogInterface</code>
	 * @return void No Return Value
	 */    
    @Override
    public final void onCancel(DialogInterface dialog) {
		// Ensure the dialog is dereferenced
        this.fragment.dialog = null;
    }
}
