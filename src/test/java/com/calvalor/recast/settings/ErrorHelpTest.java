package com.calvalor.recast.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvalor.recast.R;
import com.calvalor.recast.RecastActivity;
import com.calvalor.recast.TestSupport;
import com.calvalor.recast.data.LocationInfo;
import com.calvalor.recast.data.LocationRepository;
import com.calvalor.recast.data.WidgetBounds;
import com.calvalor.recast.data.WidgetLayout;
import com.calvalor.recast.data.WidgetManager;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.task.WeatherStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ErrorHelpTest {
    @Test
    public void aTapOnTheErrorAreaOpensHelpWhoseChoicesActAndWhoseConnectivityTestAsksTheServer() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        RecastActivity main = TestSupport.startApp();
        shadowOf(main).getNextStartedActivity(); // the expired-version screen
        LocationInfo location = LocationRepository.getInstance(app).getLocations().get(0);
        location.setWeatherError(WeatherStatus.NO_INTERNET);

        // a tap inside the location item of the page opens the help for that location
        View page = main.findViewById(R.id.contentsViewPager);
        View image = ((android.view.ViewGroup) page).getChildAt(0).findViewById(R.id.fullScreen);
        WidgetBounds bounds = WidgetManager.getInstance(app).getFullScreenWidget(WidgetLayout.FULL_PORTRAIT).getComponent("location").getBounds();
        android.view.Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        float x = (float) ((bounds.getX() + bounds.getWidth() / 2) * display.getWidth());
        float y = (float) ((bounds.getY() + bounds.getHeight() / 2) * (display.getHeight() - AppUtils.getActionBarHeight(main)));
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(ErrorHelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(location.getLocId(), help.getIntExtra("locationid", -1));

        ErrorHelpActivity activity = Robolectric.buildActivity(ErrorHelpActivity.class, help).setup().get();
        assertEquals(app.getString(R.string.titleNoInternet), ((TextView) activity.findViewById(R.id.errorTitle)).getText().toString());
        activity.findViewById(1000).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8769), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            assertTrue(verifyConnection(activity));
        } finally {
            server.stop(0);
        }
        assertFalse(verifyConnection(activity));
    }

    private static boolean verifyConnection(ErrorHelpActivity activity) throws Exception {
        final int before = verifications().size();
        activity.findViewById(1005).performClick();
        TestSupport.waitFor("the connectivity test", new Callable<Boolean>() {
            public Boolean call() {
                return verifications().size() > before;
            }
        });
        return verifications().get(before).getBooleanExtra("valid", false);
    }

    private static List<Intent> verifications() {
        List<Intent> found = new java.util.ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.calvalor.recast.URL_VERIFICATION_COMPLETED".equals(intent.getAction()))
                found.add(intent);
        }
        return found;
    }

    @Test
    public void theExpiredScreenShowsItsOfflineMessageWithoutANetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        ExpiredVersionActivity activity = Robolectric.buildActivity(ExpiredVersionActivity.class).setup().get();
        TextView message = (TextView) activity.findViewById(R.id.loadingMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.expiredVersionMessage), message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
        assertNotNull(activity.findViewById(R.id.progress_bar));
    }
}
