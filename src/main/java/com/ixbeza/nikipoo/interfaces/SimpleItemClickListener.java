/*
 * Callback for a click on the item at a given position.
 */
package com.ixbeza.nikipoo.interfaces;

public interface SimpleItemClickListener {
    public void onItemClick(int pos);
}
