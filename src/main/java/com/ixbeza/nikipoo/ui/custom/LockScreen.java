package com.ixbeza.nikipoo.ui.custom;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;
import com.ixbeza.nikipoo.R;

/**
 * Shows a covering layout when the lock icon is tapped, and hides it after three taps on the
 * unlock icon within 1500 ms of the first tap.
 */
public class LockScreen {

    private Activity activity;
    private ImageView ivLock;
    private ImageView ivUnlock;
    private LinearLayout llLock;

    private long lockClickedTime = 0;
    private int lockClickCount = 0;


    // constructor
    public LockScreen(Activity activity) {
        // Views are looked up once here, so the activity's content view must already be set.
        ivLock = activity.findViewById(R.id.ivavlLock);
        ivUnlock = activity.findViewById(R.id.ivavlUnlock);
        llLock = activity.findViewById(R.id.llavlLock);
        this.activity = activity;
    }

    public void listen() {

        /****** listen lock image view **********/
        ivLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockScreen();
            }
        });

        /****** listen Unlock image view **********/
        ivUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageUnlockScreen();
            }
        });

    }

    private void manageUnlockScreen() {

        // The first tap's time is the start of the 1500 ms window. Taps at 0, 600 and 1200 ms
        // unlock. Taps at 0, 900 and 1800 ms make the third tap a new first tap.
        lockClickCount++;

        // set first time click
        if (lockClickCount == 1) {
            setLockClickTime();
        }
        // unlock screen
        else if (lockClickCount == 3 && (System.currentTimeMillis() - lockClickedTime) < 1500) {
            unlockScreen();
        }
        // reset lock params
        else if (lockClickCount == 3 && (System.currentTimeMillis() - lockClickedTime) >= 1500) {
            resetLockParams();
        }
    }

    private void setLockClickTime() {
        lockClickedTime = System.currentTimeMillis();
    }


    /**
     * This method lock screen
     * and
     * set visibility of LockLayout [llLock] to visible
     * <p>
     * lockClickedTime = 0
     * lockClickCount = 0
     */
    private void lockScreen() {

        llLock.setVisibility(View.VISIBLE);

        lockClickedTime = 0;
        lockClickCount = 0;

        String title = "قفل صفحه فعال شد. برای باز کردن قفل روی دکمه قفل سه بار پشت سر هم بزنید.";


        CustomSnackBar.showMsg(activity, title, Snackbar.LENGTH_LONG);

    }

    /**
     * This method:
     * set visibility of LockLayout [llLock] to invisible
     * set clickable for ivLock to false for two seconds
     * <p>
     * lockClickedTime = 0
     * lockClickCount = 0
     */
    private void unlockScreen() {

        // Runs before the layout is hidden. Lock taps do nothing until the posted runnable makes
        // the icon clickable again.
        delayLock();

        llLock.setVisibility(View.INVISIBLE);

        lockClickedTime = 0;
        lockClickCount = 0;


        CustomSnackBar.showMsg(activity, "قفل صفحه غیر فعال شد.", Snackbar.LENGTH_SHORT);
    }

    /**
     * lockClickedTime = currentMil
     * lockClickCount = 1
     */
    private void resetLockParams() {
        // The tap that ran past the window counts as the first tap of a new attempt.
        lockClickedTime = System.currentTimeMillis();
        lockClickCount = 1;
    }

    /**
     * This method makes lock image view [ivLock] unclickable for two seconds
     */
    private void delayLock() {
        ivLock.setClickable(false);
        ivLock.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivLock.setClickable(true);
            }
        }, 2000);
    }
}
