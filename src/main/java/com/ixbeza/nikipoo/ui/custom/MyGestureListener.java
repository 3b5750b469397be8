/*
 * Turns gestures recognized by a GestureDetector into three hooks: a confirmed single tap calls
 * onClick, and a vertical fling calls onSwipeUp or onSwipeDown. The hooks are empty here, so a
 * subclass overrides them to react.
 */
package com.ixbeza.nikipoo.ui.custom;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyGestureListener extends GestureDetector.SimpleOnGestureListener{

    private final static int SWIPE_THRESHOLD = 100;
    private final static int SWIPE_VELOCITY_THRESHOLD = 100;
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the touch sequence, so the detector goes on to receive the moves
        // and release that tap and fling detection need.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float deltaX = e2.getX() - e1.getX();
        float deltaY = e2.getY() - e1.getY();

        // Only vertical flings count: vertical travel must exceed horizontal travel, and both
        // distance and speed must be over 100. For example, deltaX 30, deltaY -150 and velocityY
        // -800 call onSwipeUp, while deltaY of exactly 100 calls nothing.
        if (Math.abs(deltaX) < Math.abs(deltaY)) {
            if (Math.abs(deltaY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (e2.getY() > e1.getY()) {
                    onSwipeDown();

                } else {
                    onSwipeUp();
                }

            }
        }

        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Confirmed taps arrive only after the double-tap timeout passes with no second tap, so a
        // double tap never reaches onClick.
        onClick();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    public void onClick() {

    }



    public void onSwipeUp() {

    }

    public void onSwipeDown() {

    }

}
