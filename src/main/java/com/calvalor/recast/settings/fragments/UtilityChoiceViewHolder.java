package com.calvalor.recast.settings.fragments;

import android.widget.TextView;

/**
 * View Holder pattern implementation for the utility choice dialog adapter.
 *
 */
final class UtilityChoiceViewHolder {

    final UtilityChoiceAdapter adapter;

    TextView label;

    UtilityChoiceViewHolder(UtilityChoiceAdapter adapter) {
        this.adapter = adapter;
    }
}
