package com.calvalor.recast.data.toggle;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

public final class BluetoothSetting extends RegistryItem {

  ////////////////////////////////////////////////////////////////////////////

  @Override
  public final void init (
    final Context context, final ItemSpec aSpecs) {

    super.init (context, aSpecs);
    try {

      // Get the Bluetooth adapter
      final BluetoothAdapter manager = BluetoothAdapter.getDefaultAdapter ();
      if (manager != null) {
        setState (manager.getState ());
      }

    } catch (final Exception e) {
      // Do nothing - Bluetooth is not supported
    }
  }

  ////////////////////////////////////////////////////////////////////////////

  @Override
  public final boolean setState (final int state_) {

    int newState = state_;
    if (state_ != BluetoothAdapter.STATE_ON
        && state_ != BluetoothAdapter.STATE_OFF) {
      newState = -1;
    }
    return super.setState (newState);
  }

  ////////////////////////////////////////////////////////////////////////////

  @Override
  public final boolean apply (final Context context, final int flags) {

    // Enable/disable the Bluetooth hardware:
    final ToggleValue request = getRequest ();
    final BluetoothAdapter manager = BluetoothAdapter.getDefaultAdapter ();
    setPending (-1);

    // Toggle the adapter in the background:
    final BluetoothToggleTask task = new BluetoothToggleTask (this, manager,
      request);

    task.execute ();
    return true;
  }

  ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
