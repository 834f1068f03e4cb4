package com.calvalor.recast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.b.network.ReceiptSender;
import com.calvalor.recast.support.NotificationDispatcher;

import org.json.JSONObject;

public final class GCMReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String s = intent.getStringExtra("registration_id");
            if (s != null)
                RegistrationSender.sendRegistration(context, s, true);
            else if (intent.getStringExtra("unregistered") != null)
                RegistrationSender.sendRegistration(context, intent.getStringExtra("unregistered"), false);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            NotificationDispatcher.handleMessage(context, intent);
            try {
                ReceiptSender.getInstance(context).sendReceipt(context, new JSONObject(intent.getStringExtra("message")));
            } catch (Exception e) {
            }
        }
    }
}
