/*
 * Callbacks for set-text, search-text, remove and long-click actions on the entry at a position.
 */
package com.ixbeza.nikipoo.interfaces;

public interface SearchListener {
    public void onSetTextClicked(int pos);
    public void onSearchTextClicked(int pos);
    public void onRemoveClicked(int pos);
    public void onLongClicked(int pos);
}
