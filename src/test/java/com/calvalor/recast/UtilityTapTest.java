package com.calvalor.recast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calvalor.recast.configuration.RecastWidgetConfiguration;
import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetBounds;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.RegistryItem;
import com.calvalor.recast.services.UpdateTimeService;
import com.calvalor.recast.support.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

// NATIVE: the home screen decodes the widget image from the content provider
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityTapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager home = AppWidgetManager.getInstance(app);
    private Widget widget;
    private ComponentItem utility;

    /** The widget's utility becomes the given one and is saved, as the edit screen does; the widget is redrawn. */
    private void holds(String type) {
        widget.renameItem(utility, type);
        WidgetManager.saveWidget(app, widget);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user taps a cell of the widget's grid: the home screen sends the PendingIntent it holds for it. A broadcast
     * goes to the receivers Android resolves for it, one provider, so a tap toggles once (Robolectric's own delivery
     * registers the manifest's receivers without their data schemes, so a util_widget: broadcast would reach none);
     * returns the view shown before.
     */
    private View tap(int cell) throws Exception {
        View before = shown();
        int sent = shadowOf(app).getBroadcastIntents().size();
        before.findViewById(cell).performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        if (broadcasts.size() > sent) {
            Intent intent = broadcasts.get(broadcasts.size() - 1);
            List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
            assertEquals("providers the tap reaches", 1, receivers.size());
            for (ResolveInfo receiver : receivers)
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        return before;
    }

    /** Waits for the background tasks the taps started (AsyncTask runs them one after another). */
    private static void settle() throws Exception {
        FutureTask<Void> done = new FutureTask<Void>(new Runnable() {
            public void run() { }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View shown() {
        return shadowOf(home).getViewFor(widget.getId());
    }

    @Test
    public void tapsOnAPlacedWidgetsUtilityChangeTheDeviceOnceAndRedrawTheWidget() throws Exception {
        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        final ContentResolver settings = app.getContentResolver();
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 30);

        RecastActivity activity = TestSupport.startApp();
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildService(UpdateTimeService.class).create();
        shadowOf(home).setAlwaysRecreateViewsDuringUpdate(true);
        RecastWidgetConfiguration configuration = HomeScreen.configure("4x2");
        HomeScreen.pickAndSave(configuration);
        widget = WidgetManager.getInstance(app).getById(shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        utility = widget.getItem("wifi");
        shadowOf(app).clearNextStartedActivities();

        // the wifi icon sits in the 33rd cell of the 8x5 grid; a cell away from the utility and the clock opens the app
        tap(R.id.clickWidget40);
        assertEquals(RecastActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // wifi goes off and shows "changing" until the device reports its state to the service's receiver
        RegistryItem wifiSetting = ActionStore.getInstance(app).getItem("wifi");
        View before = tap(R.id.clickWidget33);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(wifi.isWifiEnabled());
        assertNotSame(before, shown());
        assertEquals("pending", wifiSetting.getActiveState().getId());
        before = shown();
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("off", wifiSetting.getActiveState().getId());
        assertNotSame(before, shown());

        // a utility utilities.json does not name is ignored
        holds("flashlight");
        before = tap(R.id.clickWidget33);
        assertSame(before, shown());

        holds("bluetooth");
        before = tap(R.id.clickWidget33);
        settle();
        assertEquals(BluetoothAdapter.STATE_ON, bluetooth.getState());
        assertNotSame(before, shown());

        // vibrate -> silent
        holds("sound");
        before = tap(R.id.clickWidget33);
        settle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertNotSame(before, shown());

        holds("autorotate");
        before = tap(R.id.clickWidget33);
        settle();
        assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION));
        assertNotSame(before, shown());

        // low -> medium: the setting is stored and BrightnessActivity, started once, applies it to a window, then closes
        holds("brightness");
        tap(R.id.clickWidget33);
        settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BrightnessActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(102, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        final BrightnessActivity brightness = Robolectric.buildActivity(BrightnessActivity.class, opened).setup().get();
        assertEquals(102 / 255f, brightness.getWindow().getAttributes().screenBrightness, 0.001f);
        TestSupport.waitFor("BrightnessActivity closes", new Callable<Boolean>() {
            public Boolean call() { return brightness.isFinishing(); }
        });

        // the full-screen view's utilities answer a touch through RecastTouchListener
        ComponentItem full = RecastActivity.currentWidget.getItem("refresh");
        RecastActivity.currentWidget.renameItem(full, "wifi");
        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = display.getHeight() - AppUtils.getActionBarHeight(activity);
        WidgetBounds bounds = full.getBounds();
        View page = activity.getCurrentWidget(LocationRepository.getInstance(app).getLocations().get(0));
        page.findViewById(R.id.fullScreen).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (float) ((bounds.getX() + bounds.getWidth() / 2) * display.getWidth()),
                (float) ((bounds.getY() + bounds.getHeight() / 2) * height), 0));
        settle();
        assertTrue(wifi.isWifiEnabled());
    }
}
