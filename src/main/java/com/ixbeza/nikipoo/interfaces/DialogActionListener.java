/*
 * Callbacks for a dialog's confirm action and for its dismissal.
 */
package com.ixbeza.nikipoo.interfaces;

public interface DialogActionListener {
    public void onConfirm();
    public void onDismiss();
}
