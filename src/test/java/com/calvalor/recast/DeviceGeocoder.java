package com.calvalor.recast;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder for the tests: it finds the places a test gives it. (Robolectric's
 * ShadowGeocoder keeps its answers per Geocoder, and on SDK 35 does not answer the blocking
 * name lookup the app makes.)
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    public static final List<Address> places = new ArrayList<Address>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        return new ArrayList<Address>(places.subList(0, Math.min(max, places.size())));
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        return new ArrayList<Address>(places.subList(0, Math.min(max, places.size())));
    }
}
