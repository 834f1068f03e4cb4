/*
 * Dialog button listener that reads the EditText's current text when clicked and passes it to the
 * fragment's onValueSaved.
 */
package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;
import android.widget.EditText;

final class EditWidgetSaveListener implements DialogInterface.OnClickListener{
	final EditWidgetBaseFragment fragment;
	private final EditText text;
	
	EditWidgetSaveListener(EditWidgetBaseFragment fragment, EditText text){
		this.fragment = fragment;
		this.text = text;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is read at click time, so it holds whatever the user typed up to the press.
		String newWidgetTitle = text.getText().toString();
		fragment.onValueSaved(newWidgetTitle);
	}
}
