package com.calvalor.recast.data.toggle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class GpsSetting extends RegistryItem {

  ////////////////////////////////////////////////////////////////////////////

  public static int isGpsEnabled (
    final Context context) {
    final boolean gpsEnabled =
      Settings.Secure.isLocationProviderEnabled (context.getContentResolver (),
        LocationManager.GPS_PROVIDER);
    return gpsEnabled ? 1 : 0;
  }

  ////////////////////////////////////////////////////////////////////////////

  @Override
  public final void init (
    final Context context, final ItemSpec aSpecs) {

    super.init (context, aSpecs);
    super.setState (isGpsEnabled (context));
  }

  ////////////////////////////////////////////////////////////////////////////

  @Override
  public final boolean setState (final int state_) {

    return super.setState (state_);
  }

  ////////////////////////////////////////////////////////////////////////////

  public final boolean isChanged (final int state_) {

    return setState (state_);
  }

  ////////////////////////////////////////////////////////////////////////////

  @SuppressLint ("NewApi")
  @Override
  public final boolean apply (final Context context, final int flags) {

    if (Build.VERSION.SDK_INT >= 9) {

      final Intent intent =
        new Intent (android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      intent.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity (intent);

    } else {

      // Toggle GPS through the settings widget provider:
      final Intent intent = new Intent ();
      intent.setClassName ("com.android.settings",
        "com.android.settings.widget.SettingsAppWidgetProvider");
      intent.addCategory (Intent.CATEGORY_ALTERNATIVE);
      intent.setData (Uri.parse ("3"));

      // Trigger the Widget update:
      context.sendBroadcast (intent);
    }
    return true;
  }

  ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
