/*
 * Clears the general fragment's dialog field on a button click without dismissing anything itself;
 * closing is left to the dialog's standard button handling.
 */
package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * Click listener that clears the fragment's dialog reference.
 *
 */
final class GeneralDismissClickListener implements DialogInterface.OnClickListener {

    final GeneralFragment fragment;

    GeneralDismissClickListener(GeneralFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.dialog = null;
    }
}
