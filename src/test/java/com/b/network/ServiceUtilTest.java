package com.b.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceUtilTest {
    @Test
    public void baseUrlIsReadFromDebuggingPrefsElseTheDefault() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:8765", ServiceUtil.getBaseUrl(app));

        Context withoutPrefs = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertEquals("https://statsvc.example", ServiceUtil.getBaseUrl(withoutPrefs));
    }
}
