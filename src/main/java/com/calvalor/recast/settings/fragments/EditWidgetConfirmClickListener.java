package com.calvalor.recast.settings.fragments;

import android.content.DialogInterface;

/**
 * Dialog click listener that closes the dialog and passes on the chosen option.
 *
 */
final class EditWidgetConfirmClickListener implements DialogInterface.OnClickListener {

    final EditWidgetBaseFragment fragment;

    EditWidgetConfirmClickListener(EditWidgetBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        fragment.dialog.dismiss();
        fragment.dialog = null;
        fragment.onChoiceSelected(which);

    }
}
