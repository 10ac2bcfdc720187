/*
 * Reacts to the messaging client issuing a new registration token. It reads the current token,
 * logs it, and stores it in the app's private shared preferences under AppController.REG_ID. It
 * then hands the token to sendRegistrationToServer and sends a local broadcast that carries the
 * token, so a registered UI receiver learns that registration finished. The preference is saved
 * before the broadcast goes out.
 */
package com.lanrilin.cashland.serviceapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanrilin.cashland.utils.AppController;
import com.lanrilin.cashland.utils.PrefKeys;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saving reg id to shared preferences
        Log.e(TAG, "refreshedToken: " + refreshedToken);

        saveRegistrationId(refreshedToken);

        // This only logs the token; nothing in this method sends it over the network.
        sendRegistrationToServer(refreshedToken);

        // Notify UI that registration has completed
        Intent registrationComplete = new Intent(PrefKeys.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer: " + token);
    }

    private void saveRegistrationId(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PrefKeys.SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(AppController.REG_ID, token);
        // commit writes synchronously, so the stored value is in place before the broadcast below
        // is sent.
        editor.commit();
    }
}
