/*
 * Callback asking the implementer to refresh its list.
 */
package com.ixbeza.nikipoo.interfaces;

public interface UpdateListInterface {
    public void updateList();
}
