/*
 * Clears the activity's dialog field on any button click, whatever which is, and leaves the
 * activity open.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class EditLocationClickListener implements DialogInterface.OnClickListener {
    final EditLocationActivity activity;

    EditLocationClickListener(EditLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialog = null;
    }
}
