/*
 * Starts a registration or unregistration of the given id with CastClient, sending the app version
 * and variant. The outcome goes to RegistrationResultCallback, which updates preferences and
 * broadcasts an intent with action ServiceUtil.UPDATE_ACTION.
 */
package com.calvalor.recast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.b.network.CastClient;
import com.b.network.ServiceUtil;
import com.calvalor.recast.data.toggle.AppVersion;
import com.calvalor.recast.support.FeatureFlags;

public final class RegistrationSender {

    public static void sendRegistration(Context context, String s, boolean flag) {
        SharedPreferences sharedpreferences = ServiceUtil.getPreferences(context);
        // Falls back to Unknown when no account name is stored, and the callback puts this value
        // in the broadcast.
        String s1 = sharedpreferences.getString("accountName", "Unknown");
        Intent intent = new Intent(ServiceUtil.UPDATE_ACTION);
        CastClient castclient = CastClient.getInstance(context);
        String s2;
        if (flag)
            s2 = "reg";
        else
            s2 = "unreg";
        castclient.register(context, s, s2, AppVersion.getVersion(), FeatureFlags.getVariant(), new RegistrationResultCallback(context, flag, s, intent, s1, sharedpreferences));
    }
}
