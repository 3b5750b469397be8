/*
 * Call to report a numbered task's status and results to a view.
 */
package com.ixbeza.nikipoo.presenter;

public interface ToView {
    void updateView(int task, int status, Object... objects);
}
