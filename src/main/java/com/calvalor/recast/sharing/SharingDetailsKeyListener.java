package com.calvalor.recast.sharing;

import android.view.KeyEvent;
import android.view.View;

/**
 * On every key event, marks the fragment's comment as user-edited and empties commentTemplate.
 * Returning false leaves the event to normal handling, so the typed key still reaches the view.
 */
final class SharingDetailsKeyListener implements View.OnKeyListener {
    final SharingDetailsFragment fragment;

    SharingDetailsKeyListener(SharingDetailsFragment instance) {
        fragment = instance;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        fragment.userEditedComment = true;
        fragment.commentTemplate = "";
        return false;
    }
}
