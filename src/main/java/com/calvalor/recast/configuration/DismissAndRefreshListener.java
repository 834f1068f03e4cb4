/*
 * Button handler that dismisses the dialog held in the configuration's dialog field, marks it
 * handled, then refreshes the configuration.
 */
package com.calvalor.recast.configuration;

import android.content.DialogInterface;

final class DismissAndRefreshListener implements android.content.DialogInterface.OnClickListener
{
    final RecastWidgetConfiguration configuration;

    DismissAndRefreshListener(RecastWidgetConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // The configuration's own dialog field is dismissed, not the dialog argument passed in.
        configuration.dialog.dismiss();
        configuration.markDialogHandled();
        configuration.refresh();
    }
}
