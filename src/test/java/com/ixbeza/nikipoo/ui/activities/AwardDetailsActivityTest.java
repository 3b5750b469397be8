/*
 * Opens AwardDetailsActivity for a signed-in user against the ApiServer from Host.start and checks
 * the plus list, its link, the tab switch and the error-and-reload path. plusList waits until the
 * adapter is set and a view holder is bound at position 3, so four rows can be read. The failure
 * test replaces the stored access token so the request fails, then restores it before reloading.
 */
package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Award details: the plus tab from the server stand-in, the nikipool tab from the stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardDetailsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.start();
        // Sign-in runs before each launch so the activity sends a valid access token.
        Host.signIn("سارا");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AwardDetailsActivity launch() {
        return Robolectric.buildActivity(AwardDetailsActivity.class, new Intent()).setup().get();
    }

    private static RecyclerView plusList(AwardDetailsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rvapdPlusDetails);
        // A view holder at position 3 means the fourth row is bound, not only that the adapter is
        // set.
        Host.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(3) != null);
        return list;
    }

    @Test
    public void thePlusTabListsTheServersDetailsAndARowOpensItsLink() {
        AwardDetailsActivity activity = launch();
        RecyclerView list = plusList(activity);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("حافظه", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvipdName)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.llLoading).getVisibility());

        // Row 3's install icon is visible. Tapping it opens an ACTION_VIEW Intent for the link the
        // server gives under its files path.
        View install = list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.ivipdInstall);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url() + "files/app702.html", opened.getDataString());

        // The nikipool tab shows its own list and hides the plus list.
        activity.findViewById(R.id.frapdTabNikipool).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvapdNikipoolDetails).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndReloadRetries() {
        // Keeps the real token, then swaps in one the server rejects so the load fails.
        String token = SharedPref.getAccessToken(context);
        SharedPref.setAccessToken(context, "stale-token");
        AwardDetailsActivity activity = launch();
        View error = activity.findViewById(R.id.llError);
        Host.waitFor(() -> error.getVisibility() == View.VISIBLE);

        // With the real token restored, the reload loads four rows and hides the error view.
        SharedPref.setAccessToken(context, token);
        activity.findViewById(R.id.btnReload).performClick();
        assertEquals(4, plusList(activity).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, error.getVisibility());
    }
}
