/*
 * Handles the server reply to a device registration or unregistration. Result 0 records the
 * outcome in preferences and GCM state, and any other result wipes stored registration data.
 * Either way it broadcasts the intent given at construction, carrying AccountName and a Status of
 * 1 for registration, 2 for unregistration or 3 for failure.
 */
package com.calvalor.recast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.b.network.ResultCallback;
import com.b.network.ServiceUtil;
import com.google.android.gcm.GCMRegistrar;

final class RegistrationResultCallback implements ResultCallback {
    private final Context context;
    private final SharedPreferences preferences;
    private final String registrationId;
    private final boolean register;
    private final String accountName;
    private final Intent broadcastIntent;

    RegistrationResultCallback(Context context1, boolean flag, String s, Intent intent, String s1, SharedPreferences sharedpreferences) {
        context = context1;
        register = flag;
        registrationId = s;
        broadcastIntent = intent;
        accountName = s1;
        preferences = sharedpreferences;
    }

    /**
     * Removes accountName, authCookie and deviceRegistrationID through the editor and marks the
     * device as not registered on the server. The caller must commit the editor for the removals
     * to persist.
     */
    private void clearRegistration(android.content.SharedPreferences.Editor editor) {
        editor.remove("accountName");
        editor.remove("authCookie");
        editor.remove("deviceRegistrationID");
        GCMRegistrar.setRegisteredOnServer(context, false);
    }

    @Override
    public final void onResult(int i) {
        if (i == 0) {
            // The success path edits a freshly fetched ServiceUtil preferences object, while the
            // failure path edits the one passed to the constructor.
            android.content.SharedPreferences.Editor editor = ServiceUtil.getPreferences(context).edit();
            if (register) {
                GCMRegistrar.setRegisteredOnServer(context, true);
                editor.putString("deviceRegistrationID", registrationId);
            } else {
                // A successful unregistration clears the same data as a failure but reports Status
                // 2.
                clearRegistration(editor);
            }
            editor.commit();
            broadcastIntent.putExtra("AccountName", accountName);
            broadcastIntent.putExtra("Status", register ? 1 : 2);
            context.sendBroadcast(broadcastIntent);
        } else {
            Log.w("DeviceRegistrar", "Failure, no registration");
            android.content.SharedPreferences.Editor editor1 = preferences.edit();
            clearRegistration(editor1);
            editor1.commit();
            broadcastIntent.putExtra("AccountName", accountName);
            broadcastIntent.putExtra("Status", 3);
            context.sendBroadcast(broadcastIntent);
        }
    }
}
