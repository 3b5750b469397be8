/*
 * Covers the video list screen and the full-screen player against the server's videos. It checks
 * playback of the opened content, the list of the champion's other videos, access rules on related
 * items and downloads to external storage with their offline database row. It also checks the play
 * position carried to and from full screen and the lock cover. Content fixtures, sign-in and the
 * storage grant come from ContentScreensTest helpers. A screen is opened either with a whole
 * Content extra or with only a content id, in which case it fetches the content first.
 */
package com.ixbeza.nikipoo.ui.activities;

import static com.ixbeza.nikipoo.ui.activities.ContentScreensTest.content;
import static com.ixbeza.nikipoo.ui.activities.ContentScreensTest.grantStorage;
import static com.ixbeza.nikipoo.ui.activities.ContentScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.dialogs.NikipoolConsumptionDialog;
import com.ixbeza.nikipoo.ui.dialogs.PurchaseTypeDialog;
import com.ixbeza.nikipoo.ui.dialogs.VideoDownloadHelpDialog;
import com.ixbeza.nikipoo.utils.Persian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The video list and the full-screen player on the server stand-in's videos, opened as
 * FragmentContent and a push message open them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private ApiServer server;
    /**
     * Where downloads are expected to land: files named video_ followed by the content id, with
     * the offline database stored beside them.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/Nikipoo");

    @Before
    public void setUp() {
        server = Host.start();
        signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Sets the target class on the given intent, so an intent taken from another screen can be
        // reused unchanged.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static VideoListActivity open(Content content) {
        return open(VideoListActivity.class, new Intent().putExtra("content", content));
    }

    private static String playing(Activity activity) {
        // The path the shadowed VideoView was given, which is null until a video is set.
        return shadowOf((VideoView) activity.findViewById(R.id.uvv_video)).getVideoPath();
    }

    private static RecyclerView related(VideoListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rcvavlVideoList);
        // Waits for a non-empty list, not an exact count.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The list sits under the player, 75 % of the screen: it is laid out tall enough for every row. */
    private static void tap(RecyclerView list, int position) {
        // Exact sizes of 1000 by 5000 pixels make every row get a view holder; the looper is idled
        // after the click so that effects posted by it run.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheContentListsTheChampionsOtherVideosAndSharesIt() {
        Content content = content(201);
        VideoListActivity activity = open(content);
        assertEquals(content.getUrl(), playing(activity));
        RecyclerView list = related(activity);
        // The champion of content 201 has 4 videos in the related list.
        assertEquals(4, list.getAdapter().getItemCount());

        activity.findViewById(R.id.ivavlShare).performClick();
        // Sharing starts a chooser, and its wrapped EXTRA_INTENT carries text that contains the
        // content's title.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(content.getTitle()));
    }

    @Test
    public void aVideoWhoseChampionHasNoOtherVideosShowsTheEmptyList() {
        Content content = content(201);
        // The chick, a champion with no videos on the server.
        content.setChampionId(4);
        VideoListActivity activity = open(content);
        // The no-item view becomes VISIBLE and the adapter holds 0 rows.
        Host.waitFor(() -> activity.findViewById(R.id.llNoItem).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rcvavlVideoList)).getAdapter().getItemCount());
    }

    @Test
    public void withOnlyAContentIdTheContentIsFetchedFirst() {
        // Only id 203 is passed, and the wait covers the fetch that must finish before the player
        // gets a path.
        VideoListActivity activity = open(VideoListActivity.class, new Intent().putExtra("content_id", 203));
        Host.waitFor(() -> playing(activity) != null);
        assertEquals(server.url() + "files/video203.mp4", playing(activity));
        assertTrue(((TextView) activity.findViewById(R.id.tvavlName)).getText().toString().contains(Persian.persianalize(content(203).getTitle())));
        related(activity);
    }

    @Test
    public void aRelatedItemPlaysOnlyAsTheAccessRulesAllow() {
        VideoListActivity activity = open(content(201));
        RecyclerView list = related(activity);
        String video = server.url() + "files/video20";
        // Row 1 plays at once as video202, with no dialog.
        tap(list, 1);
        assertEquals(video + "2.mp4", playing(activity));

        // Row 2 costs nikipool: the spend dialog appears and video202 keeps playing until yes is
        // pressed, after which video203 plays.
        tap(list, 2);
        Dialog spend = ShadowDialog.getLatestDialog();
        assertTrue(spend instanceof NikipoolConsumptionDialog);
        assertEquals(video + "2.mp4", playing(activity));
        spend.findViewById(R.id.btnncdYes).performClick();
        Host.waitMovingTheClock(() -> (video + "3.mp4").equals(playing(activity)));
        // Going back to row 1 and then to row 2 plays video203 again without asking a second time:
        // exactly one spend dialog is ever shown.
        tap(list, 1);
        tap(list, 2);
        assertEquals(video + "3.mp4", playing(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NikipoolConsumptionDialog).count());

        User user = User.getUser(activity);
        // With the balance lowered to 4, row 3 offers the purchase-type dialog and nothing new
        // plays.
        user.setNikipool(4);
        User.saveUser(activity, user);
        tap(list, 3);
        // The download help dialog may come up meanwhile (it is posted with a delay).
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PurchaseTypeDialog));
        assertEquals(video + "3.mp4", playing(activity));

        // A 30-day subscription, saved together with a phone number, lets row 3 play video204.
        user.setSubscriptionRemainingDays(30);
        user.setPhoneNo("09121234567");
        User.saveUser(activity, user);
        tap(list, 3);
        assertEquals(video + "4.mp4", playing(activity));
    }

    @Test
    public void theDownloadAfterThePermissionStoresTheFileAndTheRowAndPlaysTheFile() {
        VideoListActivity activity = open(content(202));
        // The help dialog is posted with a delay, so 2 seconds of looper time pass before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoDownloadHelpDialog);

        activity.findViewById(R.id.fravDownload).performClick();
        // The download first asks for storage permission with request code 1, and the result is
        // delivered by hand after the grant.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantStorage();
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        File file = new File(folder, "video_202");
        Host.waitFor(() -> activity.findViewById(R.id.lavavDownloadSuccess).getVisibility() == View.VISIBLE);
        // On success the file is non-empty, the player switches to the local path and a general
        // dialog announces the finished download.
        assertTrue(file.length() > 0);
        assertEquals(file.getPath(), playing(activity));
        Dialog finished = ShadowDialog.getLatestDialog();
        assertTrue(finished instanceof CustomGeneralDialog);
        // Opens the offline database at its path inside the download folder and closes it before
        // asserting on the rows read.
        ContentDb offline = Room.databaseBuilder(activity, ContentDb.class, folder + "/offline_videos_database").allowMainThreadQueries().build();
        List<Content> rows = offline.contentDao().getAll();
        offline.close();
        assertEquals(202, rows.get(0).getContentId());
        assertTrue(rows.get(0).isDownloaded());
        finished.findViewById(R.id.btnegdYes).performClick();

        // A second download, with permission already granted, ends with a toast rather than a new
        // dialog, so the latest dialog is still the first one.
        VideoListActivity again = open(content(204));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        again.findViewById(R.id.fravDownload).performClick();
        Host.waitFor(() -> new File(folder, "video_204").exists() && ShadowToast.getLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("دانلود ویدئو تمام شد"));
        assertSame(finished, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedDownloadWithTooLittleSpaceSaysSo() {
        grantStorage();
        // Registers external storage as 100 blocks with 10 free and 10 available, and the URL
        // points at a missing file, so the download fails and the low-space toast is shown.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        Content content = content(201);
        content.setUrl(server.url() + "files/gone");
        VideoListActivity activity = open(content);
        activity.findViewById(R.id.fravDownload).performClick();
        Host.waitFor(() -> "حافظه ی ذخیره سازی کافی در دسترس نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        // The download icon stays visible after the failure.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivavDownload).getVisibility());
    }

    @Test
    public void fullScreenPlaysOnFromTheSameTimeAndHandsTheTimeBack() {
        VideoListActivity activity = open(content(201));
        VideoView video = activity.findViewById(R.id.uvv_video);
        // Sets the position to 3000 ms before full screen; the button is found by its label among
        // the controller's children, each of which is cast to TextView.
        video.seekTo(3000);
        ViewGroup controller = activity.findViewById(R.id.uvv_controller);
        for (int i = 0; i < controller.getChildCount(); i++) {
            if ("Full screen".equals(((TextView) controller.getChildAt(i)).getText())) controller.getChildAt(i).performClick();
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

        VideoActivity full = open(VideoActivity.class, intent);
        VideoView fullVideo = full.findViewById(R.id.uvv_video);
        assertEquals(server.url() + "files/video201.mp4", playing(full));
        // Firing the prepared listener by hand applies the passed position, so the full-screen
        // player resumes at 3000.
        shadowOf(fullVideo).getOnPreparedListener().onPrepared(null);
        assertEquals(3000, fullVideo.getCurrentPosition());
        fullVideo.seekTo(7000);
        // Back returns RESULT_OK with the new position, and once the list screen receives that
        // result its player is at 7000.
        full.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());

        shadowOf(activity).receiveResult(intent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        assertEquals(7000, video.getCurrentPosition());
    }

    @Test
    public void theFullScreenPlayerPlaysTheDownloadedFile() throws Exception {
        grantStorage();
        // An empty file under the download name makes the full-screen player use the local path
        // instead of the URL.
        assertTrue(folder.mkdirs() && new File(folder, "video_205").createNewFile());
        VideoActivity full = open(VideoActivity.class, new Intent().putExtra("content", content(205)));
        assertEquals(new File(folder, "video_205").getPath(), playing(full));
    }

    @Test
    public void theLockCoversThePlayerUntilThreeQuickTapsOnTheUnlock() {
        VideoListActivity activity = open(content(201));
        View cover = activity.findViewById(R.id.llavlLock);
        // Three quick taps on the unlock image lift the cover; after two it is still VISIBLE.
        activity.findViewById(R.id.ivavlLock).performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        View unlock = activity.findViewById(R.id.ivavlUnlock);
        unlock.performClick();
        unlock.performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        unlock.performClick();
        assertEquals(View.INVISIBLE, cover.getVisibility());
    }

    /** The lock screen's classes are instrumented, so the clock it reads is the looper's. */
    @Test
    @Config(instrumentedPackages = "com.ixbeza.nikipoo.ui.custom")
    public void aThirdUnlockTapAsTheTimeRunsOutStartsANewTry() {
        VideoListActivity activity = open(content(201));
        View cover = activity.findViewById(R.id.llavlLock);
        activity.findViewById(R.id.ivavlLock).performClick();
        View unlock = activity.findViewById(R.id.ivavlUnlock);
        unlock.performClick();
        // The first three taps come at 0, 700 and 1500 ms of looper time, and the third does not
        // lift the cover; it counts as the first tap of a new try, which two more quick taps
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        unlock.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        unlock.performClick();
        assertEquals(View.VISIBLE, cover.getVisibility());
        unlock.performClick();
        unlock.performClick();
        assertEquals(View.INVISIBLE, cover.getVisibility());
    }
}
