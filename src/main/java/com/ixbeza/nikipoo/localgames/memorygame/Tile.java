package com.ixbeza.nikipoo.localgames.memorygame;

import android.widget.ImageView;

/**
 * Holds a selected card's grid position and the view that shows it.
 */
public class Tile {
    public int x;
    public int y;
    public ImageView button;

    public Tile(int x2, int y2, ImageView button2) {
        x = x2;
        y = y2;
        button = button2;
    }
}
