/*
 * On any button click, dismisses the activity's dialog before nulling the field and then calls
 * onDialogConfirmed. The dismiss must come first because the reference is gone right after.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditWidgetDismissListener implements DialogInterface.OnClickListener {
    final EditWidgetActivity activity;

    EditWidgetDismissListener(EditWidgetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialog.dismiss();
        activity.dialog = null;
        activity.onDialogConfirmed();
    }
}
