/*
 * Launches MainActivity through the splash and promotions to FragmentContent, then checks the
 * full-version button and the reward-ad cycle under store setups that Shop installs before launch.
 * Ads are tracked by reading TapsellHelper's private adId by reflection. A new id after a game
 * means an ad was requested again, while an unchanged one means ads stopped.
 * SharedPref.isFullVersion and the button's visibility show whether the full version is unlocked.
 */
package com.ixbeza.nikipoo.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.Shop;
import com.ixbeza.nikipoo.TapsellHelper;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * The full version bought through the store from the toolbar, and the reward ad after a game,
 * on the main screen's content list.
 */
@RunWith(RobolectricTestRunner.class)
public class FullVersionAndAdsTest {

    private ApiServer server;
    /**
     * Created only in open(), which tearDown depends on: every test must call open() before it
     * ends.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FragmentContent content;

    @Before
    public void setUp() {
        server = Host.start();
        // Signing in before launch makes MainActivity start with a user.
        Host.signIn("سارا");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Launches, ends the splash video and goes from the promotions to the content list. */
    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        Host.endSplashVideo(activity);
        // Each step waits until the fragment is found by tag before touching its view.
        Host.waitFor(() -> find(FragmentPromotions.class) != null);
        find(FragmentPromotions.class).getView().findViewById(R.id.ivGoToApp).performClick();
        Host.waitFor(() -> find(FragmentContent.class) != null);
        content = find(FragmentContent.class);
        // One second of main-looper time runs posted startup work, such as the first ad request,
        // before tests read the ad or click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private <T> T find(Class<T> type) {
        // Fragments are tagged with their simple class name; a missing tag gives null, which
        // Class.cast passes through unchanged.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private void waitShown(int text) {
        // Shop.shown gathers the texts shown on the activity; contains accepts the message among
        // others.
        Host.waitFor(() -> Shop.shown(activity).contains(activity.getString(text)));
    }

    /** The ad the Tapsell helper holds; a shown ad is closed and the next one requested. */
    private String ad() throws Exception {
        Field adId = TapsellHelper.class.getDeclaredField("adId");
        adId.setAccessible(true);
        // Null when the content fragment has no TapsellHelper, otherwise the private adId read
        // through reflection.
        return content.tapsellHelper == null ? null : (String) adId.get(content.tapsellHelper);
    }

    private void gameEnds() {
        // Delivers the result MainActivity requests when a game starts, with RESULT_OK and no
        // data, then idles so the ad handling it triggers runs.
        shadowOf(activity).callOnActivityResult(MainActivity.SHOW_AFTER_GAME_AD, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutTheStoreAppTheMarketIsReportedMissing() {
        open();
        waitShown(R.string.noAppFoundToPurchaseFrom);
        activity.findViewById(R.id.ivFullVersion).performClick();
        // The button then reports that the service is not available instead of starting a
        // purchase.
        waitShown(R.string.serviceNotAvailable);
        // No purchase flow was launched through an IntentSender.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void unpaidTheFullVersionStaysLockedAndAdsFollowGames() throws Exception {
        // unpaidStore answers purchase requests without payment.
        Shop.installBazaar(Shop.unpaidStore());
        open();
        String loaded = ad();
        assertNotNull(loaded);
        gameEnds();
        // A different id after the game means the ad was shown and the next one requested.
        assertNotEquals(loaded, ad());

        activity.findViewById(R.id.ivFullVersion).performClick();
        // The purchase request names the sku full_version.
        assertEquals("full_version", Shop.storeAnswers(activity).getStringExtra("sku"));
        waitShown(R.string.NoPurchaseDone);
        // With no payment the flag stays off and the button stays visible.
        assertFalse(SharedPref.isFullVersion(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivFullVersion).getVisibility());
    }

    @Test
    public void paidTheFullVersionIsKeptTheButtonHidesAndAdsStop() throws Exception {
        Shop.installBazaar(Shop.unpaidStore());
        open();
        activity.findViewById(R.id.ivFullVersion).performClick();
        // The store answers the pending request as paid for that sku.
        Shop.storeAnswersPaid(activity, "full_version");
        waitShown(R.string.fullVersionSuccessful);
        assertTrue(SharedPref.isFullVersion(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivFullVersion).getVisibility());
        String loaded = ad();
        gameEnds();
        // The same id before and after the game shows that once paid no further ad is requested.
        assertEquals(loaded, ad());
    }

    @Test
    public void aFullVersionTheStoreReportsOwnedUnlocksAtStart() {
        // A store that already owns full_version unlocks it during launch, with no click.
        Shop.installBazaar(new Shop.PaidStore("full_version"));
        open();
        assertTrue(SharedPref.isFullVersion(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivFullVersion).getVisibility());
    }
}
