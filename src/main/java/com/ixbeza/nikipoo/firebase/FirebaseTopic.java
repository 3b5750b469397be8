/*
 * Keeps the device's topic subscriptions in step with the user's state, so pushes can target
 * groups of users. The stage methods form a chain: first_open, profile_avatar, profile_info,
 * phone_entered, phone_confirmed, subscribed, expired. Each one leaves the previous topic and
 * joins the next. login and no_login form an exclusive pair, as do nikipool_bought and
 * nikipool_zero. Every call is asynchronous, success is only logged, and a failure goes unnoticed.
 */
package com.ixbeza.nikipoo.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

public class FirebaseTopic {

    public static final String FIRST_OPEN = "first_open";
    public static final String NO_LOGIN = "no_login";
    public static final String LOGIN = "login";
    public static final String PROFILE_AVATAR = "profile_avatar";
    public static final String PROFILE_INFO = "profile_info";
    public static final String PHONE_ENTERED = "phone_entered";
    public static final String PHONE_CONFIRMED = "phone_confirmed";
    public static final String SUBSCRIBED = "subscribed";
    public static final String EXPIRED = "expired";
    public static final String NIKIPOOL_BOUGHT = "nikipool_bought";
    public static final String NIKIPOOL_ZERO = "nikipool_zero";


    /**
     * Only success is logged, and a failed subscription is not retried.
     */
    public static void subscribe(final String topic) {

        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.i("yyyyyyyyyyyyyyy", "subscribed: " + topic);
            }
        });
    }

    public static void unsubscribe(final String topic) {

        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void param) {
                Log.i("yyyyyyyyyyyyyyy", "unsubscribed: " + topic);
            }
        });
    }

    /**
     * Deleting the instance ID runs synchronously on the calling thread and ends the topic
     * subscriptions tied to that ID. An IOException is only printed.
     */
    public static void unsubscribeFromAll() {

        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void noLogin() {

        unsubscribe(LOGIN);

        subscribe(NO_LOGIN);
    }

    public static void login() {

        unsubscribe(NO_LOGIN);

        subscribe(LOGIN);
    }

    /**
     * The preference flag defaults to true, so the first call joins first_open and no_login and
     * then clears the flag. Later calls do nothing until the app's data is cleared.
     */
    public static void firstOpen(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp.getBoolean("topic_first_open", true)) {
            subscribe(FIRST_OPEN);

            noLogin();

            sp.edit().putBoolean("topic_first_open", false).apply();
        }
    }

    /**
     * Each stage method leaves only the stage just before it, so skipping a stage keeps an older
     * topic. For example, calling phoneEntered right after profileAvatar leaves profile_avatar
     * subscribed.
     */
    public static void profileAvatar() {

        unsubscribe(FIRST_OPEN);

        subscribe(PROFILE_AVATAR);
    }

    public static void profileInfo() {

        unsubscribe(PROFILE_AVATAR);

        subscribe(PROFILE_INFO);
    }

    public static void phoneEntered() {

        unsubscribe(PROFILE_INFO);

        subscribe(PHONE_ENTERED);
    }

    public static void phoneConfirmed() {

        unsubscribe(PHONE_ENTERED);

        subscribe(PHONE_CONFIRMED);
    }

    public static void subscribed() {

        unsubscribe(PHONE_CONFIRMED);

        subscribe(SUBSCRIBED);
    }

    public static void expired() {

        unsubscribe(SUBSCRIBED);

        subscribe(EXPIRED);
    }

    public static void nikipoolBought() {

        subscribe(NIKIPOOL_BOUGHT);

        unsubscribe(NIKIPOOL_ZERO);
    }

    public static void nikipoolZero() {

        unsubscribe(NIKIPOOL_BOUGHT);

        subscribe(NIKIPOOL_ZERO);
    }

    public static void flavor() {

        subscribe("ca");
    }
}
