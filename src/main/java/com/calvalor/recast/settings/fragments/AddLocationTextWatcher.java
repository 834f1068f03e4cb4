/*
 * Enables the add-location dialog's positive button only while the watched text is non-empty,
 * checking the fragment's dialog on every edit.
 */
package com.calvalor.recast.settings.fragments;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

final class AddLocationTextWatcher implements TextWatcher {

    final AddLocationDialogFragment fragment;

    AddLocationTextWatcher(AddLocationDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        // The fragment's dialog field can be null, and then the button update is skipped. Text
        // made only of spaces still counts as non-empty and enables the button.
        if(fragment.dialog != null) {
            if(s.length() > 0) {
                fragment.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
            else {
                fragment.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

}
