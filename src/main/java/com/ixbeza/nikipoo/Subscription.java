/*
 * Reads the stored user's subscription state and lets the user choose between two paid options.
 * purchaseOrSubscribe shows a PurchaseTypeDialog, and each of its two choices opens either a
 * store-based or a bank-based payment activity for a result. Every launch uses request code 159,
 * so the calling activity's onActivityResult handles all four the same way.
 */
package com.ixbeza.nikipoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixbeza.nikipoo.interfaces.OneTwoListener;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.ui.activities.BankActivityNikipool;
import com.ixbeza.nikipoo.ui.activities.BankActivitySubscription;
import com.ixbeza.nikipoo.ui.activities.MarketActivityNikipool;
import com.ixbeza.nikipoo.ui.activities.MarketActivitySubscription;
import com.ixbeza.nikipoo.ui.dialogs.PurchaseTypeDialog;
import com.ixbeza.nikipoo.utils.Utils;

public class Subscription {
    /**
     * These are the values returned by User.getSubscriptionState; isSubscribed also tests the
     * values 3, 4 and 5.
     */
    public static final int IS_SUBSCRIBED = 1;
    public static final int NOT_SUBSCRIBED = 0;
    public static final int NOT_SPECIFIED = 2;

    /**
     * Returns true only when the stored state is 4, and every other value gives false.
     */
    public static boolean isSubscribed(Context context) {
        int i = User.getUser(context).getSubscriptionState();
        if (i == IS_SUBSCRIBED || i == 3 || i == 2 || i == 5) {
            return false;
        } else {
            return i == 4;
        }
    }

    public static void purchaseOrSubscribe(Activity activity) {
        new PurchaseTypeDialog(activity, new OneTwoListener() {
            @Override
            public void onFirst() {
                // The result of Utils.equalsAny decides whether the store activity or the bank
                // activity opens.
                if (Utils.equalsAny("ca", "ca", "mk", "irapps", "chkh_1")) {
                    activity.startActivityForResult(
                            new Intent(activity, MarketActivityNikipool.class
                            ), 159);
                } else {
                    Intent intent = new Intent(activity, BankActivityNikipool.class);
                    // called_externally is set to false for every bank launch made from this
                    // dialog.
                    intent.putExtra("called_externally", false);
                    activity.startActivityForResult(intent, 159);
                }

            }

            @Override
            public void onSecond() {
                // Makes the same store-or-bank choice as onFirst, but opens the subscription
                // activities.
                if (Utils.equalsAny("ca", "ca", "mk", "irapps", "chkh_1")) {
                    activity.startActivityForResult(
                            new Intent(activity, MarketActivitySubscription
                            .class), 159);
                } else {
                    Intent intent = new Intent(activity, BankActivitySubscription.class);
                    intent.putExtra("called_externally", false);
                    activity.startActivityForResult(intent, 159);
                }
            }
        }).show();
    }
}
