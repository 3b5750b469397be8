/*
 * Spends nikipool through NikipoolConsumptionDialog against the ApiServer: each test signs in with
 * Shop, builds a Content with an id and cost, shows the dialog and clicks Yes. The tests then wait
 * for the server's answer. On success the dialog shows its tick and records the item in the Room
 * ContentDb. After half a second of looper time it has called its listener and closed. On a
 * refused spend an error is shown and Yes stays available, while the spent flag records whether
 * the listener ran.
 */
package com.ixbeza.nikipoo.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.Shop;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Spending nikipool on one item: the server takes the cost, the item is kept as purchased.
 */
@RunWith(RobolectricTestRunner.class)
public class NikipoolConsumptionDialogTest {

    private ApiServer server;
    private AppCompatActivity activity;
    private ContentDb db;
    /**
     * Set only by the listener handed to the dialog; JUnit builds a new instance per test, so it
     * starts false each time.
     */
    private boolean spent;

    @Before
    public void setUp() {
        server = Host.start();
        Shop.signIn();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // allowMainThreadQueries lets the dialog and the asserts use the DAO on the test thread;
        // the second test builds a database without it to make the insert fail.
        db = Room.databaseBuilder(activity, ContentDb.class, Const.PURCHASED_CONTENTS_DATABASE_NAME).allowMainThreadQueries().build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Uses the database from setUp, which accepts main-thread writes.
     */
    private NikipoolConsumptionDialog spend(int contentId, int cost) {
        return spend(contentId, cost, db);
    }

    /**
     * The dialog returned has already had Yes clicked, so callers only wait for the outcome.
     */
    private NikipoolConsumptionDialog spend(int contentId, int cost, ContentDb db) {
        Content content = new Content();
        content.setContentId(contentId);
        content.setNikipoolCost(cost);
        NikipoolConsumptionDialog dialog = new NikipoolConsumptionDialog(activity, content, db, () -> spent = true);
        // The message text plays no part in the checks; show() is chained on the dialog setMessage
        // returns.
        dialog.setMessage("?").show();
        dialog.findViewById(R.id.btnncdYes).performClick();
        return dialog;
    }

    @Test
    public void theServerTakesTheCostAndTheItemIsKeptAsPurchasedBeforeItOpens() {
        NikipoolConsumptionDialog dialog = spend(103, 5);
        // The tick is the sign the server accepted the spend; the stored row is read only once it
        // appears.
        Host.waitFor(() -> dialog.findViewById(R.id.ivncdTick).getVisibility() == View.VISIBLE);
        assertEquals(103, db.contentDao().getAll().get(0).getContentId());
        // Half a second of main-looper time lets the dialog's delayed work run: the listener call
        // and the close checked next.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(spent);
        assertFalse(dialog.isShowing());
        // Refreshing the user from the server shows the cost was taken: 45 left after spending 5.
        assertEquals(45, Shop.refreshUser().getNikipool());
    }

    @Test
    public void aSpendTheServerTookOpensTheItemEvenIfItCantBeKeptAsPurchased() {
        // Without main-thread queries allowed the dialog's insert fails.
        ContentDb refusing = Room.databaseBuilder(activity, ContentDb.class, Const.PURCHASED_CONTENTS_DATABASE_NAME).build();
        NikipoolConsumptionDialog dialog = spend(103, 5, refusing);
        Host.waitFor(() -> dialog.findViewById(R.id.ivncdTick).getVisibility() == View.VISIBLE);
        // Yes is hidden after an accepted spend even though storing the item failed, so it cannot
        // be spent twice.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnncdYes).getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(spent);
        assertFalse(dialog.isShowing());
        // The server kept the cost even though nothing was stored locally.
        assertEquals(45, Shop.refreshUser().getNikipool());
    }

    @Test
    public void aShortBalanceIsRefusedByTheServerAndTheDialogStaysForAnotherTry() {
        // A cost of 500 is far above the balance the other tests see (45 left after spending 5),
        // so the server refuses it.
        NikipoolConsumptionDialog dialog = spend(106, 500);
        // The error text collected by Shop.shown is the only sign of refusal the test can wait on.
        Host.waitFor(() -> Shop.shown(activity).contains(activity.getString(R.string.erroroccuredtryagain)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnncdYes).getVisibility());
        // Nothing is stored and the listener never ran, so a refused item stays closed and can be
        // retried.
        assertTrue(db.contentDao().getAll().isEmpty());
        assertFalse(spent);
    }
}
