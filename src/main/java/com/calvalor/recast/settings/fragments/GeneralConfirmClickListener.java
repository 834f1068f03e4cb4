/*
 * On confirmation, closes the fragment's dialog, clears the reference and then applies the setting
 * named by the key given at construction, so the setting is applied with no dialog held.
 */
package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * Listener for clicks in the general settings confirmation dialog.
 *
 */
final class GeneralConfirmClickListener implements DialogInterface.OnClickListener {

    final GeneralFragment fragment;
    private final String key;

    GeneralConfirmClickListener(GeneralFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Requires the dialog field to still be non-null when the button is clicked.
        fragment.dialog.dismiss();
        fragment.dialog = null;
        fragment.applyGlobalSetting(key);
    }
}
