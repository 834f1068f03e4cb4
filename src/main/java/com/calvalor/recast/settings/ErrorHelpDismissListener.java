/*
 * Dismisses the dialog it belongs to on any button click; onClick never reads the stored activity
 * reference.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

final class ErrorHelpDismissListener implements DialogInterface.OnClickListener {
    final ErrorHelpActivity activity;

    ErrorHelpDismissListener(ErrorHelpActivity errorhelpactivity) {
        activity = errorhelpactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
