/*
 * Callback for a click on an item, giving both its position and its view type.
 */
package com.ixbeza.nikipoo.interfaces;

public interface TypedItemClickListener {
    public void onItemClick(int pos, int viewType);
}
