package com.calvalor.recast.sharing;

import android.content.DialogInterface;

/**
 * Click handler for a choice dialog. It dismisses the fragment's dialog, clears its dialog field,
 * then routes the clicked index by selectedType. "cannedComment" goes to applyCannedText and
 * "location" goes to onLocationSelected; any other type is ignored.
 */
final class SharingDetailsChoiceListener implements DialogInterface.OnClickListener {
    final SharingDetailsFragment fragment;

    SharingDetailsChoiceListener(SharingDetailsFragment instance) {
        fragment = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, final int which) {
        fragment.dialog.dismiss();
        fragment.dialog = null;
        if (fragment.selectedType.equals("cannedComment")) {
            fragment.applyCannedText(which);
        } else if (fragment.selectedType.equals("location")) {
            fragment.onLocationSelected(which);
        }
    }
}
