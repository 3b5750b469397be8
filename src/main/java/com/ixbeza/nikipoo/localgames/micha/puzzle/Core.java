/*
 * Picks one picture at random from the pictures Utils finds under "memory_", cuts it into SIZE by
 * SIZE tiles and shuffles them into a SIZE-column grid. Cell i shows pieces[order[i]], so a swap
 * of two order entries moves two tiles. The game is solved when order[i] == i for every i, and it
 * then returns RESULT_OK. The first tap only marks a cell, and the second tap swaps.
 */
package com.ixbeza.nikipoo.localgames.micha.puzzle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixbeza.nikipoo.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The puzzle: one of the memory_ pictures cut into SIZE x SIZE tiles and shuffled. Tapping two
 * tiles swaps them; once the picture is whole the game says so and ends.
 */
public class Core extends Activity implements View.OnClickListener {

    /**
     * Must be at least 2: a single tile is always in place, and the shuffle loop in onCreate would
     * never end.
     */
    static final int SIZE = 2;

    private final List<ImageView> cells = new ArrayList<>();
    private final List<Integer> order = new ArrayList<>();
    private final List<Bitmap> pieces = new ArrayList<>();
    private ImageView selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Drawable> pictures = Utils.getAllPicsFromRes(this, "memory_");
        // At least one picture must be found, as nextInt(0) throws.
        cut(pictures.get(new Random().nextInt(pictures.size())));
        for (int i = 0; i < pieces.size(); i++) order.add(i);
        // With SIZE 2 there are 4! = 24 orders, and the loop draws again only on the single solved
        // one.
        do Collections.shuffle(order); while (isSolved());

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(SIZE);
        grid.setBackgroundColor(Color.parseColor("#FFF8E1"));
        int side = Utils.dpToPixInt(this, 140);
        for (int i = 0; i < pieces.size(); i++) {
            ImageView cell = new ImageView(this);
            // The cell's side is 140 dp, converted by Utils.
            cell.setLayoutParams(new GridLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(side, side)));
            // The padding leaves a 2-pixel band where the selection colour shows around the image.
            cell.setPadding(2, 2, 2, 2);
            cell.setOnClickListener(this);
            cells.add(cell);
            grid.addView(cell);
        }
        show();
        setContentView(grid);
    }

    private void cut(Drawable picture) {
        // With SIZE 2, the picture is drawn into 240×240 pixels and cut into tiles of 120×120.
        int side = 120 * SIZE;
        Bitmap whole = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        picture.setBounds(0, 0, side, side);
        picture.draw(new Canvas(whole));
        int piece = side / SIZE;
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                // The tiles are stored in reading order, at index row * SIZE + col, so the solved
                // order is 0, 1, …, n − 1.
                pieces.add(Bitmap.createBitmap(whole, col * piece, row * piece, piece, piece));
            }
        }
    }

    @Override
    public void onClick(View view) {
        ImageView cell = (ImageView) view;
        if (selected == null) {
            selected = cell;
            cell.setBackgroundColor(Color.parseColor("#FF8F00"));
            return;
        }
        // Tapping the marked cell again swaps it with itself, which only clears the mark. For
        // example, order [2,0,3,1] with cells 0 and 1 becomes [0,2,3,1].
        Collections.swap(order, cells.indexOf(selected), cells.indexOf(cell));
        selected.setBackgroundColor(Color.TRANSPARENT);
        selected = null;
        show();
        if (isSolved()) {
            Toast.makeText(this, "آفرین! تصویر کامل شد", Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
        }
    }

    private void show() {
        // For example, order[0] = 2 puts the bottom-left tile in the top-left cell.
        for (int i = 0; i < cells.size(); i++) cells.get(i).setImageBitmap(pieces.get(order.get(i)));
    }

    boolean isSolved() {
        for (int i = 0; i < order.size(); i++) {
            // order holds Integer values, and the comparison with an int unboxes them, so it
            // compares values.
            if (order.get(i) != i) return false;
        }
        return true;
    }
}
