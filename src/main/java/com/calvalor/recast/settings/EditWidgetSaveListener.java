/*
 * Clears the activity's dialog field and finishes with a true result on any button click;
 * EditWidgetCancelSaveListener does the same on cancel.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditWidgetSaveListener implements DialogInterface.OnClickListener {
    final EditWidgetActivity activity;

    EditWidgetSaveListener(EditWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialog = null;
        activity.finishWithResult(true);
    }
}
