/*
 * Drives BankActivitySubscription and BankActivityNikipool against the ApiServer from Host.start,
 * with the user signed in through Shop.signIn. Plans are cards in llasSubscriptions. Tapping one
 * starts an ACTION_VIEW Intent, and payAtTheBank fetches that URL as the browser would. The
 * ActivityController is then cycled through restart so the screen checks the purchase on return.
 * On-screen messages are read with Shop.shown, and numbers pass through Persian.persianalize
 * before comparing.
 */
package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.Shop;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.utils.Persian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Nikipool and subscriptions paid on the bank's page: plans, discount codes, the page opened in
 * the browser and the user credited on return.
 */
@RunWith(RobolectricTestRunner.class)
public class BankActivitiesTest {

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

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, boolean external) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Only the in-app case adds called_externally=false. The fourth test shows that a missing
        // extra is treated as an external opening.
        if (!external) intent.putExtra("called_externally", false);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static LinearLayout plans(Activity screen, int count) {
        LinearLayout cards = screen.findViewById(R.id.llasSubscriptions);
        // Waits until exactly count plan cards are present: 4 for subscriptions, 3 for nikipool.
        Host.waitFor(() -> cards.getChildCount() == count);
        return cards;
    }

    private static String price(LinearLayout cards, int plan) {
        return ((TextView) cards.getChildAt(plan).findViewById(R.id.tvisPrice)).getText().toString();
    }

    /**
     * Taps the discount link, types the code into the dialog that opens and confirms. The dialog
     * is returned so a test can retry with other codes.
     */
    private static Dialog enterDiscount(Activity screen, String code) {
        screen.findViewById(R.id.tvasIHaveDiscount).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edddDiscount)).setText(code);
        dialog.findViewById(R.id.btnddYes).performClick();
        return dialog;
    }

    /** The dialog shows its tick and closes half a second later, the code applied. */
    private static void accepted(Dialog dialog) {
        Host.waitFor(() -> dialog.findViewById(R.id.ivddTick).getVisibility() == View.VISIBLE);
        // Idling 500 ms runs the delayed dismiss.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());
    }

    /** Taps a plan and pays on the bank's page the browser opens, as the browser would. */
    private static void payAtTheBank(Activity screen, LinearLayout cards, int plan) throws Exception {
        cards.getChildAt(plan).performClick();
        Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Fetching the bank page with a 200 response is the browser's part. The return check after
        // restart depends on it.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();
    }

    @Test
    public void aSubscriptionPaidWithAValidDiscountCodeIsCreditedOnReturnFromTheBank() throws Exception {
        ActivityController<BankActivitySubscription> controller = open(BankActivitySubscription.class, false);
        BankActivitySubscription screen = controller.get();
        LinearLayout cards = plans(screen, 4);
        assertEquals(Persian.persianalize("20\nهزار تومان"), price(cards, 0));

        // NIKI20 takes 20 percent off, so plan 0 drops from 20 to 16 thousand.
        accepted(enterDiscount(screen, "NIKI20"));
        assertTrue(price(cards, 0).startsWith(Persian.persianalize(16) + "\n"));
        assertTrue(Shop.shown(screen).contains(Persian.persianalize(20) + " درصد تخفیف"));

        payAtTheBank(screen, cards, 0);
        // Pause, stop, restart, start and resume play the return from the browser and trigger the
        // purchase check.
        controller.pause().stop().restart().start().resume();
        Host.waitFor(() -> Shop.shown(screen).contains("خرید اشتراک با موفقیت انجام شد"));
        assertEquals(30, User.getUser(screen).getSubscriptionRemainingDays());
        // Confirming the success dialog starts MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnegdYes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFixedDiscountIsTakenInThousandsAndBadCodesAreRefused() {
        BankActivitySubscription screen = open(BankActivitySubscription.class, false).get();
        LinearLayout cards = plans(screen, 4);

        // A code of only spaces gets the empty-code message.
        Dialog dialog = enterDiscount(screen, "  ");
        Host.waitFor(() -> Shop.shown(screen).contains("لطفا کد تخفیف را وارد کنید"));
        ((EditText) dialog.findViewById(R.id.edddDiscount)).setText("WRONG");
        dialog.findViewById(R.id.btnddYes).performClick();
        Host.waitFor(() -> Shop.shown(screen).contains("کد تخفیف معتبر نیست"));
        // A refused code leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
        assertEquals(Persian.persianalize("50\nهزار تومان"), price(cards, 1));

        ((EditText) dialog.findViewById(R.id.edddDiscount)).setText("NIKI5000");
        dialog.findViewById(R.id.btnddYes).performClick();
        accepted(dialog);
        assertTrue(price(cards, 1).startsWith(Persian.persianalize(45) + "\n"));
    }

    @Test
    public void nikipoolPaidAtTheBankIsCountedOnReturn() throws Exception {
        ActivityController<BankActivityNikipool> controller = open(BankActivityNikipool.class, false);
        BankActivityNikipool screen = controller.get();
        // Plan 0 credits 50, after which the user's nikipool count reads 100.
        payAtTheBank(screen, plans(screen, 3), 0);
        controller.pause().stop().restart().start().resume();
        Host.waitFor(() -> Shop.shown(screen).contains("تعداد " + Persian.persianalize(50) + " نیکی پول به حساب شما اضافه گردید."));
        assertEquals(100, User.getUser(screen).getNikipool());
    }

    @Test
    public void openedFromOutsideItChecksTheUserAtOnceAndBackGoesToTheMainScreen() throws Exception {
        BankActivityNikipool first = open(BankActivityNikipool.class, false).get();
        // Pays plan 2 on one screen without returning to it. A second screen opened externally
        // then checks the user at once and reports 300 added.
        payAtTheBank(first, plans(first, 3), 2);

        BankActivityNikipool screen = open(BankActivityNikipool.class, true).get();
        Host.waitFor(() -> Shop.shown(screen).contains(Persian.persianalize(300) + " نیکی پول به حساب شما اضافه گردید."));
        // Back from an externally opened screen starts MainActivity.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTestPlanShowsAfterALongPressAndFiveTapsOnAPrice() {
        BankActivitySubscription screen = open(BankActivitySubscription.class, false).get();
        LinearLayout cards = plans(screen, 4);
        TextView price = cards.getChildAt(2).findViewById(R.id.tvisPrice);
        // A long press, then five taps on card 2's price, adds a fifth card: the test plan at
        // index 4.
        price.performLongClick();
        for (int i = 0; i < 5; i++) price.performClick();
        assertEquals(5, cards.getChildCount());
        assertEquals(Persian.persianalize("آزمایشی"), price(cards, 4));
    }
}
