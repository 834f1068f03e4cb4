/*
 * Clears the activity's dialog field when the dialog is cancelled, so the activity no longer
 * refers to it; nothing else changes.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditLocationCancelListener implements DialogInterface.OnCancelListener {
    final EditLocationActivity activity;

    EditLocationCancelListener(EditLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.dialog = null;
    }
}
