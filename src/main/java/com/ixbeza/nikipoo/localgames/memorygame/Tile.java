/*
 * Holds a selected tile's grid column, row and ImageView, so Game can compare the images and flip
 * or hide the view.
 */
package com.ixbeza.nikipoo.localgames.memorygame;

import android.widget.ImageView;

public class Tile {
    public int x;
    public int y;
    public ImageView button;

    public Tile(int x, int y, ImageView button) {
        this.x = x;
        this.y = y;
        this.button = button;
    }
}
