/*
 * Callbacks for a dialog's yes and no answers and for its dismissal.
 */
package com.ixbeza.nikipoo.interfaces;

public interface DialogActionListener2 {
    public void onYes();
    public void onNo();
    public void onDismiss();
}
