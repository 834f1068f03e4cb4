package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * A custom onClickListener, notifies the associated fragment saying that
 * the location has changed.
 */
final class EditLocationClickListener implements DialogInterface.OnClickListener {
	final EditLocationFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	EditLocationClickListener(EditLocationFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Override the onClick method, notifies the associated fragment saying that
	 * the location has changed.
	 * 
	 * @return void No Return Value
	 */    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.fragment.notifyLocationChanged();
	}
}
