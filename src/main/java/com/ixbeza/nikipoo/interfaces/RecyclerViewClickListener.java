/*
 * Callback that receives a list click as an array of positions.
 */
package com.ixbeza.nikipoo.interfaces;

public interface RecyclerViewClickListener {
    void recyclerViewListClicked(int[] pos);
}
