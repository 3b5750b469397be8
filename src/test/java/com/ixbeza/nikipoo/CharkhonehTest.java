package com.ixbeza.nikipoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbeza.nikipoo.interfaces.MarketListenerNew;
import com.ixbeza.nikipoo.model.SubscriptionPlan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Both Charkhoneh helpers find the Charkhoneh billing service, bind it and run a purchase that
 * the (unpaid) store cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class CharkhonehTest {

    private AppCompatActivity activity;
    /**
     * Filled in callback order; JUnit makes a new test instance per method, so each test starts
     * with an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    private final MarketListenerNew listener = new MarketListenerNew() {
        @Override
        public void onMarketAppNotFound() {
            heard.add("not found");
        }

        @Override
        public void onMarketPurchaseResult(boolean purchaseResult, Intent data) {
            heard.add("purchase " + purchaseResult);
        }

        @Override
        public void onSKUConsumptionResult(boolean skuConsumed) {
            heard.add("consumed " + skuConsumed);
        }
    };

    @Before
    public void setUp() {
        // Registered before any helper calls setup, so that a bind with an equal intent connects
        // to the unpaid store.
        Shop.bind(new Intent(Shop.CHARKHONEH).setPackage("com.ixbeza.nikipoo"), Shop.unpaidStore());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void charkhonehConsumesThenBuysAndTheStoreCancels() {
        Charkhoneh charkhoneh = new Charkhoneh(activity, listener);
        charkhoneh.setup();
        // The bind's connection callback is delivered through the main looper, so serviceState is
        // only connected after idling it.
        ShadowLooper.idleMainLooper();
        assertEquals(Charkhoneh.SERVICE_CONNECTED, charkhoneh.serviceState);
        charkhoneh.consumeIfNeeded("nikipool_50", true);
        charkhoneh.launchPurchaseFlow("nikipool_50");
        // Passing the helper's own onActivityResult delivers the store's answer straight to it,
        // not through the activity.
        Shop.storeAnswers(activity, charkhoneh::onActivityResult);
        // The consume callback comes first, then the store's cancelled screen reports the purchase
        // as false.
        assertEquals(List.of("consumed true", "purchase false"), heard);
    }

    @Test
    public void charkhonehNewBindsForTheChosenPlanAndTheStoreCancels() {
        SubscriptionPlan plan = new SubscriptionPlan();
        plan.setSku("subscription_30");
        CharkhonehNew charkhoneh = new CharkhonehNew(activity, listener);
        charkhoneh.setSelectedPlan(plan);
        charkhoneh.setup();
        ShadowLooper.idleMainLooper();
        charkhoneh.launchSubscription(plan.getSku());
        Shop.storeAnswers(activity, charkhoneh::onActivityResult);
        assertEquals(List.of("purchase false"), heard);
        // Because the bind found the service, the not-found callback never fired.
        assertFalse(heard.contains("not found"));
    }
}
