package com.calvalor.recast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.b.network.ServiceUtil;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.receivers.TimeTickAlarmReceiver;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class ReportingTest {
    static Object startServer() throws Exception {
        Object server = Class.forName("BaseServer").getConstructor(int.class).newInstance(8765);
        server.getClass().getMethod("start").invoke(server);
        return server;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, String>> posts(Object server, String path) throws Exception {
        return (List<Map<String, String>>) server.getClass().getMethod("posts", String.class).invoke(server, path);
    }

    @Test
    public void statsRegistrationAndErrorReportsReachTheServer() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // a phone with Google's services, where GCM registration can run
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        final Object server = startServer();
        try {
            // at the start the main screen sends the stats, and the database's first load reports them too
            // (widgets and locations) and registers the device for push messages
            TestSupport.startApp();
            TestSupport.waitFor("the start's stats", () -> posts(server, "/svc/rcaststats").size() == 2);
            Map<String, String> stats = posts(server, "/svc/rcaststats").get(0);
            assertEquals("1", stats.get("locations"));
            JSONArray widgets = new JSONArray(stats.get("widgets"));
            assertEquals(2, widgets.length());
            assertEquals("full_port", widgets.getJSONObject(0).getString("layout"));
            assertEquals("full_land", widgets.getJSONObject(1).getString("layout"));
            assertEquals("Plain", widgets.getJSONObject(1).getString("iconset"));
            assertEquals("9774d56d682e549c", stats.get("id"));
            TestSupport.waitFor("the registration", () -> ServiceUtil.getPreferences(app).contains("deviceRegistrationID"));
            String regId = GCMRegistrar.getRegistrationId(app);
            assertTrue(regId.startsWith("APA91b"));
            assertEquals(regId, ServiceUtil.getPreferences(app).getString("deviceRegistrationID", null));
            assertEquals(regId, posts(server, "/svc/rcastreg").get(0).get("regId"));
            assertEquals("reg", posts(server, "/svc/rcastreg").get(0).get("rtype"));
            // GCM hands on a new id before the last one's registration has answered: each registration is answered
            int answers = TestSupport.count(ServiceUtil.UPDATE_ACTION);
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91bA"));
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91bB"));
            TestSupport.waitFor("both registrations' answers", () -> TestSupport.count(ServiceUtil.UPDATE_ACTION) == answers + 2);
            assertEquals("APA91bB", ServiceUtil.getPreferences(app).getString("deviceRegistrationID", null));

            // within four hours the minute tick sends none
            new TimeTickAlarmReceiver().onReceive(app, new Intent());
            long until = System.currentTimeMillis() + 1500;
            TestSupport.waitFor("a while", () -> System.currentTimeMillis() > until);
            assertEquals(2, posts(server, "/svc/rcaststats").size());

            // a place the geocoder cannot find is reported as an error
            LocationRepository.getInstance(app).getLocationById(0).setLocationName(app, "Nowhere");
            TestSupport.waitFor("the error report", () -> !posts(server, "/svc/errpost").isEmpty());
            assertEquals("geoCoderCondition", posts(server, "/svc/errpost").get(0).get("condition"));
            assertEquals("Nowhere", posts(server, "/svc/errpost").get(0).get("value"));
        } finally {
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    @Test
    public void aPushMessageOpensItsScreenAndIsReceipted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        final Object server = startServer();
        try {
            String message = "{\"type\":2,\"dsp\":3,\"id\":7,\"msg\":\"<b>News</b>\"}";
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
            TestSupport.waitFor("the receipt", () -> !posts(server, "/svc/receipt").isEmpty());
            assertEquals("7", posts(server, "/svc/receipt").get(0).get("id"));
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DisplayNotifyActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(message, opened.getStringExtra("message"));
            Robolectric.buildActivity(DisplayNotifyActivity.class, opened).setup();
        } finally {
            server.getClass().getMethod("stop").invoke(server);
        }
    }
}
