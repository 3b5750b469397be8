/*
 * Exercises the profile edit screen against the local server: saving edited fields, choosing an
 * avatar on the avatar screen, rebinding avatars that have no picture, and logging out. setUp
 * signs a user in and saves a name and 70 nikipool locally, so the screen has known values to
 * show. Saved values are checked by asking the server again through serverUser. Spinner and dialog
 * changes are followed by idling the main looper so that their posted callbacks run before the
 * next step.
 */
package com.ixbeza.nikipoo.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.gson.Gson;
import com.ixbeza.nikipoo.Const;
import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.SharedPref;
import com.ixbeza.nikipoo.model.Avatar;
import com.ixbeza.nikipoo.model.Content;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.room.content.ContentDb;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.adapters.AvatarsAdapter;
import com.ixbeza.nikipoo.ui.dialogs.CustomGeneralDialog;
import com.ixbeza.nikipoo.utils.Persian;
import com.ixbeza.nikipoo.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Profile edit (push action 2, the home screen) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.start();
        // The signed-in user is changed and saved locally before launch, so the screen starts from
        // these values.
        User user = Host.signIn("سارا");
        user.setName("سارا");
        user.setNikipool(70);
        User.saveUser(context, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ProfileEditActivity launch() {
        // setup() brings the activity to resumed, so its fields are already filled when a test
        // reads them.
        return Robolectric.buildActivity(ProfileEditActivity.class, new Intent()).setup().get();
    }

    private static void select(Spinner spinner, int position) {
        // Selection listeners run through the main looper, so it is idled to let a city spinner
        // follow the chosen province before the next step.
        spinner.setSelection(position);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private User serverUser() {
        // Asks the server for the user's current record; the cast assumes the response body is a
        // User.
        return (User) Host.call(api -> api.getUserSubscribedUserInfo(0, SharedPref.getAccessToken(context), 30201)).getResponse();
    }

    private static void save(ProfileEditActivity activity) {
        activity.findViewById(R.id.tvapSave).performClick();
        // Saving shows a loading view, and the wait ends once that view is no longer VISIBLE,
        // meaning the server has answered.
        Host.waitFor(() -> activity.findViewById(R.id.llLoading).getVisibility() != View.VISIBLE);
    }

    @Test
    public void anEditedProfileIsSavedAndReadBackFromTheServer() {
        ProfileEditActivity activity = launch();
        assertEquals(Persian.persianalize(Host.PHONE), ((TextView) activity.findViewById(R.id.tvapPhoneNo)).getText().toString());
        assertEquals("سارا", ((EditText) activity.findViewById(R.id.edapName)).getText().toString());
        assertEquals("۷۰", ((TextView) activity.findViewById(R.id.tvapNikipool)).getText().toString());

        ((EditText) activity.findViewById(R.id.edapName)).setText("مریم");
        ((EditText) activity.findViewById(R.id.edapLastName)).setText("احمدی");
        // The girl radio button is what the server later reports as gender 2.
        activity.findViewById(R.id.rbapGirl).performClick();
        TextView birthday = activity.findViewById(R.id.tvapBirthday);
        birthday.performClick();
        // The test sets the first NumberPicker in the dialog's view tree to 1392 and expects the
        // label to start with that year in Persian digits once the dialog is confirmed.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        firstPicker(picker.getWindow().getDecorView()).setValue(1392);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(birthday.getText().toString().startsWith("۱۳۹۲"));
        // Position 2 in both spinners; afterwards both the server and the local copy hold city id
        // 4.
        select(activity.findViewById(R.id.spapProvinces), 2);
        select(activity.findViewById(R.id.spapCities), 2);
        save(activity);
        TextView snack = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.infoUpdated), snack.getText().toString());

        User saved = serverUser();
        assertEquals("مریم", saved.getName());
        assertEquals("احمدی", saved.getLastName());
        assertEquals(2, saved.getGender());
        assertEquals(4, saved.getCityId());
        // The birthday is stored in seconds, so multiplying by 1000 gives milliseconds for the
        // Jalali conversion, whose Persian-digit form must equal the label.
        assertEquals(birthday.getText().toString(), Persian.persianalize(Utils.unixToJalali(saved.getBirthDay() * 1000)));
        assertEquals(4, User.getUser(context).getCityId());
    }

    /**
     * Depth-first search: returns the view itself when it is a NumberPicker, null for a leaf of
     * another type, and otherwise the first match among the children in order.
     */
    private static NumberPicker firstPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = firstPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void anAvatarPickedFromTheProfileIsShownAndSaved() {
        ProfileEditActivity activity = launch();
        activity.findViewById(R.id.ivapAvatar).performClick();
        // The avatar image starts AvatarsActivity for a result; the same intent is used to build
        // the avatar screen and to deliver its result back.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AvatarsActivity.class.getName(), pick.intent.getComponent().getClassName());

        AvatarsActivity avatars = Robolectric.buildActivity(AvatarsActivity.class, pick.intent).setup().get();
        RecyclerView grid = avatars.findViewById(R.id.rcvaa);
        Host.waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Picking position 1 sets RESULT_OK, and after saving, the server holds the URL of
        // avatar2.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(avatars).getResultCode());

        shadowOf(activity).receiveResult(pick.intent, shadowOf(avatars).getResultCode(), shadowOf(avatars).getResultIntent());
        ImageView picture = activity.findViewById(R.id.ivapProfilePic);
        // Picasso batches its answers 200 ms apart, by the main looper's clock.
        Host.waitMovingTheClock(() -> picture.getDrawable() != null);
        save(activity);
        assertEquals(server.url() + "files/avatar2.png", serverUser().getPic());
    }

    @Test
    public void anAvatarWithoutAPictureShowsNoneOfTheAvatarBeforeIt() {
        // The adapter is tested on its own in a bare activity with a click callback that does
        // nothing.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<Avatar> avatars = new ArrayList<>();
        avatars.add(new Gson().fromJson("{\"id\": 1, \"name\": \"خرگوش\", \"url\": \"" + server.url() + "files/avatar1.png\"}", Avatar.class));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new LinearLayoutManager(activity));
        grid.setAdapter(new AvatarsAdapter(activity, pos -> { }, avatars, 200, 10));
        activity.setContentView(grid);
        // First the cell binds an avatar that has a URL, and the test waits until its image is
        // loaded.
        Host.waitMovingTheClock(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0).findViewById(R.id.iviaAvatar)).getDrawable() != null);

        // The cell is bound again, as a scrolled grid reuses it, to an avatar the server sent without a picture.
        avatars.set(0, new Gson().fromJson("{\"id\": 5, \"name\": \"جوجه\"}", Avatar.class));
        grid.getAdapter().notifyDataSetChanged();
        Host.waitMovingTheClock(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // Rebinding the cell to an avatar without a URL must leave the image empty rather than
        // keep the previous avatar's picture.
        assertNull(((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iviaAvatar)).getDrawable());
    }

    @Test
    public void exitAccountLogsOutAndReturnsToTheStart() {
        // A purchased-content row is seeded so the test can see logging out clear it.
        ContentDb db = Room.databaseBuilder(context, ContentDb.class, Const.PURCHASED_CONTENTS_DATABASE_NAME).allowMainThreadQueries().build();
        Content bought = new Content();
        bought.setContentId(103);
        db.contentDao().insert(bought);
        ProfileEditActivity activity = launch();
        activity.findViewById(R.id.tvapExitAccount).performClick();
        CustomGeneralDialog dialog = (CustomGeneralDialog) ShadowDialog.getLatestDialog();
        // Confirming the exit dialog starts MainActivity and finishes this screen.
        dialog.findViewById(R.id.btnegdYes).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // After logout the stored user has an empty id, first launch is set again and the
        // purchased-contents table is empty.
        assertEquals("", User.getUser(context).getId());
        assertTrue(SharedPref.isFirstLaunch(context));
        assertTrue(db.contentDao().getAll().isEmpty());
    }
}
