/*
 * Runs ContactUsActivity and the message page under Robolectric against the server Host starts,
 * and checks the general toolbar's titles and the Intents each screen starts. The message test
 * queues one CloudMessage in the local store and passes another to MainActivity as a push map,
 * then opens each resulting Intent in RawPageActivity and checks that the title and full text made
 * it through.
 */
package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.firebase.CloudMessageHelper;
import com.ixbeza.nikipoo.model.CloudMessage;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * Contact us and the message page, with the general toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationPagesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void contactUsOpensARowsValueAndTheToolbarGoesBack() {
        // An empty Intent is enough; the list fills asynchronously, so the test waits for the
        // first row.
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class, new Intent()).setup().get();
        assertEquals("تماس با ما", Host.text(activity, R.id.tvgtTitle));
        RecyclerView list = activity.findViewById(R.id.rcvfcu);
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a row opens its value as a VIEW Intent; here the first row is a mailto address.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("mailto:support@mail.example", opened.getDataString());

        // The toolbar's back icon finishes the screen.
        activity.findViewById(R.id.ivgtBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPushMessageAndAQueuedMessageOpenTheMessagePage() {
        HashMap<String, String> map = new HashMap<>();
        // The map only holds strings, so the action number is turned into text, the same way a
        // push payload carries it.
        map.put(CloudMessage.ACTION, "" + CloudMessageHelper.ACTION_RAW_PAGE);
        map.put(CloudMessage.DISPLAY_TITLE, "جشنواره");
        map.put(CloudMessage.FULL_TEXT, "متن کامل جشنواره");
        map.put(CloudMessage.DISPLAY_IMAGE, server.url() + "files/thumb701.png");
        CloudMessage queued = new CloudMessage();
        queued.setAction(CloudMessageHelper.ACTION_RAW_PAGE);
        queued.setExpirationTime(-1);
        queued.setDisplayTitle("مسابقه");
        queued.setFullText("متن کامل مسابقه");
        // The message is queued in the local store before MainActivity starts, so the store
        // already holds it when the screen looks.
        CloudMessageHelper.addToNotificationDb(context, queued);
        Host.signIn("سارا");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("map", map)).setup().get();
        Host.endSplashVideo(main);
        // The push page is started first; the queued page only follows once the dialog's yes
        // button is pressed.
        Intent fromPush = Host.nextStarted(main);
        ((CustomGeneralDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnegdYes).performClick();
        Intent fromQueue = Host.nextStarted(main);

        String[][] shown = {{"جشنواره", "متن کامل جشنواره"}, {"مسابقه", "متن کامل مسابقه"}};
        Intent[] intents = {fromPush, fromQueue};
        // Both messages must open RawPageActivity with the same toolbar title and each with its
        // own title and full text.
        for (int i = 0; i < 2; i++) {
            assertEquals(RawPageActivity.class.getName(), intents[i].getComponent().getClassName());
            RawPageActivity page = Robolectric.buildActivity(RawPageActivity.class, intents[i]).setup().get();
            assertEquals("پیام جدید", Host.text(page, R.id.tvgtTitle));
            assertEquals(shown[i][0], Host.text(page, R.id.tvarpTitle));
            assertEquals(shown[i][1], Host.text(page, R.id.tvarpMessage));
        }
    }
}
