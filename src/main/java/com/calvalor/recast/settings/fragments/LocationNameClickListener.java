package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A custom onClickListener that assigns the current <code>location</code>
 * a new name, gets called upon clearing modal.
 */
final class LocationNameClickListener implements DialogInterface.OnClickListener {
	final EditLocationFragment fragment;
	private final EditText input;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 * @param input	reference to the text input box.
	 */
	LocationNameClickListener(EditLocationFragment fragment,EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	/**
	 * Override the onClick method, assigns the current <code>location</code>
	 * a new name, gets called upon clearing modal and notifies
	 * associated fragment.
	 * 
	 * @return void No Return Value
	 */    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String newName = this.input.getText().toString();
		// Renames the current location
		EditLocationFragment.saveLocationAlias(this.fragment,newName);
		this.fragment.alertDialog.dismiss();
		this.fragment.notifyLocationChanged();
	}
}
