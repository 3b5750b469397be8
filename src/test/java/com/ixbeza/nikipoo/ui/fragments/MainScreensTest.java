/*
 * Tests the fragments MainActivity loads besides the start screen, and the adapters behind their
 * lists. It drives them with clicks, swipes and direct updateView calls, then checks list
 * contents, stored champions, preferences, started intents and files. Most tests sign in, reach
 * the content list with launchToContent, then swap screens with load, which waits for a new
 * instance under the fragment's tag. Started activities are read in order from the Robolectric
 * shadow's queue. The ApiServer started before each test serves the lists and pictures.
 */
package com.ixbeza.nikipoo.ui.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.Champion;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.activities.GameActivity;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.activities.ProfileEditActivity;
import com.ixbeza.nikipoo.ui.activities.RankingActivity;
import com.ixbeza.nikipoo.ui.activities.VideoActivity;
import com.ixbeza.nikipoo.ui.adapters.AppsAdapter;
import com.ixbeza.nikipoo.ui.adapters.AppsAdapterGrid;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.dialogs.PurchaseTypeDialog;
import com.ixbeza.nikipoo.utils.ManualPromotions;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * The screens MainActivity hosts beside the start: champions, mini apps, apps, home, and the
 * downloaded and purchased lists, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * The application context, used to read preferences, stored champions and the package name
     * without going through the activity.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = Host.start();
    }

    @After
    public void tearDown() {
        // Tests that build a bare AppCompatActivity never set controller, so there is nothing to
        // close for them.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /** Launches for the signed-in user, ends the splash video and goes from the promotions to the content list. */
    private MainActivity launchToContent() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity activity = controller.get();
        Host.endSplashVideo(activity);
        // latest waits until the promotions fragment has its view, so the click never hits a null
        // view.
        latest(activity, FragmentPromotions.class, null).getView().findViewById(R.id.ivGoToApp).performClick();
        latest(activity, FragmentContent.class, null);
        return activity;
    }

    /** The fragment of that type added last, once it is not the one given and has its view. */
    private static <T extends Fragment> T latest(MainActivity activity, Class<T> type, Fragment not) {
        // The tag is looked up again on every check because a replacing load puts a new instance
        // under the same tag; passing the old instance as not skips it until it has been replaced.
        Host.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
            return f != null && f != not && f.getView() != null;
        });
        // The tag is read again after the wait instead of keeping a value from inside the lambda.
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    private static <T extends Fragment> T load(MainActivity activity, int type, Bundle args, Class<T> fragment) {
        // The instance present before loading is captured so latest returns only the one this call
        // adds; with none yet, old is null and any instance with a view qualifies.
        Fragment old = activity.getSupportFragmentManager().findFragmentByTag(fragment.getSimpleName());
        activity.loadFragment(type, args);
        return latest(activity, fragment, old);
    }

    private static Bundle args(String key, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    private static RecyclerView listOf(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        // Requires exactly count items and at least one laid-out child, so row() can find view
        // holders; a list that settles on another count is never accepted.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getChildCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // visible positions can be used here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ShadowActivity.IntentForResult started(MainActivity activity) {
        // peek leaves the intent queued so the following get takes that same one; each call
        // consumes the next started activity in order.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String startedClass(MainActivity activity) {
        return started(activity).intent.getComponent().getClassName();
    }

    /**
     * Sends down, move and up at x 20, 20 ms apart, with the move halfway: swipe(v, 10, 400)
     * passes through y 205 and ends at 400.
     */
    private static void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 20, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, toY, 0));
    }

    @Test
    public void theLogoListsTheChampionsAndOneChosenOpensItsContentsAndBecomesTheLogo() {
        Host.signIn("سارا");
        MainActivity activity = launchToContent();
        ImageView logo = activity.findViewById(R.id.ivLogo);
        logo.performClick();
        FragmentChampions champions = latest(activity, FragmentChampions.class, null);
        // The grid shows five entries: the app's own entry ahead of the server's champions.
        listOf(champions.getView(), R.id.rvfc, 5);
        ArrayList<Champion> saved = Champion.getChampions(context);
        // getChampions reads back what the fragment stored: index 0 has id -1 and index 1 is the
        // first server champion.
        assertEquals(-1, saved.get(0).getId());
        assertEquals(server.url() + "files/champion1.png", saved.get(1).getPic());

        // A click on the container rather than on a champion closes the fragment without choosing.
        champions.getView().findViewById(R.id.frfcContainer).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FragmentChampions") == null);

        logo.performClick();
        // Passing the closed instance makes latest wait for the newly opened grid.
        champions = latest(activity, FragmentChampions.class, champions);
        RecyclerView list = listOf(champions.getView(), R.id.rvfc, 5);
        // The current drawable is kept so a change of logo can be detected.
        Drawable before = logo.getDrawable();
        FragmentContent old = latest(activity, FragmentContent.class, null);
        // Row 1 is the first server champion, so its id 1 and picture go into the new content
        // list's arguments.
        row(list, 1).findViewById(R.id.ivicPic).performClick();
        FragmentContent opened = latest(activity, FragmentContent.class, old);
        Bundle chosen = opened.getArguments();
        assertEquals(1, chosen.getInt("champion_id"));
        // The new list covers the champions grid under it.
        assertTrue(opened.getView().getBackground() != null);
        assertEquals(saved.get(1).getPic(), chosen.getString("champion_pic"));
        // Compared by identity: any new drawable object counts as the logo changing.
        Host.waitFor(() -> logo.getDrawable() != before);

        // The listed ids are dropped; the app's own entry comes first.
        Champion kept = new Champion(), dropped = new Champion();
        kept.setId(7);
        dropped.setId(12);
        NikiPooResponse<ArrayList<Champion>> answer = new NikiPooResponse<>();
        answer.setResponse(new ArrayList<>(Arrays.asList(dropped, kept)));
        // Traced: an answer of ids 12 then 7 is stored as two entries, the app's own entry first
        // and 7 second, so 12 is gone.
        champions.updateView(0, 1, answer);
        saved = Champion.getChampions(context);
        assertEquals(2, saved.size());
        assertEquals(7, saved.get(1).getId());
    }

    @Test
    public void theMiniAppsButtonOpensTheGridDialogWhoseAppsOpenTheirLinks() {
        Host.signIn("سارا");
        MainActivity activity = launchToContent();
        activity.findViewById(R.id.ivMiniApps).performClick();
        // This dialog fragment is tagged with its full class name, unlike the screens found by
        // simple name.
        String tag = FragmentPromotionsGrid.class.getName();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        FragmentPromotionsGrid grid = (FragmentPromotionsGrid) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(grid.getDialog().isShowing());
        // Three items, the first bound from ManualPromotions' first entry.
        RecyclerView list = listOf(grid.getView(), R.id.rcvItems, 3);
        Content first = ManualPromotions.get().get(0);
        assertEquals(first.getTitle(), text(row(list, 0), R.id.tvimaTitle));

        row(list, 0).performClick();
        // Rows open their link with ACTION_VIEW on the entry's url, started for a result under
        // USER_INFO_UPDATE.
        ShadowActivity.IntentForResult link = started(activity);
        assertEquals(Intent.ACTION_VIEW, link.intent.getAction());
        assertEquals(first.getUrl(), link.intent.getDataString());
        assertEquals(MainActivity.USER_INFO_UPDATE, link.requestCode);

        // The back button removes the dialog fragment from the manager.
        grid.getView().findViewById(R.id.ivBack).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    @Test
    public void aCellWithoutAPictureShowsNoneOfTheAppBeforeIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Runs once with AppsAdapter and once with AppsAdapterGrid, both on a plain linear list.
        for (boolean large : new boolean[]{false, true}) {
            Content pictured = new Content();
            pictured.setImageUrl(server.url() + "files/thumb703.png");
            ArrayList<Content> apps = new ArrayList<>(Arrays.asList(pictured));
            RecyclerView list = new RecyclerView(activity);
            list.setLayoutManager(new LinearLayoutManager(activity));
            // The click callbacks do nothing and both adapters get the same trailing argument, so
            // only the adapter class differs between passes.
            list.setAdapter(large ? new AppsAdapterGrid(activity, pos -> { }, apps, 100) : new AppsAdapter(activity, pos -> { }, apps, 100));
            activity.setContentView(list);
            // Moving the clock lets the image loader deliver the thumbnail before the cell is
            // bound again.
            Host.waitMovingTheClock(() -> list.getChildCount() > 0 && ((ImageView) row(list, 0).findViewById(R.id.ivimaPic)).getDrawable() != null);

            // The cell is bound again, as a scrolled list reuses it, to an app without a picture.
            apps.set(0, new Content());
            // Rebinding the same position to an app with no image URL must leave the ImageView
            // empty, not still showing the earlier thumbnail.
            list.getAdapter().notifyDataSetChanged();
            Host.waitMovingTheClock(() -> list.findViewHolderForAdapterPosition(0) != null);
            assertNull(((ImageView) row(list, 0).findViewById(R.id.ivimaPic)).getDrawable());
        }
    }

    @Test
    public void aPageWithNoListEndsTheContentsAndKeepsTheShownOnes() {
        Host.signIn("سارا");
        MainActivity activity = launchToContent();
        FragmentContent content = latest(activity, FragmentContent.class, null);
        RecyclerView list = content.getView().findViewById(R.id.rvfi);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The count shown before the extra page, compared afterwards.
        int shown = list.getAdapter().getItemCount();

        // An answer whose list was never set: the rows already shown stay and the loading row is
        // hidden.
        content.updateView(0, 1, new NikiPooResponse<ArrayList<Content>>());
        assertEquals(shown, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, content.getView().findViewById(R.id.llLoading).getVisibility());
    }

    @Test
    public void theAppsScreenListsTheServersAppsForItsPaneAndOpensOne() {
        Host.signIn("سارا");
        MainActivity activity = launchToContent();
        // With no arguments the apps screen lists two apps in the order the server gives.
        FragmentApps apps = load(activity, MainActivity.FRAGMENT_MINI_APPS, null, FragmentApps.class);
        RecyclerView list = listOf(apps.getView(), R.id.rcvamaNikipooApps, 2);
        assertEquals("ساعت آموز", text(row(list, 0), R.id.tvimaTitle));
        assertEquals("ماشین حساب", text(row(list, 1), R.id.tvimaTitle));

        // which_item 3 selects another pane, also of two apps; its first app's link is a file on
        // the ApiServer.
        apps = load(activity, MainActivity.FRAGMENT_MINI_APPS, args("which_item", 3), FragmentApps.class);
        list = listOf(apps.getView(), R.id.rcvamaNikipooApps, 2);
        assertEquals("حافظه", text(row(list, 0), R.id.tvimaTitle));
        row(list, 0).performClick();
        ShadowActivity.IntentForResult link = started(activity);
        assertEquals(server.url() + "files/app701.html", link.intent.getDataString());
        // Links start for a result under USER_INFO_UPDATE, as in the mini-apps grid.
        assertEquals(MainActivity.USER_INFO_UPDATE, link.requestCode);
    }

    @Test
    public void homeShowsTheLayoutThePreferencePicksAndEachButtonStartsWhatItNames() {
        Host.signIn("سارا");
        MainActivity activity = launchToContent();
        FragmentHome home = load(activity, MainActivity.FRAGMENT_HOME, null, FragmentHome.class);
        // The creativity button's parent row is GONE until the preference is set; home is loaded
        // again afterwards so a new instance reads it.
        assertEquals(View.GONE, ((View) home.getView().findViewById(R.id.ivfhCreativity).getParent()).getVisibility());
        SharedPref.setShowCreativity(context, true);
        home = load(activity, MainActivity.FRAGMENT_HOME, null, FragmentHome.class);
        assertEquals(View.VISIBLE, ((View) home.getView().findViewById(R.id.ivfhCreativity).getParent()).getVisibility());

        // Each pair maps a button to the which_button value its content list receives, 1 for video
        // through 5 for learn.
        int[][] contents = {{R.id.ivfhVideo, 1}, {R.id.ivfhGame, 2}, {R.id.ivfhMusic, 3}, {R.id.ivfhCreativity, 4}, {R.id.ivfhLearn, 5}};
        for (int[] button : contents) {
            // The current content list is captured before each click so latest waits for its
            // replacement.
            FragmentContent old = latest(activity, FragmentContent.class, null);
            load(activity, MainActivity.FRAGMENT_HOME, null, FragmentHome.class).getView().findViewById(button[0]).performClick();
            assertEquals(button[1], latest(activity, FragmentContent.class, old).getArguments().getInt("which_button"));
        }
        // Downloaded opens FragmentContentUser with which_item 1 and purchased with 2.
        int[][] lists = {{R.id.ivfhDownloaded, 1}, {R.id.ivfhPurchased, 2}};
        for (int[] button : lists) {
            load(activity, MainActivity.FRAGMENT_HOME, null, FragmentHome.class).getView().findViewById(button[0]).performClick();
            assertEquals(button[1], latest(activity, FragmentContentUser.class, null).getArguments().getInt("which_item"));
        }
        load(activity, MainActivity.FRAGMENT_HOME, null, FragmentHome.class).getView().findViewById(R.id.ivfhMiniApp).performClick();
        latest(activity, FragmentApps.class, null);

        // One home view serves the remaining clicks, since these start activities or show a dialog
        // rather than replacing home.
        View view = load(activity, MainActivity.FRAGMENT_HOME, null, FragmentHome.class).getView();
        view.findViewById(R.id.viewfhMapCover).performClick();
        assertEquals(RankingActivity.class.getName(), startedClass(activity));
        view.findViewById(R.id.ivfhProfile).performClick();
        assertEquals(ProfileEditActivity.class.getName(), startedClass(activity));
        view.findViewById(R.id.ivfhShare).performClick();
        // Share starts a chooser; the text is on the intent wrapped in EXTRA_INTENT.
        Intent share = started(activity).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_text_bazaar), share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared text ends with the store's page address built from this app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://cafebazaar.ir/app/" + context.getPackageName()));
        view.findViewById(R.id.ivfhSubscribe).performClick();
        // Subscribe shows a PurchaseTypeDialog instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseTypeDialog);
    }

    @Test
    public void theHomeChampionsStripLoadsAndASwipeExpandsAndCollapsesIt() {
        Host.signIn("سارا");
        MainActivity activity = launchToContent();
        View home = load(activity, MainActivity.FRAGMENT_HOME, null, FragmentHome.class).getView();
        // The champions strip starts with four entries.
        RecyclerView strip = listOf(home, R.id.rcvfhChampions, 4);
        View expand = home.findViewById(R.id.ivfhExpand);

        // Dragging down from y 10 to 400 on the expand handle switches the strip's grid to three
        // spans.
        swipe(expand, 10, 400);
        assertEquals(3, ((GridLayoutManager) strip.getLayoutManager()).getSpanCount());
        // While expanded the content buttons do nothing.
        FragmentContent content = latest(activity, FragmentContent.class, null);
        home.findViewById(R.id.ivfhVideo).performClick();
        // The same instance after the click shows that nothing was loaded.
        assertEquals(content, latest(activity, FragmentContent.class, null));

        // Dragging back up from 400 to 10 restores a single span.
        swipe(expand, 400, 10);
        assertEquals(1, ((GridLayoutManager) strip.getLayoutManager()).getSpanCount());
    }

    @Test
    public void thePurchasedListShowsAStoredPurchaseAndOpensIt() {
        Host.signIn("سارا");
        // A spend on content 103 is reported before launch so the server has a purchase to return.
        Host.call(api -> api.reportNikipoolConsumption(0, SharedPref.getAccessToken(context), 103, 1, 5));
        MainActivity activity = launchToContent();
        // Waits until launch has fetched the purchases into storage, or the list could open empty.
        Host.waitFor(() -> SharedPref.purchasedContentFetched(context));
        View purchased = load(activity, MainActivity.FRAGMENT_CONTENT_USER, args("which_item", 2), FragmentContentUser.class).getView();
        RecyclerView list = listOf(purchased, R.id.rvfi, 1);
        // Only the ending of the name is checked, so text shown before the title does not matter.
        assertTrue(text(row(list, 0), R.id.tviName).endsWith("بازی ۳"));

        row(list, 0).performClick();
        ShadowActivity.IntentForResult game = started(activity);
        assertEquals(GameActivity.class.getName(), game.intent.getComponent().getClassName());
        // Games start for a result under SHOW_AFTER_GAME_AD, the code FullVersionAndAdsTest
        // delivers after a game.
        assertEquals(MainActivity.SHOW_AFTER_GAME_AD, game.requestCode);
    }

    @Test
    public void aDeleteInTheDownloadedListAsksThenRemovesTheRowAndTheFile() throws Exception {
        // Storage permission is granted beforehand so the downloaded list can read the external
        // folder.
        shadowOf(context).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // The folder, the database file and the file video_201 are placed where the downloaded
        // list looks; the video file is named by content id.
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/Nikipoo");
        folder.mkdirs();
        String database = new File(folder, "offline_videos_database").getPath();
        Content video = new Content();
        video.setContentId(201);
        video.setDataTypeId(1);
        video.setContentTypesDetailsId(2);
        video.setTitle("ماجراهای خرگوش قسمت 1");
        // The database is closed after the insert so the app opens its own connection to the same
        // file.
        ContentDb db = Room.databaseBuilder(context, ContentDb.class, database).allowMainThreadQueries().build();
        db.contentDao().insert(video);
        db.close();
        File file = new File(folder, "video_201");
        // createNewFile returns false when the file already exists, so a leftover file stops the
        // test here.
        assertTrue(file.createNewFile());

        Host.signIn("سارا");
        MainActivity activity = launchToContent();
        View downloaded = load(activity, MainActivity.FRAGMENT_CONTENT_USER, args("which_item", 1), FragmentContentUser.class).getView();
        RecyclerView list = listOf(downloaded, R.id.rvfi, 1);
        row(list, 0).performClick();
        ShadowActivity.IntentForResult play = started(activity);
        assertEquals(VideoActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals(201, ((Content) play.intent.getSerializableExtra("content")).getContentId());

        // Delete first asks through a CustomGeneralDialog; only Yes removes the row, the file and
        // the stored entry.
        row(list, 0).findViewById(R.id.iviDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CustomGeneralDialog);
        ask.findViewById(R.id.btnegdYes).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(file.exists());
        // A new connection shows the entry is gone from the file itself, not only from the
        // adapter.
        db = Room.databaseBuilder(context, ContentDb.class, database).allowMainThreadQueries().build();
        assertTrue(db.contentDao().getAll().isEmpty());
        db.close();
    }

    @Test
    public void eachLoadOfTheUserListsLeavesNoWorkerThreadBehind() {
        Host.signIn("سارا");
        Host.call(api -> api.reportNikipoolConsumption(0, SharedPref.getAccessToken(context), 103, 1, 5));
        MainActivity activity = launchToContent();
        Host.waitFor(() -> SharedPref.purchasedContentFetched(context));
        // Snapshot of the live threads; any pool- thread not in it was started by the list loads.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        View purchased = load(activity, MainActivity.FRAGMENT_CONTENT_USER, args("which_item", 2), FragmentContentUser.class).getView();
        RecyclerView list = listOf(purchased, R.id.rvfi, 1);
        for (int i = 0; i < 2; i++) {
            RecyclerView.Adapter<?> shown = list.getAdapter();
            // llfcItem2 reloads the list, and each reload sets a new adapter, awaited by identity.
            purchased.findViewById(R.id.llfcItem2).performClick();
            Host.waitFor(() -> list.getAdapter() != shown);
        }
        // Passes once every pool- thread started since the snapshot has ended.
        Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("pool-") && !before.contains(t)));
    }

    @Test
    public void withoutTheirFolderTheOfflineVideosSayThereAreNone() {
        shadowOf(context).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // The folder must be absent for this test to reach the empty state.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Android/data/Nikipoo").exists());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FragmentOfflineVideos videos = new FragmentOfflineVideos();
        // commitNow adds the fragment synchronously, so its view exists before the wait begins.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, videos).commitNow();
        Host.waitFor(() -> videos.getView().findViewById(R.id.llNoItem).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, videos.getView().findViewById(R.id.llLoading).getVisibility());
    }

    @Test
    public void aRefusedStoragePermissionLeavesTheDownloadedListEmptyWithItsMessage() {
        Host.signIn("سارا");
        MainActivity activity = launchToContent();
        View downloaded = load(activity, MainActivity.FRAGMENT_CONTENT_USER, args("which_item", 1), FragmentContentUser.class).getView();
        // Opening the downloaded list asks for permissions, and WRITE_EXTERNAL_STORAGE is among
        // those requested.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(WRITE_EXTERNAL_STORAGE));

        // Both results are DENIED, returned with the request's own code and permission names.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Host.waitFor(() -> downloaded.findViewById(R.id.llNoItem).getVisibility() == View.VISIBLE);
        // With the permission refused, the list shows its empty-state text and a snackbar reports
        // the refusal.
        assertTrue(text(downloaded, R.id.tvNoItem).startsWith("در این قسمت می توانید ویدئوهایی"));
        assertEquals("دسترسی لازم اعطا نشد", text(activity.getWindow().getDecorView(), R.id.snackbar_text));
    }
}
