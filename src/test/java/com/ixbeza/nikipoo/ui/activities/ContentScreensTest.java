/*
 * Drives each content screen under Robolectric on content fetched from the server that Host
 * starts, and checks what the screen loads, how it switches its loading and error panes, and what
 * it saves, shares or starts. setUp starts the server, signs in a new user and empties the
 * downloads folder, so the file checks later only see files that the current test wrote. tearDown
 * stops the server. Each screen gets its Content the same way: content asks the server for the
 * full detail of an id with the stored token, and start puts that Content into the Intent as the
 * "content" extra.
 */
package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.BasicUser;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.ContentDetail;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.utils.Utils;
import com.lht.paintview.PaintView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/**
 * The content screens (music, HTML5 game, pdf, colouring, gallery) opened as FragmentContent opens
 * them, on the server stand-in's contents; also the helpers VideoListActivityTest shares.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    private ApiServer server;
    /**
     * The folder the screens save pictures into; it is emptied before each test, so the length and
     * header checks only see this test's output.
     */
    private File downloads;

    @Before
    public void setUp() {
        // Must run before signIn, which calls the server through APIMethods.
        server = Host.start();
        signIn();
        downloads = new File(Host.oneStorage(), Environment.DIRECTORY_DOWNLOADS);
        // listFiles returns null when the folder does not exist yet, hence the null check; delete
        // only removes plain files and empty folders.
        File[] old = downloads.listFiles();
        if (old != null) for (File file : old) file.delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and sets up the screen for one content id, returns the live activity and drops the
     * controller, so tests that need recreate or destroy use start instead.
     */
    private static <T extends Activity> T open(Class<T> screen, int contentId) {
        return start(screen, content(contentId)).get();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen, Content content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("content", content);
        // setup runs create, start, postCreate, resume and visible in that order, so the screen
        // has already begun its loads when this returns.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown, so INVISIBLE and GONE both read as hidden; if the id is
        // not in the layout, findViewById returns null and this throws.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void musicPlaysTheAudioUnderItsCover() {
        MusicActivity activity = open(MusicActivity.class, 401);
        // The VideoView shadow records the path it was given, so this checks the URL the screen
        // builds from the server address and the content's file.
        assertEquals(server.url() + "files/music401.wav", shadowOf((VideoView) activity.findViewById(R.id.uvv_video)).getVideoPath());
        ImageView cover = activity.findViewById(R.id.ivamPic);
        // The cover arrives asynchronously, so the clock is moved until a bitmap drawable is set;
        // then the decoded bitmap's width must be 64 pixels.
        Host.waitMovingTheClock(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void musicPlaysOnFromItsPlaceWhenTheScreenIsMadeAgain() {
        // The controller is kept because recreate needs it; after recreate, get returns the new
        // activity instance.
        ActivityController<MusicActivity> music = start(MusicActivity.class, content(401));
        ((VideoView) music.get().findViewById(R.id.uvv_video)).seekTo(12_000);
        // recreate saves the instance state, destroys the activity and builds a new one, so the
        // 12,000 ms position can only come back through the saved state.
        music.recreate();
        assertEquals(12_000, ((VideoView) music.get().findViewById(R.id.uvv_video)).getCurrentPosition());
    }

    @Test
    public void theGamesPageLoadsInTheWebView() {
        GameActivity activity = open(GameActivity.class, 101);
        WebView web = activity.findViewById(R.id.webViewag);
        assertEquals(server.url() + "files/game101.html", shadowOf(web).getLastLoadedUrl());
        // The loading pane stays up until the client reports the page finished, and Robolectric
        // never finishes a page itself, so the test calls onPageFinished by hand.
        assertTrue(shown(activity, R.id.llLoading));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(shown(activity, R.id.llLoading));
    }

    @Test
    public void closingTheGameLeavesTheBlankPageToAPlainClient() {
        ActivityController<GameActivity> game = start(GameActivity.class, content(101));
        WebView web = game.get().findViewById(R.id.webViewag);
        // The WebView taken before destroy is still checked, because destroying the screen is
        // expected to load about:blank into that same view and set another client.
        game.pause().stop().destroy();
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // The game's own finish would take the loading pane down and report a play.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertTrue(shown(game.get(), R.id.llLoading));
    }

    @Test
    public void aMissingGamePageShowsTheErrorPaneAndReloadRetries() {
        // Content 136 points at files/missing.html, as the reload check below shows, and the
        // server doesn't have that page, so the error pane appears once the answer arrives.
        GameActivity activity = open(GameActivity.class, 136);
        Host.waitFor(() -> shown(activity, R.id.llError));
        WebView web = activity.findViewById(R.id.webViewag);
        // The server's 404 page finishes loading after the answer: the pane stays.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shown(activity, R.id.llError));
        // Loading about:blank first means the next last-loaded URL can only come from the reload
        // button, not from the earlier load.
        web.loadUrl("about:blank");
        activity.findViewById(R.id.btnReload).performClick();
        // Reload shows the loading pane at once and requests the same URL, which fails again and
        // must again leave the error pane standing after its finish.
        assertTrue(shown(activity, R.id.llLoading));
        assertEquals(server.url() + "files/missing.html", shadowOf(web).getLastLoadedUrl());
        Host.waitFor(() -> shown(activity, R.id.llError));
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shown(activity, R.id.llError));
    }

    @Test
    public void thePdfOpensInTheViewerForItsUrl() {
        PdfActivity activity = open(PdfActivity.class, 601);
        WebView web = activity.findViewById(R.id.webviewap);
        // The PDF is opened through an online viewer page whose url query parameter carries the
        // file address.
        assertEquals("https://docs.google.com/viewer?url=" + server.url() + "files/doc601.pdf", shadowOf(web).getLastLoadedUrl());

        Content withQuery = content(601);
        // A file URL with its own query tests the escaping: getQueryParameter decodes, so the
        // exact string only comes back if & and = were escaped and not taken as the viewer's own
        // parameters.
        withQuery.setUrl(server.url() + "files/doc601.pdf?v=2&lang=fa");
        WebView other = start(PdfActivity.class, withQuery).get().findViewById(R.id.webviewap);
        assertEquals(withQuery.getUrl(), Uri.parse(shadowOf(other).getLastLoadedUrl()).getQueryParameter("url"));
    }

    @Test
    public void aFailingPartOfTheViewerPageLeavesTheDocumentShown() {
        PdfActivity activity = open(PdfActivity.class, 601);
        WebView web = activity.findViewById(R.id.webviewap);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A request for one of the page's parts, not for the page itself.
        WebResourceRequest part = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        // The proxy answers false to isForMainFrame and null to every other method, and the error
        // itself is null, so the client has to judge the failure from isForMainFrame alone.
        client.onReceivedError(web, part, null);
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // A failed sub-resource must not raise the error pane, and the later finish still hides
        // the loading pane.
        assertFalse(shown(activity, R.id.llLoading));
        assertFalse(shown(activity, R.id.llError));
    }

    @Test
    public void theColouringPictureIsLaidInThePaintViewAndSavedAsAJpegThatOpens() throws Exception {
        ColoringActivity activity = open(ColoringActivity.class, 501);
        Host.waitFor(() -> !shown(activity, R.id.llLoading));
        Bitmap painting = ((PaintView) activity.findViewById(R.id.paintViewap)).getBitmap(false);
        Pair<Integer, Integer> screen = Utils.getScreenDimens(activity);
        // The paint view is sized to the screen less 80 dp across and 150 dp down; for example, a
        // 1080 px wide screen at density 3 gives 1080 - 240 = 840 px.
        assertEquals(screen.first - Utils.dpToPixInt(activity, 80), painting.getWidth());
        assertEquals(screen.second - Utils.dpToPixInt(activity, 150), painting.getHeight());

        // Permission is granted before the tap so the save runs at once instead of asking first.
        grantStorage();
        activity.findViewById(R.id.ivapDownload).performClick();
        // Only the first two bytes are read: a JPEG starts with FF D8, so this proves the content
        // is JPEG even though the file is named .png.
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(new File(downloads, "image501.png"))) {
            in.read(head);
        }
        // Java bytes are signed, so each one is masked with 0xFF before the first is shifted into
        // the high byte; FF and D8 give 0xFFD8.
        assertEquals(0xFFD8, (head[0] & 0xFF) << 8 | head[1] & 0xFF);
        // Idling the main looper lets the snackbar posted after the save appear, so its action
        // button exists when it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The saved file is opened through the app's content provider URI, not through a file
        // path.
        assertEquals("content://com.ixbeza.nikipoo.provider/downloads/image501.png", view.getData().toString());
    }

    @Test
    public void withThePictureNotLoadedTheGalleryAsksToTryAgainAndSharesNothing() {
        grantStorage();
        Content gone = content(511);
        // A picture the server doesn't have, so it never loads.
        gone.setUrl(server.url() + "files/gone.jpg");
        GalleryActivity activity = start(GalleryActivity.class, gone).get();
        // Loading ends even when the picture fails, so the pane hides and the share tap below
        // finds no picture to share.
        Host.waitMovingTheClock(() -> !shown(activity, R.id.llLoading));
        activity.findViewById(R.id.ivpzShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("مجددا تلاش کنید", Host.text(activity, com.google.android.material.R.id.snackbar_text));
        // getNextStartedActivity returns null when nothing was started, so sharing started no
        // chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theGalleryShowsThePictureAndItsThumbnailAndSharesSavesAndSetsItAfterThePermission() {
        GalleryActivity activity = open(GalleryActivity.class, 511);
        ViewPager pager = activity.findViewById(R.id.vppzZoomImage);
        ImageView thumb = (ImageView) ((ViewGroup) activity.findViewById(R.id.llpzScroll)).getChildAt(0);
        // The thumbnail strip and the pager page both load asynchronously; the pager's first child
        // is the layout of the page on show.
        Host.waitMovingTheClock(() -> thumb.getDrawable() != null && !shown(activity, R.id.llLoading));
        ImageView picture = pager.getChildAt(0).findViewById(R.id.photoViewziPicture);
        Host.waitMovingTheClock(() -> picture.getDrawable() instanceof BitmapDrawable);

        activity.findViewById(R.id.ivpzDownload).performClick();
        // Without permission, the save tap only requests it with SAVE_REQUEST and writes nothing
        // yet.
        assertEquals(GalleryActivity.SAVE_REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Empty result arrays read as not granted, and the screen answers with a toast.
        activity.onRequestPermissionsResult(GalleryActivity.SAVE_REQUEST, new String[0], new int[0]);
        assertEquals("دسترسی های لازم جهت ذخیره ی تصویر اعطا نشد", ShadowToast.getTextOfLatestToast());
        grantStorage();
        // new int[2] holds zeros, which equal PERMISSION_GRANTED, so together with grantStorage
        // this plays both permissions being granted, and the save then writes the file.
        activity.onRequestPermissionsResult(GalleryActivity.SAVE_REQUEST, new String[2], new int[2]);
        assertTrue(new File(downloads, "image511.png").length() > 0);

        activity.findViewById(R.id.ivpzShare).performClick();
        // Sharing starts a chooser, and the share Intent itself rides inside it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.ixbeza.nikipoo.provider/downloads/image511.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        activity.findViewById(R.id.ivpzSetAsWallpaper).performClick();
        // The wallpaper shadow keeps the bitmap set for FLAG_SYSTEM, so a non-null value means the
        // picture was applied.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /**
     * Holds the payload of the last answer; ask resets it to null before each call, so only one
     * ask can be in flight at a time.
     */
    private static Object answer;

    /**
     * Makes one API call whose callback stores the response's payload, then waits for it; a call
     * that answers with a null payload never meets the wait condition.
     */
    private static Object ask(Consumer<APIMethods> call) {
        answer = null;
        // The callback ignores task and status and casts the first object to NikiPooResponse.
        call.accept(new APIMethods((task, status, objects) -> answer = ((NikiPooResponse) objects[0]).getResponse()));
        Host.waitFor(() -> answer != null);
        return answer;
    }

    /** A new user on the server stand-in, kept as the app keeps it. */
    static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        String token = ((BasicUser) ask(api -> api.registerAnonymous(0, "android-id", "ca"))).getToken();
        // The token is stored before the user info is fetched, so that later content calls can
        // read it back through SharedPref.
        SharedPref.setAccessToken(context, token);
        User.saveUser(context, (User) ask(api -> api.getUserSubscribedUserInfo(0, token, 30201)));
    }

    static void grantStorage() {
        // The grant goes to the application's shadow, so it covers every activity created in the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static Content content(int id) {
        // Reads the token that signIn stored, so content only works after signIn has run.
        String token = SharedPref.getAccessToken(RuntimeEnvironment.getApplication());
        return ((ContentDetail) ask(api -> api.getContentFullDetail(0, token, id))).getContent();
    }
}
