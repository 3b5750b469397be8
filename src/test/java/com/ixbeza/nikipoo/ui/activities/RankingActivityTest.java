/*
 * Checks the leaderboard screen for each period button. It waits for the podium's first name and
 * the number of list rows, then checks that other users' phone numbers are masked with asterisks
 * while the signed-in user's own number appears in full on the last row. A second test passes a
 * shortened server answer straight to updateView to show the podium being emptied when fewer than
 * three users come back.
 */
package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.utils.Persian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The leaderboard (toolbar cup, push action 3) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

    /**
     * Started in setUp and stopped in tearDown for each test.
     */
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static String rowPhone(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.tvirPhoneNo)).getText().toString();
    }

    @Test
    public void eachPeriodShowsItsPodiumAndListWithOnlyTheUsersNumberUnmasked() {
        Host.signIn("نیما");
        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvalranking);
        // Period button, first on the podium, rows below it (the seed's rest and the user last).
        Object[][] periods = {{0, "سارا", 3}, {R.id.btnalLastWeek, "علی", 2}, {R.id.btnalToday, "رضا", 1}};
        for (Object[] period : periods) {
            if ((int) period[0] != 0) activity.findViewById((int) period[0]).performClick();
            int rows = (int) period[2];
            // The wait checks both the first name and the row count, because the previous period's
            // values stay on screen until the new answer arrives.
            Host.waitFor(() -> Host.text(activity, R.id.tvalFirstName).equals(period[1]) && list.getAdapter() != null
                    && list.getAdapter().getItemCount() == rows);
            assertTrue(Host.text(activity, R.id.tvalFirstPhoneNo).contains("***"));
            // The user's row is the last one, so when it is the only row there is no other row to
            // check for masking.
            assertEquals(Persian.persianalize(Host.PHONE), rowPhone(list, rows - 1));
            if (rows > 1) assertTrue(rowPhone(list, 0).contains("***"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPeriodWithFewerThanThreeUsersListsThemAndClearsThePreviousPodium() {
        Host.signIn("نیما");
        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvalranking);
        Host.waitFor(() -> Host.text(activity, R.id.tvalFirstName).equals("سارا"));

        // Today's ranking as the server gives it, with its last two users only.
        NikiPooResponse today = Host.call(api -> api.getRankings(0, SharedPref.getAccessToken(RuntimeEnvironment.getApplication()), 2));
        today.setResponse(((List<Object>) today.getResponse()).subList(2, 4));
        activity.updateView(0, APIMethods.SUCCESS, today);
        // Both users go to the list, and every podium label, including the first place shown
        // before, is emptied.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int id : new int[]{R.id.tvalFirstName, R.id.tvalFirstPhoneNo, R.id.tvalFirstPlus, R.id.tvalSecondName,
                R.id.tvalSecondPhoneNo, R.id.tvalSecondPlus, R.id.tvalThirdName, R.id.tvalThirdPhoneNo, R.id.tvalThirdPlus}) {
            assertEquals("", Host.text(activity, id));
        }
    }
}
