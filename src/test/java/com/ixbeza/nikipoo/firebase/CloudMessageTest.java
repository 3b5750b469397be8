/*
 * Calls MyFirebaseMessagingService's callbacks directly with data maps built by message(), then
 * checks what the service leaves behind: a posted notification, rows in the Room queue that
 * queued() reads, shared preferences, and what a later MainActivity launch does with them. Each
 * test gets the ApiServer from Host.start in setUp and stops it in tearDown. launch() keeps its
 * ActivityController in a field so that tearDown can wind the activity down before the server
 * goes. Results that are not immediate are awaited with Host.waitFor, and every wait takes a
 * condition.
 */
package com.ixbeza.nikipoo.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.room.Room;

import com.google.firebase.messaging.RemoteMessage;
import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.CloudMessage;
import com.ixbeza.nikipoo.room.dialognotifications.CloudMessageDb;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.activities.MainActivity;
import com.ixbeza.nikipoo.ui.activities.VideoListActivity;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.ui.fragments.FragmentContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * Push messages and tokens as the messaging client hands them to the service, and what the next
 * launch of MainActivity makes of them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageTest {

    /**
     * The application context is shared with SharedPref and Room, so the test reads exactly what
     * the service and the activity wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    /**
     * Only launch() sets this, so it stays null in tests that never start MainActivity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = Host.start();
    }

    @After
    public void tearDown() {
        // The activity is paused, stopped and destroyed before the server stops. The null check
        // covers tests that never launched.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Builds a payload with id, display type and action as decimal strings, no expiry ("-1") and a
     * title made from the id. For example, message(2, …) gets the title that dialogTitled later
     * looks for. Tests then overwrite single keys.
     */
    private static HashMap<String, String> message(int id, int display, int action) {
        HashMap<String, String> data = new HashMap<>();
        data.put("expiration_time", "-1");
        data.put("cloud_message_id", "" + id);
        data.put("display_type", "" + display);
        data.put("action", "" + action);
        data.put("display_title", "پیام " + id);
        data.put("display_text", "متن پیام");
        // The four target keys default to "0", so a test sets only the ones its action reads.
        for (String key : new String[]{"which_button", "which_item", "champion_id", "content_id"}) data.put(key, "0");
        return data;
    }

    /**
     * Each call builds a new service instance. Because of this, the duplicate check in the third
     * test must rest on stored state, not on fields of one instance.
     */
    private static MyFirebaseMessagingService service() {
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static void deliver(HashMap<String, String> data) {
        // RemoteMessage.Builder needs a recipient address. Only the data map reaches
        // onMessageReceived's logic.
        service().onMessageReceived(new RemoteMessage.Builder("x@gcm.googleapis.com").setData(data).build());
    }

    /**
     * Opens the database under the name the app uses. Main-thread queries are allowed because the
     * test runs on Robolectric's main thread.
     */
    private List<CloudMessage> queued() {
        return Room.databaseBuilder(context, CloudMessageDb.class, "cloud_messages_database")
                .allowMainThreadQueries().build().cloudMessageDAO().getAll();
    }

    /** Launches MainActivity from the Intent for a signed-in user and ends the splash video. */
    private MainActivity launch(Intent intent) {
        Host.signIn("سارا");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        Host.endSplashVideo(activity);
        return activity;
    }

    @Test
    public void aNotificationCarriesItsMessageAndItsTapRoutesTheNextLaunch() {
        // A notification-type message with the open-video action. Its content_id of "103" must
        // come out as int 103 in the VideoListActivity Intent.
        HashMap<String, String> data = message(1, CloudMessageHelper.DISPLAY_NOTIFICATION, CloudMessageHelper.ACTION_OPEN_NEW_VIDEO);
        data.put("content_id", "103");
        // The image is served by the ApiServer. EXTRA_PICTURE being non-null shows the bitmap was
        // fetched and attached as a big picture.
        data.put("display_image", server.url() + "files/push.png");
        deliver(data);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("nikipoo", notification.getChannelId());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // The pending intent's saved Intent is what a tap would send. It must target MainActivity
        // and carry the whole delivered map, image URL included, under "map".
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(data, tap.getSerializableExtra("map"));

        // Launching with that Intent plays the tap. MainActivity reads the map and starts
        // VideoListActivity with the parsed content_id.
        MainActivity activity = launch(tap);
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(103, video.getIntExtra("content_id", 0));
    }

    @Test
    public void aDialogMessageIsQueuedAndShownOnLaunchWhereItsOkOpensWhatItsActionNames() {
        // A dialog-type message is not posted. It is stored in the queue, one row, until
        // MainActivity launches.
        HashMap<String, String> data = message(2, CloudMessageHelper.DISPLAY_DIALOG, CloudMessageHelper.ACTION_NEW_CONTENT);
        data.put("which_button", "2");
        data.put("which_item", "1");
        data.put("champion_id", "31");
        deliver(data);
        assertEquals(1, queued().size());

        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // The title comes from message(2, …). Showing the dialog also removes its row, so the
        // queue is empty afterwards.
        Host.waitFor(() -> dialogTitled("پیام 2") != null);
        assertTrue(queued().isEmpty());
        // btnegdYes is the dialog's confirm button. With ACTION_NEW_CONTENT it adds
        // FragmentContent, whose arguments hold which_item and champion_id parsed to ints (1 and
        // 31).
        dialogTitled("پیام 2").findViewById(R.id.btnegdYes).performClick();
        Host.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(FragmentContent.class.getSimpleName()) != null);
        Fragment content = activity.getSupportFragmentManager().findFragmentByTag(FragmentContent.class.getSimpleName());
        assertEquals(1, content.getArguments().getInt("which_item"));
        assertEquals(31, content.getArguments().getInt("champion_id"));
    }

    /**
     * Scans every dialog Robolectric recorded as shown. It returns the first CustomGeneralDialog
     * that is still showing and whose title view text equals the given title, or null so that
     * waitFor can keep checking.
     */
    private static Dialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomGeneralDialog && dialog.isShowing()
                    && title.equals(((TextView) dialog.findViewById(R.id.tvegdTitle)).getText().toString())) return dialog;
        }
        return null;
    }

    @Test
    public void aMessageSeenTwiceIsHandledOnceAndAnExpiredOneIsDropped() {
        // The same id delivered twice, through two service instances, leaves one queued row.
        deliver(message(3, CloudMessageHelper.DISPLAY_DIALOG, CloudMessageHelper.ACTION_NONE));
        deliver(message(3, CloudMessageHelper.DISPLAY_DIALOG, CloudMessageHelper.ACTION_NONE));
        assertEquals(1, queued().size());

        HashMap<String, String> expired = message(4, CloudMessageHelper.DISPLAY_DIALOG, CloudMessageHelper.ACTION_NONE);
        // The expiration is in epoch seconds: now divided by 1000, minus 60, is one minute ago.
        // The message is dropped and the count stays at 1.
        expired.put("expiration_time", "" + (System.currentTimeMillis() / 1000 - 60));
        deliver(expired);
        assertEquals(1, queued().size());
    }

    @Test
    public void stateMessagesCancelAQueuedOneAndSetTheGuideAndLearningPreferences() {
        deliver(message(5, CloudMessageHelper.DISPLAY_DIALOG, CloudMessageHelper.ACTION_NONE));
        // Message 6 names message 5 in cancelled_message_id. It removes the queued row and is not
        // queued itself.
        HashMap<String, String> cancel = message(6, CloudMessageHelper.DISPLAY_DIALOG, CloudMessageHelper.ACTION_CANCEL_NOTIFICATION);
        cancel.put("cancelled_message_id", "5");
        deliver(cancel);
        assertTrue(queued().isEmpty());

        // These two carry state only. "1" is stored as the int visibility and "true" as the
        // boolean, and neither adds to the queue.
        HashMap<String, String> guide = message(7, CloudMessageHelper.DISPLAY_NOTIFICATION, CloudMessageHelper.ACTION_DISCOUNT_GUIDE_VISIBILITY);
        guide.put("discount_guide_visibility", "1");
        deliver(guide);
        HashMap<String, String> learning = message(8, CloudMessageHelper.DISPLAY_NOTIFICATION, CloudMessageHelper.ACTION_SHOW_CREATIVITY);
        learning.put("show_creativity", "true");
        deliver(learning);
        assertEquals(1, SharedPref.getDiscountGuideVisibility(context));
        assertTrue(SharedPref.showCreativity(context));
        assertTrue(queued().isEmpty());
    }

    @Test
    public void aNewTokenIsUploadedOnTheNextLaunch() throws Exception {
        // onNewToken only stores the token. The saved flag stays false until an upload succeeds.
        service().onNewToken("token-7");
        assertFalse(SharedPref.isFirebaseTokenSaved(context));

        launch(new Intent(Intent.ACTION_MAIN));
        Host.waitFor(() -> SharedPref.isFirebaseTokenSaved(context));
        // Reads user/info with the stored access token to confirm the server now holds the token
        // under firebaseToken.
        HttpURLConnection info = (HttpURLConnection) new URL(server.url() + "user/info").openConnection();
        info.setRequestProperty("Authorization", "Bearer " + SharedPref.getAccessToken(context));
        String body = new String(info.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(body.contains("\"firebaseToken\":\"token-7\""));
    }
}
