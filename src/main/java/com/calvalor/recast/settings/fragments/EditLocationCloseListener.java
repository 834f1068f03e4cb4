package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * A custom onClickListener, closes current alert and then
 * notifies the associated fragment.
 */
final class EditLocationCloseListener implements DialogInterface.OnClickListener {
	final EditLocationFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	EditLocationCloseListener(EditLocationFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Override the onClick method, closes current alert and then
	 * notifies the associated fragment.
	 * 
	 * @return void No Return Value
	 */    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.alertDialog.dismiss();
		this.fragment.notifyLocationChanged();
	}
}
