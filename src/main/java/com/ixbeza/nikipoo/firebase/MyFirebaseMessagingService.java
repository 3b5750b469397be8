/*
 * Receives messages and new tokens from Firebase Cloud Messaging. Each message's data map is
 * copied into a HashMap and passed to CloudMessageHelper.processMessage. A new token is stored
 * with its saved flag cleared, so FirebaseToken.check uploads it.
 */
package com.ixbeza.nikipoo.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixbeza.nikipoo.SharedPref;

import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        try {

            Log.i("rrrrrrrrrrrrr", "onMessageReceived: ");

            CloudMessageHelper.processMessage(this, new HashMap<String, String>(message.getData()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {

        SharedPref.setFirebaseToken(this, token);
        SharedPref.setFirebaseTokenSaved(this, false);
    }
}
