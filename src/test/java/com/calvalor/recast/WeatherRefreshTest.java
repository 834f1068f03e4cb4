package com.calvalor.recast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.TemperatureUnit;
import com.calvalor.recast.data.WeatherSource;
import com.calvalor.recast.data.weather.CurrentConditions;
import com.calvalor.recast.data.weather.DailyForecast;
import com.calvalor.recast.data.weather.WeatherData;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.support.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WeatherRefreshTest {
    /** A saved location as the database holds it: a name, a weather source and a unit. */
    public static LocationInfo saved(String name, WeatherSource source, TemperatureUnit units) throws Exception {
        JSONObject json = new LocationInfo().toJson();
        json.put("locname", name).put("weathersource", source.toString()).put("units", units.ordinal());
        LocationInfo location = new LocationInfo();
        location.loadFromJson(json);
        return location;
    }

    /** The weather the database stores for a location. */
    public static WeatherData stored(Context app, LocationInfo location) {
        WidgetDatabase db = WidgetDatabase.getInstance(app);
        WeatherData weather = null;
        for (Object each : db.loadLocations()) {
            if (((LocationInfo) each).getLocId() == location.getLocId())
                weather = ((LocationInfo) each).getWeatherSet();
        }
        db.close();
        return weather;
    }

    private static boolean drawn(RecastActivity activity, LocationInfo location) {
        for (Object entry : activity.cacheEntries) {
            if (((FullscreenBitmapCache) entry).getId() == location.getLocId())
                return true;
        }
        return false;
    }

    private static void refresh(final RecastActivity activity, final LocationInfo... locations) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        TestSupport.waitFor("the weather of each page, drawn", new Callable<Boolean>() {
            public Boolean call() {
                for (LocationInfo location : locations) {
                    if (location.getWeatherSet() == null || !drawn(activity, location))
                        return false;
                }
                return activity.drawTasks.isEmpty();
            }
        });
    }

    @Test
    public void theRefreshMenuFillsBothPagesWithTheirWeatherInTheUnitAsked() throws Exception {
        Class.forName("WeatherServer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        Context app = RuntimeEnvironment.getApplication();
        final RecastActivity activity = TestSupport.startApp();
        LocationRepository repo = LocationRepository.getInstance(app);
        final LocationInfo seattle = saved("Seattle, WA", WeatherSource.msn_weather, TemperatureUnit.CELSIUS);
        final LocationInfo london = saved("London, UK", WeatherSource.wwo_weather, TemperatureUnit.FAHRENHEIT);
        repo.addLocation(app, seattle);
        repo.addLocation(app, london);
        repo.setCurrentVisible(app, false);
        TestSupport.waitFor("a page for each saved location", new Callable<Boolean>() {
            public Boolean call() {
                return activity.getCurrentWidget(seattle) != null && activity.getCurrentWidget(london) != null;
            }
        });

        refresh(activity, seattle, london);
        assertTrue(TestSupport.sent("com.calvalor.recast.LOCATION_WEATHER_UPDATED"));
        // MSN, asked in °C: 21.4 °C observed is 21 (asked in °F it would come back as 71 °F, 22 °C)
        WeatherData weather = stored(app, seattle);
        CurrentConditions now = weather.getCurrentConditions();
        assertEquals("21", now.getCelsius());
        assertEquals("Partly Sunny", now.getCondition());
        assertEquals("58%", now.getHumidity());
        assertEquals(5, weather.getForecasts().size());
        DailyForecast today = (DailyForecast) weather.getForecasts().get(0);
        assertEquals(Integer.valueOf(23), today.getHigh());
        assertEquals(Integer.valueOf(12), today.getLow());
        assertEquals(Integer.valueOf(10), today.getPrecipValue());
        // World Weather Online: both units, and the days asked for
        weather = stored(app, london);
        now = weather.getCurrentConditions();
        assertEquals("8", now.getCelsius());
        assertEquals("47", now.getFahrenheit());
        assertEquals("Light rain", now.getCondition());
        assertEquals(1004, now.getPressure());
        assertEquals(5, weather.getForecasts().size());
        assertEquals(Integer.valueOf(10), ((DailyForecast) weather.getForecasts().get(0)).getHigh());
        assertEquals(WeatherSource.wwo_weather, london.getWeatherSource());

        // the general °F setting reaches MSN's answer: 71 °F, 22 °C
        Prefs.setTemperatureUnit(app, TemperatureUnit.FAHRENHEIT);
        LocationRepository.applyUnits(app, TemperatureUnit.FAHRENHEIT);
        refresh(activity, seattle, london);
        assertEquals("71", stored(app, seattle).getCurrentConditions().getFahrenheit());
        assertEquals("22", stored(app, seattle).getCurrentConditions().getCelsius());
    }
}
