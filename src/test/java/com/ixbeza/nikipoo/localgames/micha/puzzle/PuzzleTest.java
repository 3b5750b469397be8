/*
 * Solves Core's puzzle by tapping two cells at a time, which swaps their pieces. Each cell's piece
 * is identified from the source rectangle Robolectric records for its bitmap. The solve is a
 * selection sort: for each cell in turn, it finds the cell holding that cell's piece and swaps the
 * two. Once the picture is whole, the activity must finish with RESULT_OK and a toast.
 */
package com.ixbeza.nikipoo.localgames.micha.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowToast;

/**
 * The puzzle from its Intent, as the offline pane starts it, solved by swapping tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    /** Which piece of the picture a cell shows, counted row by row. */
    private static int piece(ViewGroup grid, int cell) {
        ShadowBitmap shown = shadowOf(((BitmapDrawable) ((ImageView) grid.getChildAt(cell)).getDrawable()).getBitmap());
        // Row index times SIZE plus column index. For example, with SIZE 3, a bitmap cut at y = 2h
        // and x = w is piece 2·3+1 = 7.
        return shown.getCreatedFromY() / shown.getCreatedFromHeight() * Core.SIZE + shown.getCreatedFromX() / shown.getCreatedFromWidth();
    }

    @Test
    public void thePictureMadeWholeBySwapsIsToldAndEndsTheGame() {
        Core core = Robolectric.buildActivity(Core.class, new Intent(RuntimeEnvironment.getApplication(), Core.class)).setup().get();
        // The grid is the first child of the activity's content view.
        ViewGroup grid = (ViewGroup) ((ViewGroup) core.findViewById(android.R.id.content)).getChildAt(0);
        int cells = Core.SIZE * Core.SIZE;
        assertEquals(cells, grid.getChildCount());
        int placed = 0;
        for (int i = 0; i < cells; i++) if (piece(grid, i) == i) placed++;
        // The starting layout must be shuffled, with at least one piece out of place.
        assertTrue(placed < cells);

        for (int i = 0; i < cells; i++) {
            // Cells before i already hold their own pieces, so piece i is searched for only after
            // i. The loop stops once cell i holds piece i.
            for (int j = i + 1; j < cells && piece(grid, i) != i; j++) {
                if (piece(grid, j) != i) continue;
                // The game must not end before the final swap.
                assertFalse(core.isFinishing());
                grid.getChildAt(i).performClick();
                grid.getChildAt(j).performClick();
            }
        }
        assertTrue(core.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(core).getResultCode());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
