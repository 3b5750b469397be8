/*
 * Shows a message in a Material Snackbar whose view is forced to right-to-left layout, anchored
 * either to an activity's window root or to a view the caller passes. Each overload builds and
 * shows its own Snackbar, and the listener variants also add an action button with a fixed label
 * that runs the given listener.
 */
package com.ixbeza.nikipoo.ui.custom;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

public class CustomSnackBar {

    public static void showMsg(Activity activity, String msgInfo,int length) {
        Snackbar snackbar;
        snackbar = Snackbar.make(activity.getWindow().getDecorView().getRootView(), msgInfo, length);

        // The direction is set on the Snackbar's own view, so the text and action lay out
        // right-to-left whatever the device locale.
        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);


        snackbar.show();
    }

    public static void showMsg(Activity activity, String msgInfo,int length ,View.OnClickListener listener) {
        Snackbar snackbar;
        snackbar = Snackbar.make(activity.getWindow().getDecorView().getRootView(), msgInfo, length);

        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);

        snackbar.show();

        // The action is attached after show(), and the listener runs when the user taps the action
        // label.
        snackbar.setAction("مشاهده",listener);
    }

    public static void showMsg(View view, String msgInfo,int length) {
        Snackbar snackbar;
        snackbar = Snackbar.make(view, msgInfo, length);

        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);


        snackbar.show();
    }

    public static void showMsg(View view, String msgInfo,int length ,View.OnClickListener listener) {
        Snackbar snackbar;
        snackbar = Snackbar.make(view, msgInfo, length);

        ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);

        snackbar.show();

        snackbar.setAction("مشاهده",listener);
    }

}
