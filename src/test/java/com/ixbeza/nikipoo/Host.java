package com.ixbeza.nikipoo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;
import com.ixbeza.nikipoo.stubs.ApiServer;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Does the phone's part for the tests: starts the API server stand-in, creates the content
 * providers the manifest names (Robolectric doesn't), and runs the main looper until something
 * has happened.
 */
public final class Host {

    private Host() {
    }

    public static ApiServer start() {
        ApiServer server = ApiServer.start();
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
}
