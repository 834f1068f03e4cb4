package com.calvalor.recast.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.time.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
    @Test
    public void updateFrequenciesGiveTheirMinutesAndManualGivesNone() {
        assertEquals(Integer.valueOf(120), UpdateFrequency.minutesAt(UpdateFrequency.indexOf(UpdateFrequency.freq_2_hr)));
        assertEquals(Integer.valueOf(1440), UpdateFrequency.minutesAt(UpdateFrequency.indexOf(UpdateFrequency.freq_24_hr)));
        assertEquals(Integer.valueOf(10), UpdateFrequency2.getMinutes(UpdateFrequency2.indexOf(UpdateFrequency2.freq_10_min)));
        assertEquals(Integer.valueOf(0), UpdateFrequency2.getMinutes(UpdateFrequency2.indexOf(UpdateFrequency2.manual_only)));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getResources().getStringArray(com.calvalor.recast.R.array.loctimes)[3], UpdateFrequency2.getLabel(app, 3));
    }

    @Test
    public void temperaturesSpeedsAndPressuresConvert() {
        assertEquals(Integer.valueOf(212), AppUtils.celsiusToFahrenheit(100));
        assertEquals(Integer.valueOf(-40), AppUtils.celsiusToFahrenheit(-40));
        assertEquals(Integer.valueOf(0), AppUtils.fahrenheitToCelsius(32));
        assertEquals(Integer.valueOf(22), AppUtils.fahrenheitToCelsius(72));
        assertEquals(16.1f, SpeedUnit.convert(10, SpeedUnit.MPH, SpeedUnit.KPH), 0.01f);
        assertEquals(18.52f, SpeedUnit.convert(10, SpeedUnit.KNOTS, SpeedUnit.KPH), 0.01f);
        assertEquals(10f, SpeedUnit.convert(10, SpeedUnit.KPH, SpeedUnit.KPH), 0f);
        assertEquals(29.91, PressureUnit.convert(1013, PressureUnit.MBAR, PressureUnit.INCHES), 0.01);
        assertEquals(1012.9, PressureUnit.convert(29.91f, PressureUnit.INCHES, PressureUnit.MBAR), 0.1);
    }

    @Test
    public void sunriseComesBeforeSunsetAtLocalMorningAndEvening() {
        Context app = RuntimeEnvironment.getApplication();
        String zone = "America/Los_Angeles";
        long sunrise = TimeUtils.getSunriseTime(app, -122.33, 47.61, zone, false);
        long sunset = TimeUtils.getSunsetTime(app, -122.33, 47.61, zone, false);
        assertTrue(sunrise < sunset);
        // Seattle's day lasts between 8 and 16 hours all year; sunrise by the standard-time clock falls
        // between 4 and 8 am, sunset between 4 and 9 pm
        long dayHours = (sunset - sunrise) / 3600000;
        assertTrue("day of " + dayHours + " h", dayHours >= 8 && dayHours <= 16);
        assertTrue(standardHour(sunrise, zone) >= 4 && standardHour(sunrise, zone) < 8);
        assertTrue(standardHour(sunset, zone) >= 16 && standardHour(sunset, zone) < 21);
        // the day's middle is the sun's noon whether or not the zone keeps summer time: Seattle keeps it from March
        // to November, Sydney the rest of the year
        assertNoonAtLongitude(app, -122.33, 47.61, zone);
        assertNoonAtLongitude(app, 151.21, -33.87, "Australia/Sydney");
    }

    /** The sun's noon is at 12:00 GMT less the longitude's hours, within the equation of time's quarter hour. */
    private static void assertNoonAtLongitude(Context app, double lon, double lat, String zone) {
        long middle = (TimeUtils.getSunriseTime(app, lon, lat, zone, false) + TimeUtils.getSunsetTime(app, lon, lat, zone, false)) / 2;
        long off = Math.floorMod(middle - Math.round((12 - lon / 15) * 3600000), 86400000L);
        assertTrue(zone + " noon off by " + off / 60000 + " min", Math.min(off, 86400000L - off) < 25 * 60000);
    }

    private static int standardHour(long millis, String zone) {
        TimeZone standard = TimeZone.getTimeZone(zone);
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        time.setTimeInMillis(millis + standard.getRawOffset());
        return time.get(Calendar.HOUR_OF_DAY);
    }
}
