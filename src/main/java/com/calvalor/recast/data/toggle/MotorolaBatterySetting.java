package com.calvalor.recast.data.toggle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import spec.item.ItemSpec;

////////////////////////////////////////////////////////////////////////////////

/**
 * Battery setting that falls back to the hardware charge counter on
 * Motorola devices.
 */
public final class MotorolaBatterySetting extends RegistryItem {

  ////////////////////////////////////////////////////////////////////////////

  /**
   * Battery level, -1 until set.
   */
  private int batteryLevel = -1;

  ////////////////////////////////////////////////////////////////////////////

  /**
   * Clear our Motorola check...
   */
  private static void clearMotorolaFlag (
    final Context context) {

    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences (context).edit ();
    editor.putBoolean ("motorolabattery", false);
    editor.commit ();
  }

  ////////////////////////////////////////////////////////////////////////////

  private static int readChargeLow () {

    int chargeLevel = 0;
    try {

      // Check the hardware charge meter to see how we are...
      final FileReader fileReader = new FileReader ("/sys/class/power_supply/battery/charge_counter");
      final BufferedReader reader = new BufferedReader (fileReader);

      // Read the configured charge level
      chargeLevel = Integer.valueOf (reader.readLine ());
      chargeLevel = chargeLevel <= 115 ? 1 : 0;

      reader.close ();

    } catch (final Exception ex) {
      // We are probably not on a Moto
    }
    return chargeLevel;
  }

  ////////////////////////////////////////////////////////////////////////////

  public int getBatteryLevel () {
    return batteryLevel;
  }

  ////////////////////////////////////////////////////////////////////////////

  public int getLevel () {
    return getState ();
  }

  ////////////////////////////////////////////////////////////////////////////

  @Override
  public void init (
    final Context context,
    final ItemSpec aSpecs) {

    super.init (context, aSpecs);

    // Check for Motorola hardware:
    final SharedPreferences prefs =
      PreferenceManager.getDefaultSharedPreferences (context);
    final int hack = prefs.getInt ("motorolahack", -1);
    if (hack == -1) {
      final SharedPreferences.Editor editor = prefs.edit ();
      editor.putInt ("motorolahack", readChargeLow ());
      editor.commit ();
    }

    // Default the level to 75 while no state is set:
    if (getState () == -1) {
      setState (75);
    }
  }

  ////////////////////////////////////////////////////////////////////////////

  @Override
  public boolean apply (final Context context, final int flags) {

    final PackageManager packageManager = context.getPackageManager ();

    // Start the system's battery monitor:
    final Intent intent =
      new Intent ("android.intent.action.POWER_USAGE_SUMMARY");
    intent.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                          | Intent.FLAG_ACTIVITY_NEW_TASK);
    if (packageManager.resolveActivity (intent, 0) != null) {
      context.startActivity (intent);
    }
    return true;
  }

  ////////////////////////////////////////////////////////////////////////////

  // Update the battery level:
  public boolean setBatteryLevel (
    final int level_) {
    boolean changed = false;
    if (batteryLevel != level_) {
      batteryLevel = level_;
      changed = true;
    }
    return changed;
  }

  ////////////////////////////////////////////////////////////////////////////

  public boolean refreshBatteryLevel (
    final Context context,
    final int level_) {
    int level = level_;
    boolean changed = false;

    // Special code to handle getting the battery level on Motorola hardware:
    final SharedPreferences prefs =
      PreferenceManager.getDefaultSharedPreferences (context);
    final int hack = prefs.getInt ("motorolahack", -1);
    if (hack == 1 || hack == -1) {

      try {
        // Check the charge meter to see how we are...
        final FileReader fileReader = new FileReader ("/sys/class/power_supply/battery/charge_counter");
        final BufferedReader reader = new BufferedReader (fileReader);

        // Read the configured charge level
        final int charge = Integer.valueOf (reader.readLine ());
        if (charge > 115) {
          clearMotorolaFlag (context);
        } else {
          level = charge > 100 ? 100 : charge;
        }
        reader.close ();

      } catch (final FileNotFoundException exFNF) {
        // We are probably not on a Moto...
        clearMotorolaFlag (context);
      } catch (final IOException exIO) {
        // We are probably not on a Moto...
        clearMotorolaFlag (context);
      }
    }

    // Store the level as the state:
    if (index != level) {
      index = level;
      changed = true;
    }
    return changed;
  }

  ////////////////////////////////////////////////////////////////////////////

}
////////////////////////////////////////////////////////////////////////////////
