package com.calvalor.recast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.calvalor.recast.data.ComponentItem;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.TemplateManager;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetBounds;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.data.toggle.ActionStore;
import com.calvalor.recast.data.toggle.RegistryItem;
import com.calvalor.recast.provider.RecastWidgetProvider_4x2;
import com.calvalor.recast.services.UpdateTimeService;
import com.calvalor.recast.support.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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

    /** The widget's utility becomes the given one, as the edit screen sets it, and is saved. */
    private void holds(String type) {
        widget.renameItem(utility, type);
        WidgetManager.getInstance(app).addWidget(app, widget);
    }

    /**
     * The home screen delivers a tap on the utility to the widget's provider (Robolectric registers the manifest's
     * receivers without their data schemes, so a util_widget: broadcast reaches none); returns the view shown before.
     */
    private View tap(String type) {
        View before = shadowOf(home).getViewFor(widget.getId());
        Intent intent = new Intent("com.calvalor.recast.UTIL_CONTROL");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.getId());
        intent.setData(Uri.withAppendedPath(Uri.parse("util_widget://widget/id/#" + type), String.valueOf(widget.getId())));
        shadowOf(home).getAppWidgetProviderFor(widget.getId()).onReceive(app, intent);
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
    public void tapsOnAPlacedWidgetsUtilitiesChangeTheDeviceAndRedrawTheWidget() throws Exception {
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
        widget = TemplateManager.loadDefaultTemplate(app, WidgetLayout.L4x2);
        widget.setId(shadowOf(home).createWidgets(RecastWidgetProvider_4x2.class, R.layout.general_widget_layout4x2, 1)[0]);
        WidgetManager.getInstance(app).addWidget(app, widget);
        utility = widget.getItem("wifi");

        // wifi goes off and shows "changing" until the device reports its state to the service's receiver
        RegistryItem wifiSetting = ActionStore.getInstance(app).getItem("wifi");
        View before = tap("wifi");
        settle();
        assertFalse(wifi.isWifiEnabled());
        assertNotSame(before, shown());
        assertEquals("pending", wifiSetting.getActiveState().getId());
        before = shown();
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("off", wifiSetting.getActiveState().getId());
        assertNotSame(before, shown());

        // a utility the widget does not hold, or one utilities.json does not name, is ignored
        before = tap("bluetooth");
        assertSame(before, shown());
        holds("flashlight");
        before = tap("flashlight");
        assertSame(before, shown());
        assertEquals(BluetoothAdapter.STATE_OFF, bluetooth.getState());

        holds("bluetooth");
        before = tap("bluetooth");
        settle();
        assertEquals(BluetoothAdapter.STATE_ON, bluetooth.getState());
        assertNotSame(before, shown());

        // vibrate -> silent
        holds("sound");
        before = tap("sound");
        settle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertNotSame(before, shown());

        holds("autorotate");
        before = tap("autorotate");
        settle();
        assertEquals(1, Settings.System.getInt(settings, Settings.System.ACCELEROMETER_ROTATION));
        assertNotSame(before, shown());

        // low -> medium: the setting is stored and BrightnessActivity applies it to a window, then closes
        holds("brightness");
        tap("brightness");
        settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BrightnessActivity.class.getName(), opened.getComponent().getClassName());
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
