// Stand-in for ViewAnimator and its AnimationBuilder: bounce() jumps the views up and back down,
// played with the platform's ObjectAnimator and AnimatorSet.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * bounce adds one TRANSLATION_Y keyframe animator per view, and start plays them all together for
 * 1000 ms, each repeated repeatCount times.
 */
public class ViewAnimator {
    private final View[] views;
    private final List<ObjectAnimator> animators = new ArrayList<>();
    private int repeatCount;

    private ViewAnimator(View[] views) {
        this.views = views;
    }

    public static ViewAnimator animate(View... views) {
        return new ViewAnimator(views);
    }

    public ViewAnimator bounce() {
        for (View view : views) {
            float dp = view.getResources().getDisplayMetrics().density;
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, 0, -30 * dp, 0, -15 * dp, 0, 0));
        }
        return this;
    }

    public ViewAnimator repeatCount(int count) {
        repeatCount = count;
        return this;
    }

    public void start() {
        List<Animator> all = new ArrayList<>();
        for (ObjectAnimator animator : animators) {
            animator.setRepeatCount(repeatCount);
            all.add(animator);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(all);
        set.setDuration(1000);
        set.start();
    }
}
