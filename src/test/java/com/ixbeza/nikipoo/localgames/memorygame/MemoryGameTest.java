/*
 * Plays the memory game as a player would. Difficulty is chosen on Home through an AlertDialog,
 * and Game is played by tapping the ImageView tiles of its TableLayout. A tile's face is read from
 * the drawable resource id Robolectric records; back_image means face down. After each tap the
 * looper idles 400 ms before the face is read, and the pair check is awaited with checked(). The
 * end of a game shows up as a Congrats Intent, whose result is fed back to Game before the score
 * lists are read. click() is public and is reused by ConnectImagesTest.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixbeza.nikipoo.Host;
import com.ixbeza.nikipoo.R;
import com.ixbeza.nikipoo.localgames.connectimages.Congrats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The memory game from its Home, as the offline pane starts it: difficulty, a game played to the
 * end, its score listed, the next level unlocked.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {

    /** Taps the view that shows the text, as a player does. */
    public static void click(Activity screen, String text) {
        // findViewsWithText collects views whose text contains the string. The first match is
        // tapped, and with no match get(0) throws. Idling the main looper afterwards runs what the
        // tap posted.
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int face(ImageView tile) {
        return shadowOf(tile.getDrawable()).getCreatedFromResId();
    }

    /** Taps a tile and lets the flip show its face. */
    private static int flip(ImageView tile) {
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return face(tile);
    }

    /** Waits for Game's check of the pair: hidden on a match, face down otherwise. */
    private static void checked(ImageView tile) {
        // The check is over when the tile is hidden (a match) or shows back_image again (no
        // match).
        Host.waitFor(() -> tile.getVisibility() == View.INVISIBLE || face(tile) == R.drawable.back_image);
    }

    /**
     * Tiles are collected row by row, in table order.
     */
    private static List<ImageView> tiles(Game game) {
        TableLayout table = game.findViewById(R.id.layout_game);
        List<ImageView> tiles = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) tiles.add((ImageView) row.getChildAt(c));
        }
        return tiles;
    }

    private static void assertFirstRow(Activity screen, String name, String score) {
        ListView list = screen.findViewById(R.id.lvScores);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.txt_topUsername)).getText().toString());
        assertEquals(score, ((TextView) row.findViewById(R.id.txt_topUserScore)).getText().toString());
    }

    @Test
    public void anEasyGamePlayedToTheEndIsScoredListedAndUnlocksTheNextLevel() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ImageView difficulty = home.findViewById(R.id.ivDifficulty);
        difficulty.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the difficulty dialog selects easy, as the mem_easy icon confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(R.drawable.mem_easy, shadowOf(difficulty.getDrawable()).getCreatedFromResId());

        click(home, "شروع بازی");
        Game game = Robolectric.buildActivity(Game.class, shadowOf(home).getNextStartedActivity()).setup().get();
        List<ImageView> tiles = tiles(game);
        // Easy deals 8 tiles, that is 4 pairs.
        assertEquals(8, tiles.size());
        // A player with a good memory: a tile's twin, once seen, is taken next.
        Map<ImageView, Integer> seen = new HashMap<>();
        // Hidden tiles are already matched and are skipped. After flipping a, b is a visible tile
        // already seen with the same face, or else the first visible tile not yet seen.
        for (ImageView a : tiles) {
            if (a.getVisibility() != View.VISIBLE) continue;
            int f = flip(a);
            seen.remove(a); // a is not its own twin
            ImageView b = null;
            for (Map.Entry<ImageView, Integer> e : seen.entrySet()) {
                // getValue() is unboxed against the int f, so faces are compared by value.
                if (e.getValue() == f && e.getKey().getVisibility() == View.VISIBLE) b = e.getKey();
            }
            if (b == null) {
                for (ImageView t : tiles) if (b == null && t != a && !seen.containsKey(t) && t.getVisibility() == View.VISIBLE) b = t;
            }
            seen.put(a, f);
            // b's face is recorded even on a miss, so a later tile can find b as its twin.
            seen.put(b, flip(b));
            checked(a);
        }

        Intent congrats = shadowOf(game).getNextStartedActivity();
        assertEquals(Congrats.class.getName(), congrats.getComponent().getClassName());
        // The score passed to Congrats must match the score shown on Game.
        String score = congrats.getStringExtra("score");
        assertEquals(score, ((TextView) game.findViewById(R.id.score)).getText().toString());
        // CommonUtils stores the easy unlock level, read back here as 4.
        assertEquals(4, (int) new CommonUtils(game).getUserSessionDetails().getEasyUnlockLevel());

        Congrats done = Robolectric.buildActivity(Congrats.class, congrats).setup().get();
        click(done, "خانه");
        // Returning the result from Congrats's button makes Game finish.
        shadowOf(game).receiveResult(congrats, Activity.RESULT_OK, shadowOf(done).getResultIntent());
        assertTrue(game.isFinishing());

        click(home, "امتیاز من");
        // MyScore's first row must show the easy label with this game's score. TopScores' first
        // row must show the player name with the same score.
        assertFirstRow(Robolectric.buildActivity(MyScore.class, shadowOf(home).getNextStartedActivity()).setup().get(), "easy 3", score);
        click(home, "بهترین امتیازها");
        assertFirstRow(Robolectric.buildActivity(TopScores.class, shadowOf(home).getNextStartedActivity()).setup().get(), "بازیکن", score);
        click(home, "راهنما");
        Help help = Robolectric.buildActivity(Help.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(help, "بازگشت");
        assertTrue(help.isFinishing());
        click(home, "بازگشت");
        assertTrue(home.isFinishing());
    }

    @Test
    public void aWrongPairIsTurnedBackWithTheFailSound() throws Exception {
        // startLevel 3 deals 12 tiles.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Game.class).putExtra("startLevel", 3);
        Game game = Robolectric.buildActivity(Game.class, intent).setup().get();
        List<ImageView> tiles = tiles(game);
        assertEquals(12, tiles.size());
        int tries = 0;
        ImageView a, b;
        // Flips adjacent tiles (0–1, 2–3, …) until a pair stays visible. tries counts the pairs
        // flipped; for example, a match then a miss gives 2, which the tries view must show.
        do {
            a = tiles.get(2 * tries);
            b = tiles.get(2 * tries + 1);
            tries++;
            flip(a);
            flip(b);
            checked(a);
        } while (a.getVisibility() == View.INVISIBLE);
        assertNotEquals(View.INVISIBLE, b.getVisibility());
        assertEquals(R.drawable.back_image, face(a));
        assertEquals(R.drawable.back_image, face(b));
        assertEquals("" + tries, ((TextView) game.findViewById(R.id.tries)).getText().toString());
        // Reads Game's private failSoundPool by name to confirm the fail sound played.
        Field fail = Game.class.getDeclaredField("failSoundPool");
        fail.setAccessible(true);
        assertTrue(shadowOf((SoundPool) fail.get(game)).wasResourcePlayed(R.raw.fail));
    }
}
