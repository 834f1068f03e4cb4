package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * A custom onClickListener, dismisses current alert and then
 * updates the associated fragment.
 */
final class EditLocationDismissListener implements DialogInterface.OnClickListener {
	final EditLocationFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	EditLocationDismissListener(EditLocationFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Override the onClick method, dismisses current alert and then
	 * updates associated fragment saying that changes as been made.
	 * 
	 * @return void No Return Value
	 */    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.alertDialog.dismiss();
		this.fragment.notifyLocationChanged();
	}
}
