/*
 * Drives the launcher activity through Robolectric against a local API server, started before each
 * test, and checks where each start-up path leads. The paths are the profile wizard on a fresh
 * install, the promotions and content lists for a signed-in user, the splash retry and offline
 * links, the item access rules and the toolbar buttons. Each test seeds state before launch: the
 * signed-in user, shared preferences or the purchased-contents Room database. Server answers
 * arrive asynchronously, so checks wait through Host.waitFor, and tearDown ends the activity's
 * lifecycle before stopping the server.
 */
package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.localgames.memorygame.Home;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.dialogs.NikipoolConsumptionDialog;
import com.ixbeza.nikipoo.ui.fragments.FragmentChampions;
import com.ixbeza.nikipoo.ui.fragments.FragmentContent;
import com.ixbeza.nikipoo.ui.fragments.FragmentPromotions;
import com.ixbeza.nikipoo.ui.fragments.FragmentPromotionsGrid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The program's start: the launcher activity as a phone creates it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context shared by the tests for preferences, the Room database and the
     * connectivity service.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One test replaces this with a new server partway through, so tearDown stops whichever server
     * is current.
     */
    private ApiServer server;
    /**
     * Set only by launch, so it stays null in tests that never launch the activity, which is why
     * tearDown checks it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = Host.start();
    }

    @After
    public void tearDown() {
        // Takes a launched activity through pause, stop and destroy before the server goes down,
        // and skips this when nothing was launched.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private MainActivity launch() {
        // setup() runs create, start, resume and visible, so the activity returned is already
        // showing its splash screen; the MAIN action makes it a launcher-style start.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        return controller.get();
    }

    /**
     * Fragments are looked up by their simple class name as tag, so this depends on the activity
     * adding them under that tag; it waits until one is present, then casts it to the requested
     * type.
     */
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()) != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /**
     * Waits for an exact item count, not a minimum, so a list that loads further pages matches
     * only at that count; the fragment's view must already exist or getView() is null.
     */
    private static RecyclerView listOf(Fragment fragment, int id, int count) {
        RecyclerView list = fragment.getView().findViewById(id);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Signs a user in, launches, ends the splash video and goes from the promotions to the content list. */
    private FragmentContent contentList() {
        // The signed-in user skips registration, so ending the splash video leads to the
        // promotions rather than the profile wizard.
        Host.signIn("سارا");
        MainActivity activity = launch();
        Host.endSplashVideo(activity);
        // The go-to-app image on the promotions screen is what switches the activity to the
        // content fragment.
        fragment(activity, FragmentPromotions.class).getView().findViewById(R.id.ivGoToApp).performClick();
        FragmentContent content = fragment(activity, FragmentContent.class);
        // The content list's first page holds 30 items from the server seed, the same count the
        // scrolling test starts from.
        listOf(content, R.id.rvfi, 30);
        return content;
    }

    private static String toolbarText(MainActivity activity, int id) {
        // Casts the found view to TextView, so the id must name one; it is used for splash labels
        // as well as toolbar ones.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aFreshInstallRegistersAndGoesToTheProfileWizard() {
        // No user is signed in, so the launch registers a new one; the version label is read while
        // the splash is still up.
        MainActivity activity = launch();
        assertEquals("۳.۲.۱", toolbarText(activity, R.id.tvlsAppVersion));
        Host.endSplashVideo(activity);
        // After the video the profile wizard is the next activity and the launcher finishes
        // itself, while the champions fetch continues in the background until the final wait sees
        // it done.
        assertEquals(ProfileWizardActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Host.waitFor(() -> SharedPref.isChampionsFetched(context));
    }

    @Test
    public void aReturningUserReachesThePromotionsAndThroughGoToAppTheContentList() {
        Host.signIn("سارا");
        // Reports one consumption of content 103 on the server so it later comes back as purchased
        // content; the 20-nikipool reward stored next is what makes a reward dialog appear.
        Host.call(api -> api.reportNikipoolConsumption(0, SharedPref.getAccessToken(context), 103, 1, 5));
        SharedPref.setNikipoolRewardToBeShown(context, 20);
        MainActivity activity = launch();
        Host.endSplashVideo(activity);

        FragmentPromotions promotions = fragment(activity, FragmentPromotions.class);
        // The promotions list holds 3 items, and the frame container stays GONE while promotions
        // are shown.
        listOf(promotions, R.id.rcvItems, 3);
        assertEquals(View.GONE, activity.findViewById(R.id.frtmContainer).getVisibility());
        // The pending reward is shown in a general dialog and the stored reward is reset to 0, so
        // it is not shown again on the next launch.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomGeneralDialog);
        assertEquals(0, SharedPref.getNikipoolRewardToBeShown(context));
        Host.waitFor(() -> SharedPref.purchasedContentFetched(context));
        // Reads the purchased-contents database directly; its first row must be content 103,
        // reported above.
        List<Content> purchased = Room.databaseBuilder(context, ContentDb.class, Const.PURCHASED_CONTENTS_DATABASE_NAME)
                .allowMainThreadQueries().build().contentDao().getAll();
        assertEquals(103, purchased.get(0).getContentId());

        promotions.getView().findViewById(R.id.ivGoToApp).performClick();
        FragmentContent content = fragment(activity, FragmentContent.class);
        RecyclerView list = listOf(content, R.id.rvfi, 30);
        assertEquals(View.GONE, activity.findViewById(R.id.frtmContainer).getVisibility());
        // Scrolling 3000 pixels reaches the end of the list, which loads the next page and takes
        // the list from 30 to 36 rows.
        list.scrollBy(0, 3000);
        listOf(content, R.id.rvfi, 36);

        // The first back press only shows the double-back toast; the second one finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.message_double_back_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedTokenIsRefreshedAndTheUserGoesOn() {
        Host.signIn("سارا");
        // Stores a token the server refuses; the test passes once the promotions appear and the
        // stored token has been replaced by another.
        SharedPref.setAccessToken(context, "stale-token");
        MainActivity activity = launch();
        Host.endSplashVideo(activity);
        fragment(activity, FragmentPromotions.class);
        assertTrue(!SharedPref.getAccessToken(context).equals("stale-token"));
    }

    @Test
    public void theSplashReloadRetriesAFailedRegistration() {
        // With the server stopped, registration fails and the splash shows a reload link with a
        // non-empty message.
        server.stop();
        MainActivity activity = launch();
        TextView reload = activity.findViewById(R.id.tvlsReload);
        Host.waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertTrue(toolbarText(activity, R.id.tvlsMsg).length() > 0);

        // A fresh server is assigned to the field so tearDown stops it; the reload click repeats
        // registration, which now reaches the profile wizard.
        server = ApiServer.start();
        reload.performClick();
        Host.endSplashVideo(activity);
        assertEquals(ProfileWizardActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void offlineTheSplashLinkOpensTheLocalGames() {
        // Clearing the active network makes the app treat the device as offline, and stopping the
        // server also keeps any request from succeeding.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        MainActivity activity = launch();
        TextView offline = activity.findViewById(R.id.tvlsOfflineContent);
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.performClick();

        // Offline, the content list holds exactly three rows: the local games, in the order
        // memory, connecting images, puzzle.
        RecyclerView list = listOf(fragment(activity, FragmentContent.class), R.id.rvfi, 3);
        // Rows 0 to 2 must have bound view holders before their titles can be read.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        String[] games = {Const.GAME_MEMORY, Const.GAME_CONNECTING_IMAGES, Const.GAME_PUZZLE};
        for (int i = 0; i < 3; i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tviName);
            assertEquals(games[i], title.getText().toString());
        }
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The game is started for a result under SHOW_AFTER_LOCAL_GAME_AD, so the activity can act
        // on that request code when the game returns.
        ShadowActivity.IntentForResult game = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Home.class.getName(), game.intent.getComponent().getClassName());
        assertEquals(MainActivity.SHOW_AFTER_LOCAL_GAME_AD, game.requestCode);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anItemOpensOrAsksForNikipoolByTheAccessRules() throws Exception {
        FragmentContent content = contentList();
        MainActivity activity = (MainActivity) content.getActivity();
        // The private contents list is read by reflection so that positions can be chosen by cost
        // rather than fixed in the test.
        Field field = FragmentContent.class.getDeclaredField("contents");
        field.setAccessible(true);
        List<Content> contents = (List<Content>) field.get(content);
        // After the loop, free is the last zero-cost index, paid the first costed one and
        // otherPaid the last costed one; the seed must contain at least one free item and two
        // costed ones, or an index stays -1.
        int free = -1, paid = -1, otherPaid = -1;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getNikipoolCost() == 0) free = i;
            else if (paid < 0) paid = i;
            else otherPaid = i;
        }

        content.onItemClick(free);
        assertEquals(GameActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());

        // With the seeded balance, tapping a costed item asks to spend nikipool.
        content.onItemClick(paid);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NikipoolConsumptionDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // With the balance saved as 0, the same item shows the not-enough dialog instead, and its
        // yes button opens the nikipool market.
        User user = User.getUser(context);
        user.setNikipool(0);
        User.saveUser(context, user);
        content.onItemClick(paid);
        Dialog notEnough = ShadowDialog.getLatestDialog();
        assertTrue(notEnough instanceof CustomGeneralDialog);
        notEnough.findViewById(R.id.btnegdYes).performClick();
        assertEquals(MarketActivityNikipool.class.getName(), Host.nextStarted(activity).getComponent().getClassName());

        // Once the item's row is in the purchased-contents database, it opens without any dialog.
        Room.databaseBuilder(context, ContentDb.class, Const.PURCHASED_CONTENTS_DATABASE_NAME)
                .allowMainThreadQueries().build().contentDao().insert(contents.get(paid));
        content.onItemClick(paid);
        assertEquals(GameActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());

        // 30 subscription days open a different costed item that was never bought.
        user.setSubscriptionRemainingDays(30);
        User.saveUser(context, user);
        content.onItemClick(otherPaid);
        assertEquals(GameActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());

        // With subscription days at -1, the full-version flag alone opens the item.
        user.setSubscriptionRemainingDays(-1);
        User.saveUser(context, user);
        SharedPref.setFullVersion(context, true);
        content.onItemClick(otherPaid);
        assertEquals(GameActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void theToolbarShowsTheStoredBalancesAndItsButtonsStartWhatTheyName() {
        // Balances of 12 and 3 are saved locally and the server is stopped, so the toolbar can
        // only show the stored values, in Persian digits.
        User user = Host.signIn("سارا");
        user.setNikipool(12);
        user.setPlus(3);
        User.saveUser(context, user);
        SharedPref.setFullVersion(context, true);
        server.stop();
        MainActivity activity = launch();
        assertEquals("۱۲", toolbarText(activity, R.id.tvtmNikiPool));
        assertEquals("۳", toolbarText(activity, R.id.tvtmPlusMoney));
        // With the full version set, the full-version image is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivFullVersion).getVisibility());

        activity.findViewById(R.id.tvtmNikiPool).performClick();
        assertEquals(MarketActivityNikipool.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.ivtmCup).performClick();
        assertEquals(RankingActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
        // The logo shows the champions fragment, and the mini-apps image adds the promotions grid,
        // which is tagged by its full class name, unlike the fragments found through fragment().
        activity.findViewById(R.id.ivLogo).performClick();
        assertNotNull(fragment(activity, FragmentChampions.class));
        activity.findViewById(R.id.ivMiniApps).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentPromotionsGrid.class.getName()) != null);
    }
}
