/*
 * Declares three request callbacks, save, cancel and reset, for an implementer to handle.
 */
package com.calvalor.recast.settings.fragments;

public interface SettingsActionListener {

    void onSaveRequested();
    void onCancelRequested();
    void onResetRequested();
}
