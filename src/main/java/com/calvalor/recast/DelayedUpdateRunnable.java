package com.calvalor.recast;

import android.content.Context;

import com.calvalor.recast.support.AppUtils;

/**
 * Used to update weather after a delay (on phone unlock) only if connected.
 * 
 *
 */
final class DelayedUpdateRunnable implements Runnable {
    /** Receiver instance. */
    final ServiceUpdateReceiver receiver;
    /** A context. */
    private final Context context;

    /**
     * Constructor.
     * @param r : Receiver Instance.
     * @param c : Context.
     */
    DelayedUpdateRunnable(ServiceUpdateReceiver r, Context c) {
        this.receiver = r;
        this.context = c;
    }

    /**
     * Runnable method.
     */
    @Override
    public void run() {
		if (AppUtils.isNetworkConnected(context)) {
			receiver.refreshWeather(context, false);
		}
		else {
			receiver.setUpdateViewFlag(context, true);
		}
    }
}
