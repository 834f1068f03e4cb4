/*
 * Clears the activity's dialog field and finishes with a true result when the dialog is cancelled;
 * EditWidgetSaveListener gives the same result on a button click.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditWidgetCancelSaveListener implements DialogInterface.OnCancelListener {
    final EditWidgetActivity activity;

    EditWidgetCancelSaveListener(EditWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.dialog = null;
        activity.finishWithResult(true);
    }
}
