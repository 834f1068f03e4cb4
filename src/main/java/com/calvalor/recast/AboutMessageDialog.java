/*
 * Runnable that hides the fragment's progress indicator and then shows an alert with the given
 * message. It stores the dialog in fragment.alertDialog so the OK and cancel listeners can dismiss
 * it and reset that field to null.
 */
package com.calvalor.recast;

import android.app.AlertDialog;

final class AboutMessageDialog implements Runnable {
    final AboutDialogFragment fragment;
    private final String message;

    AboutMessageDialog(AboutDialogFragment aboutdialogfragment, String s) {
        fragment = aboutdialogfragment;
        message = s;
    }

    @Override
    public final void run() {
        fragment.showProgress(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(fragment.getString(R.string.app_name_beta)).setMessage(message).setPositiveButton(R.string.btnOk, new AboutMessageOkListener(this)).setOnCancelListener(new AboutMessageCancelListener(this));
        fragment.alertDialog = builder.create();
        fragment.alertDialog.show();
    }
}
