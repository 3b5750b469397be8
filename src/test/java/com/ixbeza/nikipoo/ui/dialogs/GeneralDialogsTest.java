/*
 * Drives the dialog classes on a bare Robolectric activity by reading their views and clicking
 * their buttons. Every listener callback appends to one list, so the last assert checks which
 * callbacks fired and in what order. A fresh ApiServer from Host.start() serves the thumbnail
 * files that the image and message dialogs load. It is stopped after each test.
 */
package com.ixbeza.nikipoo.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.interfaces.DialogActionListener;
import com.ixbeza.nikipoo.interfaces.DialogActionListener2;
import com.ixbeza.nikipoo.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The general, image and message dialogs show what they are given and report their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralDialogsTest {

    /**
     * Started before each test and stopped after it; only the two picture-loading dialogs use its
     * url().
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

    /**
     * Casts the found view to TextView, so the id must name a TextView in that dialog's own
     * layout; an id the dialog lacks makes findViewById return null and getText throw.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDialogShowsItsTextsAndImageAndReportsItsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shared by every listener in the test, so a callback that fires twice or out of turn
        // changes the final list.
        List<String> said = new ArrayList<>();

        // The empty cancel label goes with a No button that is INVISIBLE rather than GONE, so the
        // layout still keeps its space.
        GeneralDialog general = new GeneralDialog(activity, new DialogActionListener() {
            public void onConfirm() { said.add("confirm"); }
            public void onDismiss() { said.add("dismiss"); }
        }).setTitle("عنوان").setMessage("متن").setCancel("");
        general.show();
        assertEquals("متن", text(general, R.id.tvGDText));
        assertEquals(View.INVISIBLE, general.findViewById(R.id.btnGDNo).getVisibility());
        // Yes on this dialog reports confirm alone; the expected list has no dismiss after it, so
        // closing through the button does not also call onDismiss.
        general.findViewById(R.id.btnGDYes).performClick();

        // The trailing true is the same flag the back-press test passes for each dialog it cancels
        // with Back.
        GeneralDialog2 general2 = new GeneralDialog2(activity, new DialogActionListener2() {
            public void onYes() { said.add("yes"); }
            public void onNo() { said.add("no"); }
            public void onDismiss() { said.add("dismiss"); }
        }, true).setTitle("عنوان ۲").setMessage("متن ۲").setCancel("خیر");
        general2.show();
        assertEquals("عنوان ۲", text(general2, R.id.tvGDTitle));
        // No reports only no; as with Yes above, no dismiss entry follows it.
        general2.findViewById(R.id.btnGDNo).performClick();

        // ImageDialog takes a single callback; its Yes click adds image, the last expected entry.
        ImageDialog image = new ImageDialog(activity, () -> said.add("image"), true)
                .setTitle("تصویر").setImage(server.url() + "files/thumb701.png");
        image.show();
        // MessageDialog takes no listener, so its Yes click can only close it and adds nothing to
        // the list.
        MessageDialog message = new MessageDialog(activity).setTitle("پیام").setMsg("متن پیام").setImage(server.url() + "files/thumb703.png");
        message.show();
        assertEquals("تصویر", text(image, R.id.tvGDTitle));
        assertEquals("متن پیام", text(message, R.id.tvmdDescription));
        // Picasso batches its answers 200 ms apart, by the main looper's clock.
        Host.waitMovingTheClock(() -> ((ImageView) image.findViewById(R.id.ividSample)).getDrawable() != null && ((ImageView) message.findViewById(R.id.ivmdPic)).getDrawable() != null);
        // The clicks come only after the wait has moved the clock until both ImageViews hold a
        // drawable, so both loads have finished.
        message.findViewById(R.id.tvmdYes).performClick();
        assertFalse(message.isShowing());
        // The image dialog is still open after the message dialog closed, so each dialog's buttons
        // act only on that dialog.
        image.findViewById(R.id.btnGDYes).performClick();
        assertEquals(List.of("confirm", "no", "image"), said);
    }

    /**
     * Runs one back-press check over three dialog types that share a listener, so each must add
     * exactly one dismiss and nothing else.
     */
    @Test
    public void aCancelableDialogClosedWithBackReportsItsDismissal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> said = new ArrayList<>();
        DialogActionListener2 listener = new DialogActionListener2() {
            public void onYes() { said.add("yes"); }
            public void onNo() { said.add("no"); }
            public void onDismiss() { said.add("dismiss"); }
        };
        for (Dialog dialog : new Dialog[]{
                new GeneralDialog2(activity, listener, true).setMessage("متن").setCancel("خیر"),
                new CustomGeneralDialog(activity, listener, true).setMessage("متن"),
                new TermsDialog(activity, listener, true).setMessage("متن")}) {
            dialog.show();
            dialog.onBackPressed();
            // Idling the main looper runs the tasks the back press posted, including the dismissal
            // and its callback, before isShowing is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        // Three entries, one per dialog: Back reports onDismiss and neither yes nor no.
        assertEquals(List.of("dismiss", "dismiss", "dismiss"), said);
    }
}
