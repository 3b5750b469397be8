package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.utils.Persian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The leaderboard (toolbar cup, push action 3) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {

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
            Host.waitFor(() -> Host.text(activity, R.id.tvalFirstName).equals(period[1]) && list.getAdapter() != null
                    && list.getAdapter().getItemCount() == rows);
            assertTrue(Host.text(activity, R.id.tvalFirstPhoneNo).contains("***"));
            assertEquals(Persian.persianalize(Host.PHONE), rowPhone(list, rows - 1));
            if (rows > 1) assertTrue(rowPhone(list, 0).contains("***"));
        }
    }
}
