/*
 * Cancel handler for a configuration dialog: it marks the dialog as handled on the configuration,
 * then finishes the configuration screen.
 */
package com.calvalor.recast.configuration;

import android.content.DialogInterface;

final class CancelFinishListener implements DialogInterface.OnCancelListener
{
    final RecastWidgetConfiguration configuration;

    CancelFinishListener(RecastWidgetConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public final void onCancel(DialogInterface dialog)
    {
        configuration.markDialogHandled();
        configuration.finish();
    }
}
