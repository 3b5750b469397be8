/*
 * Drives the app from a launcher start through every screen it opens by itself, saving a PNG of
 * each. After MainActivity is created and its splash video is ended, the loop waits up to three
 * seconds for the current activity to start another one. It then builds the started activity from
 * the intent's component class and makes it the current one. The loop stops at the first screen
 * that starts nothing in time. Files are numbered by step, so their order on disk follows the
 * order of visits.
 */
package com.ixbeza.nikipoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixbeza.nikipoo.stubs.ApiServer;
import com.ixbeza.nikipoo.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the host's part and no more. It starts the server stand-in, creates
 * the launcher activity as a phone does on a fresh install, ends the splash video as the player
 * would, follows each screen the app starts, and saves what each screen shows under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fa-w360dp-h640dp-xxhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        ApiServer server = Host.start();
        Activity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // A condition that is already true idles the main looper once, so posted work lands before
        // the first picture.
        Host.waitFor(() -> true);
        int step = 1;
        save(activity, step++);
        Host.endSplashVideo(activity);
        while (true) {
            // An effectively final copy, for use inside the lambda.
            Activity current = activity;
            long end = System.currentTimeMillis() + 3000;
            // The deadline is part of the condition, so waitFor returns rather than failing at its
            // own ten seconds; a null intent then ends the loop.
            Host.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) break;
            System.out.println("started: " + next);
            // asSubclass throws if the started component isn't an Activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            Host.waitFor(() -> true);
            save(activity, step++);
        }
        server.stop();
    }

    private static void save(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already have been
        // laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + step + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens on the first save; later calls find it already there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
