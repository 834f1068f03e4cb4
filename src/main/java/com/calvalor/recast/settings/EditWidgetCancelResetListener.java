/*
 * Clears the activity's dialog field and calls closeActivity when the dialog is cancelled;
 * EditWidgetResetListener takes the same steps on a button click.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditWidgetCancelResetListener implements DialogInterface.OnCancelListener {
    final EditWidgetActivity activity;

    EditWidgetCancelResetListener(EditWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.dialog = null;
        activity.closeActivity();
    }
}
