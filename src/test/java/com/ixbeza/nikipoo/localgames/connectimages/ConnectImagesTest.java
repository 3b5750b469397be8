/*
 * Plays MainConnectImages by sending touch sequences to its drawView, and finds the correct pairs
 * by matching view tags rather than by index. Drawn lines are counted by rendering drawView into a
 * canvas and counting its path draw calls. Sounds are checked by reading the activity's private
 * SoundPool fields by reflection. The single test draws one wrong line, then all four right ones,
 * then feeds the Congrats result back twice to cover both buttons.
 */
package com.ixbeza.nikipoo.localgames.connectimages;

import static com.ixbeza.nikipoo.localgames.memorygame.MemoryGameTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixbeza.nikipoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Connect the images from its Intent, as the offline pane starts it: lines drawn with the finger
 * on DrawView, Congrats at the end and its two results.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectImagesTest {

    /**
     * Both arrays are in layout order. Index does not pair them; twin() finds each left picture's
     * match by tag.
     */
    private static final int[] LEFT = {R.id.ivLeft1, R.id.ivLeft2, R.id.ivLeft3, R.id.ivLeft4};
    private static final int[] RIGHT = {R.id.ivRight1, R.id.ivRight2, R.id.ivRight3, R.id.ivRight4};

    private static MainConnectImages start(Intent intent) {
        MainConnectImages game = Robolectric.buildActivity(MainConnectImages.class, intent).setup().get();
        // Idling 100 ms lets work posted during setup run before the first touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return game;
    }

    /**
     * Converts a picture's centre into drawView's coordinates: the picture's position in its pane
     * plus the pane's position. This holds only while the panes share drawView's origin.
     */
    private static float[] centre(View picture) {
        View pane = (View) picture.getParent();
        return new float[]{pane.getX() + picture.getX() + picture.getWidth() / 2f, pane.getY() + picture.getY() + picture.getHeight() / 2f};
    }

    private static void line(Activity game, int from, int to) {
        View draw = game.findViewById(R.id.drawView);
        float[] p = centre(game.findViewById(from));
        float[] q = centre(game.findViewById(to));
        // Down at the first centre, one move to the midpoint and up at the second centre, with
        // event times 0, 50 and 100 ms.
        draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        draw.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (p[0] + q[0]) / 2, (p[1] + q[1]) / 2, 0));
        draw.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, q[0], q[1], 0));
    }

    private static int linesShown(Activity game) {
        // A 10×10 bitmap is enough because only the recorded path draw calls are counted, not
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        game.findViewById(R.id.drawView).draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount();
    }

    private static int twin(Activity game, int left) {
        for (int right : RIGHT) {
            // Tags are compared by identity, so twins must hold the same tag object.
            if (game.findViewById(right).getTag() == game.findViewById(left).getTag()) return right;
        }
        throw new AssertionError("no twin");
    }

    private static boolean played(Activity game, String pool, int sound) throws Exception {
        // Looks the SoundPool up by private field name, so renaming that field breaks this helper.
        Field field = MainConnectImages.class.getDeclaredField(pool);
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(game)).wasResourcePlayed(sound);
    }

    /** Joins each left picture to its twin; returns the Intent of the screen that follows. */
    private static Intent joinAll(Activity game) {
        // Congrats is started only after the last correct line, so the next started activity is
        // read once, after the loop.
        for (int left : LEFT) line(game, left, twin(game, left));
        return shadowOf(game).getNextStartedActivity();
    }

    /** Shows Congrats as the game started it and taps one of its buttons; returns its result. */
    private static Intent congrats(Intent intent, String button) {
        // Builds Congrats from the game's own Intent and taps a button by its text through
        // MemoryGameTest.click. Either button must return RESULT_OK.
        Congrats congrats = Robolectric.buildActivity(Congrats.class, intent).setup().get();
        click(congrats, button);
        assertEquals(Activity.RESULT_OK, shadowOf(congrats).getResultCode());
        return shadowOf(congrats).getResultIntent();
    }

    @Test
    public void aWrongLineIsRemovedAndAllRightLinesEndInCongratsWhoseResultsReplayOrLeave() throws Exception {
        MainConnectImages game = start(new Intent(RuntimeEnvironment.getApplication(), MainConnectImages.class));
        // Picks a wrong right-hand picture. If the twin is RIGHT[1], it draws to RIGHT[0]; if the
        // twin is RIGHT[0], it draws to RIGHT[1].
        line(game, LEFT[0], twin(game, LEFT[0]) == RIGHT[0] ? RIGHT[1] : RIGHT[0]);
        // The wrong line is not kept, so no path is drawn.
        assertEquals(0, linesShown(game));
        assertTrue(played(game, "soundFailure", R.raw.fail));

        Intent done = joinAll(game);
        // Exactly four paths: the earlier wrong line left nothing behind.
        assertEquals(4, linesShown(game));
        assertTrue(played(game, "soundSuccess", R.raw.success));
        assertEquals(Congrats.class.getName(), done.getComponent().getClassName());

        // The first button's result makes the game finish and start a fresh MainConnectImages,
        // which is then played from that Intent.
        shadowOf(game).receiveResult(done, Activity.RESULT_OK, congrats(done, "دوباره"));
        assertTrue(game.isFinishing());
        MainConnectImages again = start(shadowOf(game).getNextStartedActivity());
        done = joinAll(again);
        // The second button's result finishes the game without starting anything.
        shadowOf(again).receiveResult(done, Activity.RESULT_OK, congrats(done, "خانه"));
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
