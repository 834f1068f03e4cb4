package com.calvalor.recast.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.calvalor.recast.HomeScreen;
import com.calvalor.recast.R;
import com.calvalor.recast.TestSupport;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.UpdateFrequency;
import com.calvalor.recast.data.Widget;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.task.WeatherService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetPlacingTest {
    @Test
    public void eachSizeIsPlacedFromItsTemplateAndDrawnADeletedOneLeavesTheDatabaseAndTheFreeVersionAllowsOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // weather is fetched on request only: saving a widget does not ask for it
        WeatherService.setUpdateFrequency(app, UpdateFrequency.indexOf(UpdateFrequency.manual_only));
        int id = 0;
        for (String size : new String[] {"1x1", "1x4", "2x2", "3x2", "4x1", "4x4", "5x1", "5x2", "4x2"}) {
            if (id != 0) {
                HomeScreen.delete(id);
                assertNull(WidgetManager.getInstance(app).getById(id));
                assertFalse(saved(app, id));
            }
            if (size.equals("4x2")) {
                // the weather of the default location has been fetched
                LocationInfo location = LocationRepository.getInstance(app).getDefaultLocation();
                location.setWeatherSet(WeatherService.loadDefaultWeather(app), false);
            }
            RecastWidgetConfiguration configuration = HomeScreen.configure(size);
            HomeScreen.pickAndSave(configuration);
            assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
            id = shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            assertEquals(size, WidgetManager.getInstance(app).getById(id).getLayout().toString());
            assertTrue(saved(app, id));
            assertNotNull(size, HomeScreen.image(id));
        }
        // the 4x2 shows its time, date, location, conditions and temperatures in white
        Bitmap image = HomeScreen.image(id);
        try (FileOutputStream out = new FileOutputStream("target/widget4x2.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(HomeScreen.whitePixels(image) > 1000);
        assertTrue(HomeScreen.whitePixels(image, WidgetManager.getInstance(app).getById(id).getItem("currenttemp").getBounds()) > 500);

        // a second widget without the full version: the download prompt, and nothing is saved
        final RecastWidgetConfiguration second = HomeScreen.configure("2x2");
        TestSupport.waitFor("the prompt", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msgPromptToDownloadFullVersion), shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf((android.app.Application) app).getNextStartedActivity().getAction());
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertEquals(1, WidgetDatabase.getInstance(app).loadWidgets().size());
    }

    private static boolean saved(Context app, int id) {
        for (Object widget : WidgetDatabase.getInstance(app).loadWidgets())
            if (((Widget) widget).getId() == id)
                return true;
        return false;
    }
}
