package com.calvalor.recast.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.calvalor.recast.DeviceGeocoder;
import com.calvalor.recast.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class CurrentLocationTest {
    private static Address place(String city) {
        Address address = new Address(Locale.US);
        address.setLocality(city);
        return address;
    }

    private static Location fix(double lat, double lon, long time) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        return location;
    }

    @Test
    public void theCurrentLocationIsTakenFromTheLocationManagerThenFromItsNextFix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(48.8566, 2.3522, new Date().getTime() - 600000));
        DeviceGeocoder.places.add(place("Paris"));

        // at the start the last known fix names the current location, and a fresh fix is asked for
        TestSupport.startApp();
        final LocationInfo current = LocationRepository.getInstance(app).getLocationById(0);
        assertEquals("Paris", current.getLocName());
        assertEquals(48.8566, current.toJson().getDouble("lat"), 1e-9);
        assertEquals(2.3522, current.toJson().getDouble("lon"), 1e-9);
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        // the fresh fix moves it (until its weather fails here and the app goes back to the last valid one)
        final ArrayList<String> named = new ArrayList<String>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                named.add(current.getLocName() + " " + current.toJson().optDouble("lat"));
            }
        }, new IntentFilter("com.calvalor.recast.LOCATION_UPDATED"));
        DeviceGeocoder.places.set(0, place("Oslo"));
        shadowOf(manager).simulateLocation(fix(59.91, 10.75, new Date().getTime()));
        TestSupport.waitFor("the new fix", new Callable<Boolean>() {
            public Boolean call() {
                return !named.isEmpty();
            }
        });
        assertEquals("Oslo 59.91", named.get(0));
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
