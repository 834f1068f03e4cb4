/*
 * Retry-button handler for the license-error alert: it dismisses and forgets the current dialog,
 * then calls checkLicense again, so the check restarts with no alert showing.
 */
package com.calvalor.recast;

import android.content.DialogInterface;

final class AboutRetryListener implements android.content.DialogInterface.OnClickListener {

    final AboutVersionUpdater versionUpdater;

    AboutRetryListener(AboutVersionUpdater aboutversionupdater) {
        versionUpdater = aboutversionupdater;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        versionUpdater.fragment.alertDialog.dismiss();
        versionUpdater.fragment.alertDialog = null;
        versionUpdater.fragment.checkLicense();
    }
}
