/*
 * Runs a license check off the main thread and tells the activity when it is done. The constructor
 * stores the callback and a weak reference to the context. doInBackground builds the feature flags
 * from a license request and hands them to a LicenseChecker. After the background work finishes,
 * onPostExecute on the main thread asks the callback's activity to clear its stored task.
 */
package com.calvalor.recast;

import android.content.Context;
import android.os.AsyncTask;

import com.calvalor.recast.data.weather.LicenseRequest;
import com.calvalor.recast.services.LicenseChecker;
import com.calvalor.recast.support.AppUtils;
import com.calvalor.recast.support.FeatureFlags;

import java.lang.ref.WeakReference;

final class LicenseCheckTask extends AsyncTask {
    private final BaseActivityLicenseCallback license;
    /**
     * Held weakly so a queued task does not keep the context alive on its own.
     */
    private final WeakReference contextRef;

    public LicenseCheckTask(Context context, BaseActivityLicenseCallback baseactivitylicensecallback) {
        license = baseactivitylicensecallback;
        contextRef = new WeakReference(context);
    }

    @Override
    protected final Object doInBackground(Object... aobj) {
        Context context = (Context)contextRef.get();
        // The request combines the app's key, the package name and the device's Android ID.
        FeatureFlags featureflags = new FeatureFlags(context, new LicenseRequest(AppUtils.key, context.getPackageName(), AppUtils.getAndroidId(context)));
        LicenseChecker licensechecker = new LicenseChecker(context, featureflags, "MIIBIjANBgkqhkiG9w0DWZFJELVEVZ9OJIGJIgINICGMv+Lu5bRFqqAL5IoGZqluK2aRORFZjgyqTvVzAQs8tAiSEBhz4jqKeeTdLw0DnArAyY56rBpz0VxxtlC1k/goURXSAb3hHLrtaodbaDFdt7nqebXwLG3GQtnKfeuP9kP52c6L72JElZ843CqTyZO0OmVWofOJnhvAnxfENhfSalQHvNM69CHRp4aBWKIlzwOHmthSRvG67FJV2xdjMZWkc5bLUf19R2v0xqCP8NiO6kiSKsMitRXlIZoJiMftAegHRPUD5vBCucGv6TcYuHhmlqdIRgdlZnX6TLDSuo4j7Rqdzem+xjPie5Qb/xXDV5mLtq/Ka20T8POHEavM3HPTERCYBTPQ");
        // The result goes to the shared callback rather than through this task's return value,
        // which is always null.
        licensechecker.check(license);
        return null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Void void1 = (Void)obj;
        // Runs on the main thread after the check, so the activity can start a new task later.
        license.activity.clearLicenseTask();
        super.onPostExecute(void1);
    }
}
