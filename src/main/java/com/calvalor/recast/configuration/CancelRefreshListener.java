/*
 * Cancel handler that only marks the configuration's dialog as handled, leaving the screen open
 * with no refresh or finish.
 */
package com.calvalor.recast.configuration;

import android.content.DialogInterface;

final class CancelRefreshListener implements DialogInterface.OnCancelListener
{
    final RecastWidgetConfiguration configuration;

    CancelRefreshListener(RecastWidgetConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public final void onCancel(DialogInterface dialog)
    {
        configuration.markDialogHandled();
    }
}
