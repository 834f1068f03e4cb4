/*
 * OK-button handler for the message alert: it dismisses the dialog held in fragment.alertDialog
 * and then nulls the field, relying on AboutMessageDialog having stored that dialog first.
 */
package com.calvalor.recast;

import android.content.DialogInterface;

final class AboutMessageOkListener implements android.content.DialogInterface.OnClickListener {

    final AboutMessageDialog messageDialog;

    AboutMessageOkListener(AboutMessageDialog aboutmessagedialog) {
        messageDialog = aboutmessagedialog;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        messageDialog.fragment.alertDialog.dismiss();
        messageDialog.fragment.alertDialog = null;
    }
}
