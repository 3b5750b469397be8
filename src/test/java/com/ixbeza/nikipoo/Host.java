package com.ixbeza.nikipoo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.ixbeza.nikipoo.api.APIMethods;
import com.ixbeza.nikipoo.model.BasicUser;
import com.ixbeza.nikipoo.model.CodeValidationResponse;
import com.ixbeza.nikipoo.model.NikiPooResponse;
import com.ixbeza.nikipoo.model.PhoneNumberResponse;
import com.ixbeza.nikipoo.model.User;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.custom.Splash;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Does the phone's part for the tests: starts the API server stand-in and the process (the
 * content providers the manifest names, which Robolectric doesn't create, and a new splash), and
 * runs the main looper until something has happened.
 */
public final class Host {

    private Host() {
    }

    public static ApiServer start() {
        ApiServer server = ApiServer.start();
        // A new process starts with a new splash.
        Splash.getInstance().setState(Splash.STATE_REGISTER_ANONYMOUS);
        Splash.getInstance().setShouldFinish(false);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.ixbeza.nikipoo.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("timed out");
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * As waitFor, moving the main looper's clock on 100 ms a turn, for what comes after a delay
     * (Picasso hands its pictures over 200 ms apart, a dialog closes after its animation).
     */
    public static void waitMovingTheClock(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * Ends MainActivity's splash video, as the player would.
     */
    public static void endSplashVideo(Activity activity) {
        shadowOf((VideoView) activity.findViewById(R.id.vvls)).getOnCompletionListener().onCompletion(null);
    }

    /**
     * The text of the activity's TextView with that id.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The next Intent the activity starts, once it has started one.
     */
    public static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * One folder for the phone's storage, its public Downloads within it as on a phone, for the
     * tests that share files through the FileProvider: it keeps the roots it first found.
     */
    public static File oneStorage() {
        File storage = new File("target/external-storage").getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        return storage;
    }

    public static final String PHONE = "09121234567";

    /**
     * Makes a user on the server as the first run does (registered, named, phone confirmed) and
     * stores it as the phone number screen leaves it.
     */
    public static User signIn(String name) {
        String token = ((BasicUser) call(api -> api.registerAnonymous(0, "host", "ca")).getResponse()).getToken();
        JsonObject profile = new JsonObject();
        profile.addProperty("firstName", name);
        call(api -> api.updateUserInfo(0, token, profile));
        PhoneNumberResponse login = (PhoneNumberResponse) call(api -> api.validateNumber(0, PHONE, token)).getResponse();
        CodeValidationResponse confirmed = (CodeValidationResponse) call(api -> api.validateCode(0,
                login.getConfirmationCode(), login.getToken(), "device", "android", "model", "35", "30201")).getResponse();
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId(confirmed.getUserId());
        user.setPhoneNo(PHONE);
        User.saveUser(context, user);
        SharedPref.setAccessToken(context, confirmed.getToken());
        SharedPref.setFirstLaunch(context, false);
        return user;
    }

    /**
     * One call of APIMethods, waited for; its answer.
     */
    public static NikiPooResponse call(Consumer<APIMethods> request) {
        NikiPooResponse[] answer = new NikiPooResponse[1];
        request.accept(new APIMethods((task, status, objects) -> answer[0] = (NikiPooResponse) objects[0]));
        waitFor(() -> answer[0] != null);
        return answer[0];
    }
}
