/*
 * Nulls the fragment's alertDialog field when the message alert built by AboutMessageDialog is
 * cancelled, keeping that field in step with what is on screen.
 */
package com.calvalor.recast;

import android.content.DialogInterface;

final class AboutMessageCancelListener implements android.content.DialogInterface.OnCancelListener {

    final AboutMessageDialog messageDialog;

    AboutMessageCancelListener(AboutMessageDialog aboutmessagedialog) {
        messageDialog = aboutmessagedialog;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        messageDialog.fragment.alertDialog = null;
    }
}
