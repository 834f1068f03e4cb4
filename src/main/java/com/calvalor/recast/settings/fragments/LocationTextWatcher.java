package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * A custom TextWatcher class.  Handles text changes to EditText.  Responds
 * to a user entering in a new value for text field.
 */
final class LocationTextWatcher implements TextWatcher {
	final EditLocationFragment fragment;

	/**
	 * Default class constructor.
	 * 
	 * @param fragment	reference to the parent <code>Fragment</code> subclass.
	 */
	LocationTextWatcher(EditLocationFragment fragment) {
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public final void afterTextChanged(Editable s) {
		// No action upon changes
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// No action upon changes
	}

	/* (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// On change enable OK button if name length is not 0
		if (this.fragment.alertDialog != null) {
			if (s.length() > 0) {
				this.fragment.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
			else if(EditLocationFragment.location.getLocationAlias().length() == 0) {
				// Disable ok button if name length is still 0
				this.fragment.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}
		}
	}
}
