// Plain stand-in for the daimajia "AndroidViewAnimations" Techniques enum, not rebuilt: only the
// four techniques this app names, each built from nineoldandroids ObjectAnimators (alpha, and a
// quarter of the view's height of vertical travel for the "Up" ones, as in the library).
package com.daimajia.androidanimations.library;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public enum Techniques {
    FadeIn, FadeOut, FadeInUp, FadeOutUp;

    AnimatorSet createAnimator(View target) {
        float quarter = target.getHeight() / 4f;
        AnimatorSet set = new AnimatorSet();
        switch (this) {
            case FadeIn:
                set.play(ObjectAnimator.ofFloat(target, "alpha", 0, 1));
                break;
            case FadeOut:
                set.play(ObjectAnimator.ofFloat(target, "alpha", 1, 0));
                break;
            case FadeInUp:
                set.playTogether(ObjectAnimator.ofFloat(target, "alpha", 0, 1),
                        ObjectAnimator.ofFloat(target, "translationY", quarter, 0));
                break;
            case FadeOutUp:
                set.playTogether(ObjectAnimator.ofFloat(target, "alpha", 1, 0),
                        ObjectAnimator.ofFloat(target, "translationY", 0, -quarter));
                break;
        }
        return set;
    }
}
