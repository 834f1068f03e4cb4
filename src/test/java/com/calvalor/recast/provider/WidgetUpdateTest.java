package com.calvalor.recast.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.calvalor.recast.HomeScreen;
import com.calvalor.recast.TestSupport;
import com.calvalor.recast.configuration.RecastWidgetConfiguration;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.UpdateFrequency;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.task.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetUpdateTest {
    @Test
    public void aPlacedWidgetIsRedrawnOnUpdateOnNewWeatherOnTheMinuteTickAndAsExpired() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // weather is fetched on request only: the tick redraws for the time alone
        WeatherService.setUpdateFrequency(app, UpdateFrequency.indexOf(UpdateFrequency.manual_only));
        // a first widget is removed while a second update request for it waits behind its redraw:
        // that request is dropped and holds up no later redraw
        RecastWidgetConfiguration first = HomeScreen.configure("2x2");
        HomeScreen.pickAndSave(first);
        int removed = shadowOf(first).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        for (int i = 0; i < 2; i++)
            shadowOf(HomeScreen.manager()).getAppWidgetProviderFor(removed).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {removed}));
        HomeScreen.delete(removed);

        RecastWidgetConfiguration configuration = HomeScreen.configure("2x2");
        HomeScreen.pickAndSave(configuration);
        int id = shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        // the home screen asks the provider for an update: the image is drawn again in the background
        Bitmap placed = HomeScreen.image(id);
        shadowOf(HomeScreen.manager()).getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        Bitmap updated = redrawn(id, placed);

        // new weather for the widget's location: drawn with it
        LocationInfo location = LocationRepository.getInstance(app).getDefaultLocation();
        location.setWeatherSet(WeatherService.loadDefaultWeather(app), false);
        LocationRepository.getInstance(app).notifyWeatherUpdated(app, location);
        Bitmap withWeather = redrawn(id, updated);
        assertFalse(withWeather.sameAs(updated));

        // the minute tick the save scheduled redraws the widget, which shows the time
        ShadowAlarmManager.ScheduledAlarm tick = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60000, tick.interval);
        tick.operation.send();
        Bitmap ticked = redrawn(id, withWeather);
        assertTrue(HomeScreen.whitePixels(ticked, WidgetManager.getInstance(app).getById(id).getItem("time").getBounds()) > 500);

        // the version expired: the widget shows the update notice instead of its items
        app.sendBroadcast(new Intent("com.calvalor.recast.WIDGET_EXPIRED"));
        assertEquals(0, HomeScreen.whitePixels(redrawn(id, ticked)));

        // the image provider serves the saved widget images only
        try {
            app.getContentResolver().openInputStream(Uri.parse("content://com.calvalor.recast/widget?id=" + id + "&imageFilePath=/etc/hosts"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    private static Bitmap redrawn(final int id, final Bitmap before) throws Exception {
        TestSupport.waitFor("a redraw", new Callable<Boolean>() {
            public Boolean call() {
                return HomeScreen.image(id) != before;
            }
        });
        return HomeScreen.image(id);
    }
}
