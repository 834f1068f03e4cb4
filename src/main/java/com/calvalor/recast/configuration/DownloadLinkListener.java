/*
 * Button handler that marks the dialog handled and opens a fixed download address through AppUtils
 * using the application context. It then finishes the configuration screen.
 */
package com.calvalor.recast.configuration;

import android.content.DialogInterface;

import com.calvalor.recast.support.AppUtils;

final class DownloadLinkListener implements android.content.DialogInterface.OnClickListener
{
    final RecastWidgetConfiguration configuration;

    DownloadLinkListener(RecastWidgetConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        configuration.markDialogHandled();
        AppUtils.openUrl(configuration.getApplicationContext(), "http://downloads.example/dl");
        configuration.finish();
    }
}
