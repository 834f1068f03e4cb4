/*
 * Clears the fragment's alertDialog reference when the user cancels the license-error alert built
 * by AboutVersionUpdater, so the field no longer points at a closed dialog.
 */
package com.calvalor.recast;

import android.content.DialogInterface;

final class AboutDismissListener implements android.content.DialogInterface.OnCancelListener {

    final AboutVersionUpdater versionUpdater;

    AboutDismissListener(AboutVersionUpdater aboutversionupdater) {
        versionUpdater = aboutversionupdater;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        versionUpdater.fragment.alertDialog = null;
    }
}
