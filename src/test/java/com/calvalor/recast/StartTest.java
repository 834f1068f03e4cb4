package com.calvalor.recast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.database.WidgetDatabase;
import com.calvalor.recast.settings.ExpiredVersionActivity;
import com.calvalor.recast.settings.FirstRunHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLoadsTheShippedAssetsThenStopsAtTheExpiryCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RecastApp);
        RecastActivity activity = TestSupport.startApp();

        // the first-run load filled data.db from the shipped assets
        assertTrue(TestSupport.sent("com.calvalor.recast.DBASE_READY"));
        WidgetDatabase db = WidgetDatabase.getInstance(app);
        assertTrue(db.loadWidgetTemplates().size() >= 11);
        assertFalse(db.loadBackgroundThemes().isEmpty());
        assertFalse(db.loadColorsets().isEmpty());
        assertFalse(db.loadFontsets().isEmpty());
        assertFalse(db.loadIconsets().isEmpty());
        assertFalse(db.loadUtilIconsets().isEmpty());
        assertFalse(db.loadMetrics().isEmpty());
        assertEquals(1, db.loadLocations().size());
        db.close();
        // and the default full-screen widgets were made from the templates
        assertEquals(WidgetLayout.FULL_LANDSCAPE, com.calvalor.recast.data.WidgetManager.getInstance(app).getById(100000).getLayout());
        assertEquals(WidgetLayout.FULL_PORTRAIT, com.calvalor.recast.data.WidgetManager.getInstance(app).getById(100001).getLayout());

        // this version expired: the expired screen opens and the widgets are told
        assertEquals(ExpiredVersionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestSupport.sent("com.calvalor.recast.WIDGET_EXPIRED"));

        // the first-run help notification opens FirstRunHelpActivity
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification help = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(FirstRunHelpActivity.class.getName(), shadowOf(help.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
