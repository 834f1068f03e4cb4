package com.calvalor.recast.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calvalor.recast.TestSupport;
import com.calvalor.recast.WeatherRefreshTest;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.TemperatureUnit;
import com.calvalor.recast.data.WeatherSource;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.receivers.TimeTickAlarmReceiver;
import com.calvalor.recast.support.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    private static WeatherStatus storedError(Context app, LocationInfo location) {
        WidgetDatabase db = WidgetDatabase.getInstance(app);
        WeatherStatus error = null;
        for (Object each : db.loadLocations()) {
            if (((LocationInfo) each).getLocId() == location.getLocId())
                error = ((LocationInfo) each).getWeatherError();
        }
        db.close();
        return error;
    }

    @Test
    public void anUnknownPlaceOnEitherServiceAndNoNetworkGiveTheWeatherErrors() throws Exception {
        Class.forName("WeatherServer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        final Context app = RuntimeEnvironment.getApplication();
        LocationRepository repo = LocationRepository.getInstance(app);
        Prefs.clearSwitchToMsnWeather(app); // done by the first refresh at the app's start
        final LocationInfo atlantis = WeatherRefreshTest.saved("Atlantis", WeatherSource.msn_weather, TemperatureUnit.FAHRENHEIT);
        final LocationInfo eldorado = WeatherRefreshTest.saved("El Dorado", WeatherSource.wwo_weather, TemperatureUnit.CELSIUS);
        repo.addLocation(app, atlantis);
        repo.addLocation(app, eldorado);

        // the minute tick finds the weather due: both services answer that they know no such place
        new TimeTickAlarmReceiver().onReceive(app, new Intent());
        TestSupport.waitFor("both answers", new Callable<Boolean>() {
            public Boolean call() {
                return storedError(app, atlantis) == WeatherStatus.DATA_NOT_AVAILABLE
                        && storedError(app, eldorado) == WeatherStatus.DATA_NOT_AVAILABLE;
            }
        });
        assertEquals(null, atlantis.getWeatherSet());
        assertEquals(WeatherSource.wwo_weather, eldorado.getWeatherSource());
        assertTrue(TestSupport.sent("com.calvalor.recast.LOCATION_WEATHER_UPDATED"));
        assertFalse(WeatherService.isUpdateDue(app));

        // without a network no request is made
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LocationRepository.refreshWeather(app, true, true);
        assertEquals(WeatherStatus.NO_INTERNET, storedError(app, atlantis));
        assertEquals(WeatherStatus.NO_INTERNET, storedError(app, eldorado));
    }
}
