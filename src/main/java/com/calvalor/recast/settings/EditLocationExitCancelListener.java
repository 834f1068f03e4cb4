/*
 * Clears the activity's dialog field when the dialog is cancelled and then finishes the activity,
 * so backing out of the dialog also closes the screen.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditLocationExitCancelListener implements DialogInterface.OnCancelListener {
    final EditLocationActivity activity;

    EditLocationExitCancelListener(EditLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.dialog = null;
        activity.finish();
    }
}
