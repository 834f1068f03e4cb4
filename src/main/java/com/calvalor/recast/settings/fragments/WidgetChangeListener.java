/*
 * Declares one no-argument callback, onDataChanged, through which implementers are notified.
 */
package com.calvalor.recast.settings.fragments;

public interface WidgetChangeListener {

    void onDataChanged();

}
