/*
 * Callbacks for a tap or a long press on the item at a position.
 */
package com.ixbeza.nikipoo.interfaces;

public interface ClickListener{
    public void onItemClick(int position);
    public void onItemLongClick(int position);
}
