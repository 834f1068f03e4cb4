/*
 * Relays license-check outcomes into AboutDialogFragment. Every path calls postProgressState, and
 * onError also posts a formatted error message.
 */
package com.calvalor.recast;

import com.calvalor.recast.data.weather.ErrorHandler;

final class AboutLicenseCallback implements ErrorHandler {
    final AboutDialogFragment fragment;

    private AboutLicenseCallback(AboutDialogFragment aboutdialogfragment) {
        fragment = aboutdialogfragment;
    }

    /**
     * The byte parameter is ignored and only selects this package-visible constructor over the
     * private one.
     */
    AboutLicenseCallback(AboutDialogFragment aboutdialogfragment, byte byte0) {
        this(aboutdialogfragment);
    }

    @Override
    public final void onSuccess() {
        fragment.postProgressState(false);
    }

    @Override
    public final void onResult(int i) {
        boolean flag = false;
        // Only code 291 passes true to postProgressState, and any other code passes false.
        if (i == 291)
            flag = true;
        fragment.postProgressState(flag);
    }

    @Override
    public final void onError(int i) {
        String s = String.format(fragment.getString(R.string.application_error), new Object[] {
            Integer.valueOf(i)
        });
        fragment.postProgressState(false);
        fragment.postMessage(s);
    }
}
