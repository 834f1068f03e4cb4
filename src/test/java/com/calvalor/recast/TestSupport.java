package com.calvalor.recast;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Runs the app under Robolectric for the tests. */
public final class TestSupport {
    /** Runs the main looper until the condition holds (background tasks run on their own threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the launcher activity and waits for its first-run load. */
    public static RecastActivity startApp() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        RecastActivity activity = Robolectric.buildActivity(RecastActivity.class).setup().get();
        waitFor("the first-run load", new Callable<Boolean>() {
            public Boolean call() {
                return !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("first", true);
            }
        });
        return activity;
    }

    public static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction()))
                return true;
        }
        return false;
    }

    public static int count(String action) {
        int sent = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            sent += action.equals(intent.getAction()) ? 1 : 0;
        return sent;
    }
}
