/*
 * Applies a template to the other layout after confirmation. It dismisses and clears the
 * activity's dialog, calls applyToOtherLayout with the template captured at construction, and then
 * finishes with a true result.
 */
package com.calvalor.recast.settings;

import android.content.DialogInterface;

import com.calvalor.recast.data.Widget;

final class EditWidgetApplyListener implements DialogInterface.OnClickListener {
    final EditWidgetActivity activity;
    /**
     * Fixed when the listener is created, so the template applied is the one that was current when
     * the dialog was built.
     */
    private final Widget template;

    EditWidgetApplyListener(EditWidgetActivity activity, Widget template) {
        this.activity = activity;
        this.template = template;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialog.dismiss();
        activity.dialog = null;
        activity.applyToOtherLayout(template);
        activity.finishWithResult(true);
    }
}
