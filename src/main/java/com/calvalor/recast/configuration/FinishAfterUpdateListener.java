/*
 * Button handler that marks the configuration dialog handled and finishes the configuration, doing
 * the same steps as CancelFinishListener but on a click.
 */
package com.calvalor.recast.configuration;

import android.content.DialogInterface;

final class FinishAfterUpdateListener implements android.content.DialogInterface.OnClickListener
{
    final RecastWidgetConfiguration configuration;

    FinishAfterUpdateListener(RecastWidgetConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        configuration.markDialogHandled();
        configuration.finish();
    }
}
