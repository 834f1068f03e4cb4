/*
 * On confirmation, dismisses the activity's open dialog and nulls the field before calling
 * deleteLocation, so the field is already null while the deletion runs.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditLocationRemoveListener implements DialogInterface.OnClickListener {
    final EditLocationActivity activity;

    EditLocationRemoveListener(EditLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialog.dismiss();
        activity.dialog = null;
        activity.deleteLocation();
    }
}
