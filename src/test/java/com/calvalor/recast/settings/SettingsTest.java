package com.calvalor.recast.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvalor.recast.DeviceGeocoder;
import com.calvalor.recast.R;
import com.calvalor.recast.TestSupport;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.TemperatureUnit;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.task.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class SettingsTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LocationInfo stored(Context app, int id) {
        WidgetDatabase db = WidgetDatabase.getInstance(app);
        ArrayList<LocationInfo> locations = db.loadLocations();
        db.close();
        for (LocationInfo location : locations) {
            if (location.getLocId() == id)
                return location;
        }
        return null;
    }

    private static AlertDialog chooseInList(ListView list, int row, int choice) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(choice);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the add-location dialog from the menu and types the name; returns the dialog. */
    private static AlertDialog typeNewPlace(SettingsActivity settings, String name) {
        shadowOf(settings).clickMenuItem(R.id.addLocation);
        idle();
        AlertDialog add = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) add.findViewById(R.id.newLocationEdit)).setText(name);
        return add;
    }

    /** Waits for the time zone lookup of a new place to be stored. */
    private static void waitForTimeZone(final Context app, final LocationInfo location) throws Exception {
        TestSupport.waitFor("the time zone of " + location.getLocName(), new Callable<Boolean>() {
            public Boolean call() {
                return stored(app, location.getLocId()).getTimeZoneId().length() > 0;
            }
        });
    }

    /** Starts the time zone stand-in and lets the device's geocoder find Tokyo. */
    static void serveTimeZonesAndTokyo() throws Exception {
        Object timeZones = Class.forName("TimeZoneServer").getConstructor(int.class).newInstance(8767);
        timeZones.getClass().getMethod("start").invoke(timeZones);
        Address tokyo = new Address(Locale.US);
        tokyo.setLocality("Tokyo");
        tokyo.setLatitude(35.68);
        tokyo.setLongitude(139.69);
        DeviceGeocoder.places.add(tokyo);
    }

    @Test
    public void locationsAreAddedRenamedReorderedAndRemovedAndTheGeneralSettingsTakeEffect() throws Exception {
        serveTimeZonesAndTokyo();

        final Context app = RuntimeEnvironment.getApplication();
        TestSupport.startApp();
        LocationRepository repo = LocationRepository.getInstance(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        settings.viewPager.setCurrentItem(settings.getLocationsTabIndex());
        idle();
        ListView list = ((android.support.v4.app.ListFragment) settings.getSupportFragmentManager().findFragmentByTag(
                SettingsPagerAdapter.makeFragmentName(settings.viewPager.getId(), settings.getLocationsTabIndex()))).getListView();
        assertEquals(1, list.getCount());

        // an empty name is refused: Save starts disabled, and the dialog's own check adds nothing
        AlertDialog add = typeNewPlace(settings, "");
        assertFalse(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, repo.getLocations().size());

        // a typed place is found by the geocoder and saved with the time zone of its coordinates
        add = typeNewPlace(settings, "Tokyo");
        assertTrue(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final LocationInfo added = repo.getLocations().get(1);
        waitForTimeZone(app, added);
        assertEquals("GMT+09:00", stored(app, added.getLocId()).getTimeZoneId());
        assertEquals("Tokyo", stored(app, added.getLocId()).getLocName());
        assertEquals(2, list.getCount());

        // a third place, removed from its row's context menu (long press, Delete, confirmed): its row is past
        // the widgets of the Widgets tab, whose fragment is offered the menu's item first
        Address pune = new Address(Locale.US);
        pune.setLocality("Pune");
        pune.setLatitude(18.52);
        pune.setLongitude(73.86);
        DeviceGeocoder.places.add(0, pune);
        typeNewPlace(settings, "Pune").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DeviceGeocoder.places.remove(pune);
        final LocationInfo third = repo.getLocations().get(2);
        waitForTimeZone(app, third);
        assertEquals("GMT+05:30", stored(app, third.getLocId()).getTimeZoneId()); // Asia/Kolkata's half hour
        assertEquals(3, list.getCount());
        assertEquals(2, ((android.support.v4.app.ListFragment) settings.getSupportFragmentManager().findFragmentByTag(
                SettingsPagerAdapter.makeFragmentName(settings.viewPager.getId(), 1))).getListView().getCount()); // the full-screen views
        list.getChildAt(2).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(null, stored(app, third.getLocId()));
        assertFalse(repo.getLocations().contains(third));
        assertEquals(2, list.getCount());

        // renamed in EditLocationActivity, opened from the list: its place, then its display name
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent editIntent = shadowOf(settings).getNextStartedActivity();
        EditLocationActivity edit = Robolectric.buildActivity(EditLocationActivity.class, editIntent).setup().get();
        ListView fields = (ListView) edit.findViewById(R.id.locationInfoList);
        fields.performItemClick(fields.getChildAt(0), 0, 0);
        idle();
        AlertDialog place = (AlertDialog) ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((EditText) place.findViewById(R.id.newLocationEdit)).setText("Tokyo, Japan");
        final int updates = TestSupport.count("com.calvalor.recast.LOCATION_UPDATED");
        place.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the time zone of the new place", new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.count("com.calvalor.recast.LOCATION_UPDATED") > updates;
            }
        });
        fields.performItemClick(fields.getChildAt(1), 1, 1);
        AlertDialog alias = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(alias).getView()).setText("Edo");
        alias.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(edit).clickMenuItem(R.id.saveLocation);
        shadowOf(settings).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        idle();
        assertEquals("Tokyo, Japan", stored(app, added.getLocId()).getLocName());
        assertEquals("Edo", stored(app, added.getLocId()).getLocationAlias());
        assertEquals("Edo (Tokyo, Japan)", ((TextView) list.getChildAt(1).findViewById(R.id.itemName)).getText().toString());

        // reordered by dragging its row by the grabber above the first one
        View row = list.getChildAt(1);
        int x = row.findViewById(R.id.grabber).getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(added, repo.getLocations().get(0));
        assertEquals(0, stored(app, added.getLocId()).getLocIndex());
        assertEquals(1, stored(app, 0).getLocIndex());
        assertTrue(TestSupport.sent("com.calvalor.recast.LOCATION_LIST_UPDATED"));

        // the About dialog from the edit screen's menu shows the free version
        list.performItemClick(list.getChildAt(0), 0, 0);
        edit = Robolectric.buildActivity(EditLocationActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(edit).clickMenuItem(R.id.about);
        idle();
        DialogFragment about = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(app.getString(R.string.aboutVersion, "1.0"), ((TextView) about.getView().findViewById(R.id.recastAppVersion)).getText().toString());
        assertEquals(app.getString(R.string.promoTitleUpgrade), ((ListView) about.getView().findViewById(R.id.aboutItems)).getAdapter().getItem(0));
        about.dismiss();

        // removed from the edit screen once confirmed, asked once
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(edit).clickMenuItem(R.id.deleteLocation);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(null, stored(app, added.getLocId()));
        assertFalse(repo.getLocations().contains(added));
        assertEquals(1, list.getCount());

        // general settings: the weather frequency is read by WeatherService, the units applied to every
        // location, and the location frequency reschedules the current location check
        settings.viewPager.setCurrentItem(3);
        idle();
        ListView general = (ListView) settings.getSupportFragmentManager().findFragmentByTag(
                SettingsPagerAdapter.makeFragmentName(settings.viewPager.getId(), 3)).getView().findViewById(R.id.generalSettingsList);
        chooseInList(general, 0, 1);
        assertEquals(30, WeatherService.getUpdateFrequencyMinutes(app));
        chooseInList(general, 4, TemperatureUnit.CELSIUS.ordinal()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(TemperatureUnit.CELSIUS, repo.getLocations().get(0).getUnits());
        assertEquals(TemperatureUnit.CELSIUS, stored(app, 0).getUnits());
        chooseInList(general, 1, 0);
        idle();
        boolean locationCheck = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("com.calvalor.recast.ACTION_CHECK_CURRENT_LOCATION".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                locationCheck = alarm.interval == 5 * 60000;
        }
        assertTrue(locationCheck);
    }
}
