package com.calvalor.recast.data.toggle;

import android.content.Context;
import android.content.Intent;

import com.calvalor.recast.settings.EditWidgetActivity;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

/**
 * Launch the edit activity to reconfigure a specific widget.
 */
public final class WidgetEditSetting extends RegistryItem {

  ///////////////////////////////////////////////////////////////////////////

  @Override
  public final void init (
    final Context context, final ItemSpec aSpecs) {

    super.init (context, aSpecs);
    setState (1);
  }

  ///////////////////////////////////////////////////////////////////////////

  @Override
  public final boolean apply (
    final Context screenContext,
    final int widgetId) {

    if (widgetId != -1) {
      final Intent intent =
        new Intent (screenContext, EditWidgetActivity.class);
      intent.putExtra ("widgetId", widgetId);
      intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

      screenContext.startActivity (intent);
    }
    return false;
  }

  ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
