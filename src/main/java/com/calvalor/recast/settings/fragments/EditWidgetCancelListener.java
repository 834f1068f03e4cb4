/*
 * Nulls the fragment's dialog field when the dialog is cancelled, so the fragment stops referring
 * to a closed dialog; the dialog argument itself is not used.
 */
package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that clears the fragment's dialog reference.
 *
 */
final class EditWidgetCancelListener implements DialogInterface.OnCancelListener {

    final EditWidgetBaseFragment fragment;

    EditWidgetCancelListener(EditWidgetBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        fragment.dialog = null;
    }
}
