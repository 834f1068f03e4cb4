/*
 * Runnable that finishes an About-screen update: it hides progress, shows a license-error alert
 * with retry and cancel buttons when asked, writes the app's version line into the
 * recastAppVersion view, and rebuilds the menu items. The alert is kept in fragment.alertDialog so
 * AboutRetryListener and AboutDismissListener can clear it.
 */
package com.calvalor.recast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeatureFlags;

final class AboutVersionUpdater implements Runnable {
    final AboutDialogFragment fragment;
    /**
     * When true, run shows the unable-to-determine-license alert before filling in the version.
     */
    private final boolean showErrorDialog;

    AboutVersionUpdater(AboutDialogFragment aboutdialogfragment, boolean flag) {
        fragment = aboutdialogfragment;
        showErrorDialog = flag;
    }

    @Override
    public final void run() {
        fragment.showProgress(false);
        if (showErrorDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(fragment.getString(R.string.app_name_beta)).setMessage(fragment.getString(R.string.msgUnableToDetermineLicense)).setPositiveButton(R.string.btnRetry, new AboutRetryListener(this)).setNegativeButton(R.string.btnCancel, new AboutCancelListener(this)).setOnCancelListener(new AboutDismissListener(this));
            fragment.alertDialog = builder.create();
            fragment.alertDialog.show();
        }
        // Stays empty if the package lookup throws, so the version line is still formatted and
        // shown.
        String s = "";
        Context context = fragment.getActivity();
        try {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo("com.calvalor.recast", 0);
            s = packageinfo.versionName;
            // Non-free builds append a space and the AppUtils.label text to the version name.
            if (!FeatureFlags.isFree())
                s = (new StringBuilder(String.valueOf(s))).append(" ").append(new String(AppUtils.label)).toString();
        } catch (Exception exception) { }
        TextView textview = (TextView)fragment.getView().findViewById(R.id.recastAppVersion);
        textview.setText(String.format(context.getResources().getString(R.string.aboutVersion), new Object[] {
            s
        }));
        fragment.buildMenuItems();
    }
}
