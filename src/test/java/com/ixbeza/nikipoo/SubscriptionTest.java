/*
 * Checks both entry points of Subscription. isSubscribed decides from the user saved in
 * preferences. purchaseOrSubscribe shows a dialog whose options each open a store screen for a
 * result. Each case saves a new user over the previous one, so the checks don't depend on each
 * other.
 */
package com.ixbeza.nikipoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.ui.activities.MarketActivityNikipool;
import com.ixbeza.nikipoo.ui.activities.MarketActivitySubscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Saves the user first, because isSubscribed reads it back from preferences rather than taking
     * it as an argument.
     */
    private boolean subscribed(String id, int days, String phone) {
        User user = new User();
        user.setId(id);
        user.setSubscriptionRemainingDays(days);
        user.setPhoneNo(phone);
        User.saveUser(context, user);
        return Subscription.isSubscribed(context);
    }

    @Test
    public void onlyAUserWithDaysLeftAndAPhoneNumberIsSubscribed() {
        // Subscribed only with a non-empty id, a non-empty phone number and more than zero days;
        // zero days counts as not subscribed.
        assertFalse(subscribed("", 30, "09121234567"));
        assertFalse(subscribed("7", -1, "09121234567"));
        assertFalse(subscribed("7", 30, ""));
        assertTrue(subscribed("7", 30, "09121234567"));
        assertFalse(subscribed("7", 0, "09121234567"));
    }

    /**
     * Each option must start its screen with request code 159 and close the dialog; a fresh
     * activity per option keeps their started intents apart.
     */
    private void choose(int option, Class<?> screen) {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Subscription.purchaseOrSubscribe(activity);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // Takes the started intent off the queue, so the next call to choose sees only its own.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(159, started.requestCode);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachPurchaseTypeOpensTheStoreScreenOfThisFlavor() {
        choose(R.id.tvdptBuyNikipool, MarketActivityNikipool.class);
        choose(R.id.tvdptBuySubscription, MarketActivitySubscription.class);
    }
}
