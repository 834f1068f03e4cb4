/*
 * Clears the activity's dialog field and calls closeActivity on any button click, whatever the
 * index; EditWidgetCancelResetListener covers cancelling.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditWidgetResetListener implements DialogInterface.OnClickListener {
    final EditWidgetActivity activity;

    EditWidgetResetListener(EditWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialog = null;
        activity.closeActivity();
    }
}
