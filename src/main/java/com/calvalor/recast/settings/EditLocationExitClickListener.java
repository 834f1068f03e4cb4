/*
 * Clears the activity's dialog field on any button click and then finishes the activity; the
 * button index is not checked.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditLocationExitClickListener implements DialogInterface.OnClickListener {
    final EditLocationActivity activity;

    EditLocationExitClickListener(EditLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialog = null;
        activity.finish();
    }
}
