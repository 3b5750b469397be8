/*
 * Robolectric tests that drive UpdateManager through a MainActivity that has been set up, against
 * the in-process ApiServer started before each test. The first test follows the whole chain. The
 * update dialog appears only for the higher version code. Its yes button leads to a permission
 * request, and granting it enqueues a DownloadManager request whose id is kept in SharedPref. A
 * completion broadcast carrying that id then starts an installer intent. The other tests cover the
 * case where the download is saved under a different file name, and a forced update whose
 * dismissed dialog closes the activity.
 */
package com.ixbeza.nikipoo.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.Update;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.activities.MainActivity;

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
import java.io.IOException;

/**
 * The update check as MainActivity calls it (for the flavors its gate names), the download through
 * the system's DownloadManager and the installer opened on the download's completion.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // ApiServer.start sets the nikipoo.api.url system property, so the server must be running
        // before MainActivity is built.
        server = Host.start();
        Host.oneStorage();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is torn down before the server stops, the reverse of setUp.
        controller.pause().stop().destroy();
        server.stop();
    }

    private Update update(int version, boolean forced) {
        Update update = new Update();
        update.setVersionCode(version);
        // Every update points its download at the same file name on the stub server, and the later
        // assertions expect that name back.
        update.setDownloadLink(server.url() + "files/nikipoo-3.2.2.apk");
        update.setForce(forced);
        return update;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndOpenedInTheInstaller() {
        UpdateManager.check(activity, update(30201, false));
        // No dialog for 30201 while 30202 gets one, so check offers only the higher version code
        // here.
        assertNull(ShadowDialog.getLatestDialog());

        UpdateManager.check(activity, update(30202, false));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnegdYes).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(UpdateManager.REQUEST_CODE, asked.requestCode);
        shadowOf(application).grantPermissions(asked.requestedPermissions);
        // The results array holds two grants, one for each permission the request is expected to
        // carry.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        DownloadManager downloads = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        // UpdateManager stores the enqueued download id in SharedPref. The test reuses it both to
        // find the shadow request and as the broadcast extra.
        long id = SharedPref.getUpdateId(application);
        assertEquals(server.url() + "files/nikipoo-3.2.2.apk", shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());
        // A non-forced update leaves the activity open after the download starts.
        assertFalse(activity.isFinishing());

        // Clearing the queue makes the next started activity the one launched by the completion
        // broadcast rather than anything started earlier.
        shadowOf(application).clearNextStartedActivities();
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper lets the registered receiver handle the broadcast before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.ixbeza.nikipoo.provider/downloads/nikipoo-3.2.2.apk", install.getDataString());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theInstallerOpensTheFileTheDownloadWasSavedAs() throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        // Creating the file in advance occupies the requested name in the public Downloads folder.
        new File(folder, "nikipoo-3.2.2.apk").createNewFile();
        // Calling the download directly skips the dialog and the permission steps.
        UpdateManager.downloadApkBySystem(activity, update(30202, false));
        long id = SharedPref.getUpdateId(application);
        // The name is taken by an earlier download, so the system saves this one under another.
        DownloadManager downloads = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        // Rewriting the shadow request's destination makes the saved path differ from the
        // requested one. The expected content URI below therefore follows the saved name,
        // nikipoo-3.2.2-1.apk.
        shadowOf(downloads).getRequest(id).setDestinationUri(Uri.fromFile(new File(folder, "nikipoo-3.2.2-1.apk")));

        shadowOf(application).clearNextStartedActivities();
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content://com.ixbeza.nikipoo.provider/downloads/nikipoo-3.2.2-1.apk",
                shadowOf(application).getNextStartedActivity().getDataString());
    }

    @Test
    public void aForcedUpdateClosesTheAppWhenItsDialogIsDismissed() {
        UpdateManager.check(activity, update(30202, true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        // The looper is idled so that work following the dismissal runs before the finishing state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
