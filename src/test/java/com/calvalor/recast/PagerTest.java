package com.calvalor.recast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    @Test
    public void onePagePerLocationWithThePlaceholderUntilWeatherAndArrowsHiddenAtTheEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final RecastActivity activity = TestSupport.startApp();
        final LocationRepository repo = LocationRepository.getInstance(app);
        repo.addLocation(app, new LocationInfo());
        activity.pagerAdapter.notifyDataSetChanged();
        TestSupport.waitFor("a page for each location", new Callable<Boolean>() {
            public Boolean call() {
                return activity.viewPager.getChildCount() == 2;
            }
        });
        assertEquals(2, activity.pagerAdapter.getCount());

        // the new location has no weather yet: its page shows the "getting weather" panel
        LocationInfo added = repo.getLocations().get(1);
        assertEquals(null, added.getWeatherSet());
        View page = activity.getCurrentWidget(added);
        assertNotNull(((ImageView) page.findViewById(R.id.fullScreen)).getDrawable());

        activity.currentIndex = 0;
        activity.updateArrows(true);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.prevArrow).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nextArrow).getVisibility());
        activity.currentIndex = 1;
        activity.updateArrows(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prevArrow).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextArrow).getVisibility());
    }
}
