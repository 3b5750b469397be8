/*
 * Walks a fresh install under Robolectric through MainActivity, the profile wizard, the avatar
 * picker and the phone login, and starts each screen from the Intent the previous one started.
 * launch builds and sets up each activity and keeps its controller in live, so tearDown can take
 * down whatever is still running before the server stops. next waits for a started Intent and
 * destroys its sender if that sender is finishing, much as a device would. wizard is shared by the
 * first two tests, and numberSent takes a newly registered user to the code step. The screen's
 * private code field is read by reflection, so the test can type the code the server sent.
 */
package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.BasicUser;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.dialogs.TermsDialog;
import com.ixbeza.nikipoo.ui.fragments.FragmentContent;
import com.ixbeza.nikipoo.ui.fragments.FragmentPromotions;
import com.ixbeza.nikipoo.utils.Persian;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The first run: the profile wizard with the avatar picker, and the phone number login, each
 * screen started from the Intent the app made.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Controllers of activities still alive; next removes any controller it destroys, so tearDown
     * never destroys one twice.
     */
    private final List<ActivityController<?>> live = new ArrayList<>();
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    @After
    public void tearDown() {
        // Runs pause, stop and destroy so that screens let go of what they hold before the server
        // stops.
        for (ActivityController<?> controller : live) controller.pause().stop().destroy();
        server.stop();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        live.add(controller);
        Host.waitFor(() -> true);
        return controller.get();
    }

    /** The Intent the activity started; the activity is destroyed if it finished, as a phone does. */
    private Intent next(Activity activity) {
        // peek leaves the Intent queued, so the wait doesn't use it up; getNextStartedActivity
        // then takes it off the queue.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The loop walks a copy, so removing from live inside it can't throw
        // ConcurrentModificationException.
        for (ActivityController<?> controller : new ArrayList<>(live)) {
            if (controller.get() == activity && activity.isFinishing()) {
                controller.pause().stop().destroy();
                live.remove(controller);
            }
        }
        return intent;
    }

    private static String snackbar(Activity activity) {
        // The snackbar's text view only exists once the snackbar is shown, so the helper waits for
        // it before reading.
        Host.waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        return Host.text(activity, com.google.android.material.R.id.snackbar_text);
    }

    /** The code the server sent by SMS, which the screen also keeps. */
    private static String sms(PhoneNumberActivity activity) throws Exception {
        // getDeclaredField looks only at fields declared on PhoneNumberActivity itself, and
        // setAccessible lifts the private check.
        Field code = PhoneNumberActivity.class.getDeclaredField("code");
        code.setAccessible(true);
        return (String) code.get(activity);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** From a fresh install through both wizard steps; the Intent the wizard then starts. */
    private Intent wizard(String[] avatarUrl) {
        // setUp signs nobody in, so the ACTION_MAIN launch leads into the wizard once the splash
        // video ends.
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Host.endSplashVideo(main);
        ProfileWizardActivity wizard = launch(ProfileWizardActivity.class, next(main));
        ViewPager pager = wizard.findViewById(R.id.vpapw);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(wizard.findViewById(R.id.llapwTabAvatar).isSelected());

        wizard.findViewById(R.id.tvfpwaChooseAvatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(wizard).getNextStartedActivityForResult();
        // The avatar pick is also recorded as an ordinary start; taking it off the queue here
        // means next(wizard) later returns the wizard's own next Intent, not this pick.
        shadowOf(wizard).getNextStartedActivity();
        assertEquals(ProfileWizardActivity.REQUEST_CODE_AVATAR, pick.requestCode);
        AvatarsActivity avatars = launch(AvatarsActivity.class, pick.intent);
        RecyclerView list = avatars.findViewById(R.id.rcvaa);
        // Rows are bound only after the avatars arrive, so the wait needs both the adapter and a
        // bound row 1.
        Host.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(4, list.getAdapter().getItemCount());
        // Row 1 is the second of the four avatars, and its result carries avatar_id 2.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(avatars.isFinishing());
        Intent picked = shadowOf(avatars).getResultIntent();
        assertEquals(2, picked.getIntExtra("avatar_id", -1));
        avatarUrl[0] = picked.getStringExtra("avatar_url");
        // Handing the result back by hand stands in for the picker returning; it passes the same
        // intent the request was made with.
        shadowOf(wizard).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        ImageView avatar = wizard.findViewById(R.id.ivfpwaAvatar);
        // Picasso hands its results to the screen after a short delay: the clock moves on.
        Host.waitMovingTheClock(() -> avatar.getDrawable() != null);

        wizard.findViewById(R.id.tvfpwaNext).performClick();
        // A wait rather than an assert, because the pager may move to the name page only after the
        // avatar step completes.
        Host.waitFor(() -> pager.getCurrentItem() == 1);
        assertTrue(wizard.findViewById(R.id.llapwTabName).isSelected());

        wizard.findViewById(R.id.tvfpwiNext).performClick();
        // Pressing Next with no name typed stops on a snackbar that asks for one.
        assertEquals(wizard.getString(R.string.entername), snackbar(wizard));
        type(wizard, R.id.edfpwiName, "سارا");
        // Choosing girl here is what makes the gender read back from the server 2.
        wizard.findViewById(R.id.ivfpwiGirl).performClick();
        wizard.findViewById(R.id.tvfpwiBirthday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals("۱۳۹۰/۱/۱", Host.text(wizard, R.id.tvfpwiBirthday));
        wizard.findViewById(R.id.tvfpwiNext).performClick();
        return next(wizard);
    }

    @Test
    public void theWizardSavesTheAvatarThenTheInfoAndOpensThePhoneNumberScreen() {
        String[] avatarUrl = new String[1];
        Intent phone = wizard(avatarUrl);
        assertEquals(PhoneNumberActivity.class.getName(), phone.getComponent().getClassName());
        // The sender extra tells the login screen which screen opened it; numberSent passes
        // "MainActivity" instead.
        assertEquals("ProfileWizardActivity", phone.getStringExtra("sender"));

        // The user is read back from the server, not from the local copy, which proves the
        // wizard's saves reached it.
        User saved = (User) Host.call(api -> api.getUserSubscribedUserInfo(0, SharedPref.getAccessToken(context), 30201)).getResponse();
        assertEquals("سارا", saved.getName());
        assertEquals(2, saved.getGender());
        // The birthday is stored in seconds and must fall inside an 800,000-second window, which
        // is a little over nine days.
        assertTrue(saved.getBirthDay() > 1300000000L && saved.getBirthDay() < 1300800000L);
        assertEquals(avatarUrl[0], saved.getPic());
    }

    @Test
    public void aFreshInstallGoesThroughTheWizardAndThePhoneLoginToTheContentList() throws Exception {
        PhoneNumberActivity login = launch(PhoneNumberActivity.class, wizard(new String[1]));
        // The login screen must already show a dialog when it opens.
        assertNotNull(ShadowDialog.getLatestDialog());

        // A number this short fails the check, and the general dialog shows the wrong-number text.
        type(login, R.id.edasNumber, "0912123");
        login.findViewById(R.id.tvasGetNumber).performClick();
        assertEquals(login.getString(R.string.wrongnumberenteracorrectnumber),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvGeneral)).getText().toString());

        type(login, R.id.edasNumber, "+989121234567");
        login.findViewById(R.id.tvasGetNumber).performClick();
        Host.waitFor(() -> login.findViewById(R.id.llasCode).getVisibility() == View.VISIBLE);
        // Once the code is sent, the code step appears and the countdown text reads 119 in Persian
        // digits.
        assertEquals(Persian.persianalize(119), Host.text(login, R.id.tvTimerMessage));
        // The code is taken from the screen's own field, so no SMS is needed.
        type(login, R.id.edasCode, sms(login));
        login.findViewById(R.id.tvasGetCode).performClick();
        Host.waitFor(() -> login.findViewById(R.id.llapnCongrats).getVisibility() == View.VISIBLE);
        // A correct code hides the loading pane, clears the first-launch flag, sets a reward of 20
        // to show and stores the number on the saved user.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.llLoading).getVisibility());
        assertFalse(SharedPref.isFirstLaunch(context));
        assertEquals(20, SharedPref.getNikipoolRewardToBeShown(context));
        assertEquals(Host.PHONE, User.getUser(context).getPhoneNo());

        login.findViewById(R.id.tvapnStartApp).performClick();
        // Start finishes the login screen; next then destroys it before MainActivity is launched
        // again.
        assertTrue(login.isFinishing());
        MainActivity main = launch(MainActivity.class, next(login));
        Host.endSplashVideo(main);
        // The promotions fragment comes first; its button moves on to the content list, which must
        // fill with 30 items.
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(FragmentPromotions.class.getSimpleName()) != null);
        main.findViewById(R.id.ivGoToApp).performClick();
        Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(FragmentContent.class.getSimpleName()) != null);
        RecyclerView content = main.findViewById(R.id.rvfi);
        Host.waitFor(() -> content.getAdapter() != null && content.getAdapter().getItemCount() == 30);
    }

    /** The login screen as MainActivity opens it for a named user on the first launch, the number sent. */
    private PhoneNumberActivity numberSent() {
        // Registers a new anonymous user whose token the login screen will send with its calls;
        // unlike the wizard path, no profile is filled in.
        String token = ((BasicUser) Host.call(api -> api.registerAnonymous(0, "host", "ca")).getResponse()).getToken();
        SharedPref.setAccessToken(context, token);
        PhoneNumberActivity login = launch(PhoneNumberActivity.class,
                new Intent(context, PhoneNumberActivity.class).putExtra("sender", "MainActivity"));
        type(login, R.id.edasNumber, Host.PHONE);
        login.findViewById(R.id.tvasGetNumber).performClick();
        Host.waitFor(() -> login.findViewById(R.id.llasCode).getVisibility() == View.VISIBLE);
        return login;
    }

    @Test
    public void aWrongCodeShowsItsErrorAndTheNumberCanBeChangedOnceInTwoMinutes() {
        PhoneNumberActivity login = numberSent();
        type(login, R.id.edasCode, "0000");
        login.findViewById(R.id.tvasGetCode).performClick();
        Host.waitFor(() -> Host.text(login, R.id.tvasCodeMessage).length() > 0);
        // The wrong code gets its message under the field, while the loading and congratulation
        // panes both stay hidden.
        assertEquals("کد تایید اشتباه است", Host.text(login, R.id.tvasCodeMessage));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.llLoading).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.llapnCongrats).getVisibility());
        // A failed code leaves the first-launch flag set.
        assertTrue(SharedPref.isFirstLaunch(context));

        // The first change of number goes back to the number step; after the number is sent again
        // inside the same two minutes, a second change is refused.
        login.findViewById(R.id.tvalChangeNumber).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.llasNumber).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.llasCode).getVisibility());
        login.findViewById(R.id.tvasGetNumber).performClick();
        Host.waitFor(() -> login.findViewById(R.id.llasCode).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.tvalChangeNumber).performClick();
        assertEquals(View.INVISIBLE, login.findViewById(R.id.llasNumber).getVisibility());
        // The refusal keeps the number step hidden and shows a toast that starts with the
        // toChangePhoneNumber text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.toChangePhoneNumber)));
    }

    @Test
    public void aResendOnceTheCountdownEndsSendsANewCodeAndEndsItsLoading() throws Exception {
        PhoneNumberActivity login = numberSent();
        String first = sms(login);
        View loading = login.findViewById(R.id.llLoading);
        // Tapping the timer while it counts down starts nothing, so no loading pane shows.
        login.findViewById(R.id.tvTimerMessage).performClick();
        assertEquals(View.INVISIBLE, loading.getVisibility());

        // Idling the main looper for 120 seconds runs the countdown out and turns the timer into
        // the send-again text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(login.getString(R.string.sendCodeAgain), Host.text(login, R.id.tvTimerMessage));
        login.findViewById(R.id.tvTimerMessage).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        // The resend shows the loading pane until the answer arrives; then the countdown restarts
        // at 119 and a new code is kept.
        Host.waitFor(() -> loading.getVisibility() == View.INVISIBLE);
        assertEquals(Persian.persianalize(119), Host.text(login, R.id.tvTimerMessage));
        assertEquals(View.VISIBLE, login.findViewById(R.id.llasCode).getVisibility());
        // The stored code must differ from the first one, which shows the server was asked again.
        assertFalse(first.equals(sms(login)));
    }

    @Test
    public void theTermsAndTheSupportLinkOpenWhatTheyName() {
        // Opened directly with MainActivity as sender and nobody signed in, since only the static
        // links are tested.
        PhoneNumberActivity login = launch(PhoneNumberActivity.class,
                new Intent(context, PhoneNumberActivity.class).putExtra("sender", "MainActivity"));
        login.findViewById(R.id.tvapnTerms).performClick();
        TermsDialog terms = (TermsDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.terms), ((TextView) terms.findViewById(R.id.tvegdText)).getText().toString());
        terms.findViewById(R.id.btnegdYes).performClick();
        // The yes button closes the terms dialog.
        assertFalse(terms.isShowing());

        login.findViewById(R.id.tvapnGoToSupport).performClick();
        // next waits for the VIEW Intent from the support link and checks its data string.
        assertEquals("https://chat.example/support", next(login).getDataString());
    }
}
