/*
 * Button handler that does nothing: a click leaves the fragment's dialog field as it is, unlike
 * the cancel listener, which nulls it.
 */
package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * Dialog click listener that performs no action.
 *
 */
final class EditWidgetIgnoreClickListener implements DialogInterface.OnClickListener {

    final EditWidgetBaseFragment fragment;

    EditWidgetIgnoreClickListener(EditWidgetBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }
}
