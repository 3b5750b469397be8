/*
 * Call to hand a numbered task with any arguments to a presenter.
 */
package com.ixbeza.nikipoo.presenter;

public interface ToPresenter {
    void doTask(int task, Object... objects);
}
