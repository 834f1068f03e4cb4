package com.b.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceUtilTest {
    @Test
    public void baseUrlFallsBackToTheDefaultWithoutDebuggingPrefs() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("https://statsvc.example", ServiceUtil.getBaseUrl(context));
    }
}
