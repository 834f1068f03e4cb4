package com.calvalor.recast.data.toggle;

import android.content.ContentResolver;
import android.os.AsyncTask;

////////////////////////////////////////////////////////////////////////////////

/**
 * Apply the sync setting in the background.
 */
final class SyncToggleTask extends AsyncTask<Void, Void, Void> {

  final SyncSetting setting;
  private final ToggleValue request;

  SyncToggleTask (
    final SyncSetting setting_,
    final ToggleValue request_) {
    super ();
    this.setting = setting_;
    this.request = request_;
  }

  @Override
  protected Void doInBackground (
    final Void... params) {

    ContentResolver.setMasterSyncAutomatically (request.value () == 1);
    return null;
  }
}
////////////////////////////////////////////////////////////////////////////////
