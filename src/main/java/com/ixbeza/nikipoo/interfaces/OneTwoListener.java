/*
 * Callback pair signalling either a first or a second choice.
 */
package com.ixbeza.nikipoo.interfaces;

public interface OneTwoListener {
    public void onFirst();
    public void onSecond();
}
