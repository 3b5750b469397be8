/*
 * Takes the nikipool and subscription market screens through purchases made with a stubbed store
 * app. A tap on a plan must launch the store's purchase screen, and the store's answer is what the
 * screen sends to the server for verification before the balance is read back. setUp starts the
 * server and signs a user in through Shop, and each test installs the store, or leaves it out,
 * before building the screen. The account starts at 50 nikipool, the balance a cancelled purchase
 * leaves unchanged.
 */
package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.Shop;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.utils.Persian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Nikipool and subscriptions bought through the store (Cafe Bazaar) and verified by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketActivitiesTest {

    /**
     * Started fresh in setUp and stopped in tearDown for each test.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.start();
        Shop.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for an exact number of plan cards added to the container: 3 for nikipool and 5 for
     * subscriptions in these tests.
     */
    private LinearLayout plans(Activity screen, int count) {
        LinearLayout cards = screen.findViewById(R.id.llasSubscriptions);
        Host.waitFor(() -> cards.getChildCount() == count);
        return cards;
    }

    /** Taps a plan; the store's purchase screen is started with the plan's SKU. */
    private void buy(Activity screen, LinearLayout cards, int plan) {
        // The store's purchase screen is started through an IntentSender, so the wait looks for
        // the last intent-sender request rather than a started activity.
        cards.getChildAt(plan).performClick();
        Host.waitFor(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
    }

    @Test
    public void nikipoolBoughtInTheStoreIsVerifiedAndCredited() {
        Shop.installBazaar(Shop.unpaidStore());
        Activity screen = Robolectric.buildActivity(MarketActivityNikipool.class).setup().get();
        assertTrue(Shop.shown(screen).contains(screen.getString(R.string.youCanUseNikipooInOtherApps)));
        LinearLayout cards = plans(screen, 3);
        buy(screen, cards, 1);
        // The store reports the plan as paid under this SKU; after server verification the screen
        // reports 120 credited, and the balance goes from 50 to 170.
        Shop.storeAnswersPaid(screen, "nikipool_120");
        Host.waitFor(() -> Shop.shown(screen).contains(Persian.persianalize(120) + screen.getString(R.string.nikipoolAssignedToYou)));
        assertEquals(170, Shop.refreshUser().getNikipool());
    }

    @Test
    public void aPurchaseTheStoreCancelsIsReportedAndCreditsNothing() {
        Shop.installBazaar(Shop.unpaidStore());
        Activity screen = Robolectric.buildActivity(MarketActivityNikipool.class).setup().get();
        buy(screen, plans(screen, 3), 0);
        // A store answer with no payment makes the screen show the no-purchase message and leaves
        // the balance at 50.
        Shop.storeAnswers(screen);
        Host.waitFor(() -> Shop.shown(screen).contains(screen.getString(R.string.NoPurchaseDone)));
        assertEquals(50, Shop.refreshUser().getNikipool());
    }

    @Test
    public void aSubscriptionBoughtInTheStoreAddsItsDays() {
        Shop.installBazaar(Shop.unpaidStore());
        Activity screen = Robolectric.buildActivity(MarketActivitySubscription.class).setup().get();
        buy(screen, plans(screen, 5), 1);
        Shop.storeAnswersPaid(screen, "subscription_30");
        Host.waitFor(() -> Shop.shown(screen).contains("اشتراک نیکی پویی شما با موفقیت فعال گردید"));
        // Once verified, the plan adds 30 subscription days to the user on the server.
        assertEquals(30, Shop.refreshUser().getSubscriptionRemainingDays());
    }

    @Test
    public void withoutTheStoreAppNothingIsSentToTheServer() {
        // No store app is installed, so the screen says so at start; a plan tap shows the
        // service-not-available message and never issues a purchase intent.
        Activity screen = Robolectric.buildActivity(MarketActivityNikipool.class).setup().get();
        assertTrue(Shop.shown(screen).contains(screen.getString(R.string.noAppFoundToPurchaseFrom)));
        plans(screen, 3).getChildAt(0).performClick();
        Host.waitFor(() -> Shop.shown(screen).contains(screen.getString(R.string.serviceNotAvailable)));
        assertNull(shadowOf(screen).getLastIntentSenderRequest());
    }
}
