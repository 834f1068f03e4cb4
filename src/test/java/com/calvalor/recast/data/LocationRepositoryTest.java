package com.calvalor.recast.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvalor.recast.TestSupport;
import com.calvalor.recast.database.WidgetDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationRepositoryTest {
    private static LocationInfo named(String name) {
        LocationInfo location = new LocationInfo();
        location.setLocationAlias(name);
        return location;
    }

    @Test
    public void locationsAreAddedReorderedAndRemovedInTheDatabase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationRepository repo = LocationRepository.getInstance(app);
        assertEquals(1, repo.getLocations().size()); // the default location
        LocationInfo first = repo.getLocations().get(0);
        LocationInfo paris = named("Paris");
        LocationInfo oslo = named("Oslo");
        repo.addLocation(app, paris);
        repo.addLocation(app, oslo);
        assertTrue(TestSupport.sent("com.calvalor.recast.LOCATION_ADDED"));
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(first.getLocIndex(), paris.getLocIndex(), oslo.getLocIndex()));
        assertTrue(paris.getLocId() > 0 && oslo.getLocId() > paris.getLocId());

        repo.reorderLocations(app, new ArrayList<LocationInfo>(Arrays.asList(oslo, first, paris)));
        assertEquals(Arrays.asList(oslo, first, paris), repo.getLocations());
        assertTrue(TestSupport.sent("com.calvalor.recast.LOCATION_LIST_UPDATED"));

        repo.deleteLocation(app, oslo.getLocId());
        assertEquals(Arrays.asList(first, paris), repo.getLocations());
        assertEquals(Arrays.asList(0, 1), Arrays.asList(first.getLocIndex(), paris.getLocIndex()));
        assertTrue(TestSupport.sent("com.calvalor.recast.LOCATION_REMOVED"));

        // the database keeps the rest, in their order
        WidgetDatabase db = WidgetDatabase.getInstance(app);
        ArrayList<LocationInfo> stored = db.loadLocations();
        db.close();
        Collections.sort(stored, new LocationComparator((byte) 0));
        assertEquals(Arrays.asList(first.getLocId(), paris.getLocId()), Arrays.asList(stored.get(0).getLocId(), stored.get(1).getLocId()));
    }
}
