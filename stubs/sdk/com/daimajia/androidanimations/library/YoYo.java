// Plain stand-in for the daimajia "AndroidViewAnimations" YoYo API, not rebuilt: only
// YoYo.with(Techniques).onEnd(AnimatorCallback).playOn(View), with the callback taking a
// nineoldandroids Animator as this app's code expects. The animations run through
// nineoldandroids, 1000 ms each like the library's default.
package com.daimajia.androidanimations.library;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

public class YoYo {
    public static final long DURATION = 1000;

    public interface AnimatorCallback {
        void call(Animator animator);
    }

    public static AnimationComposer with(Techniques technique) {
        return new AnimationComposer(technique);
    }

    public static final class AnimationComposer {
        private final Techniques technique;
        private AnimatorCallback endCallback;

        private AnimationComposer(Techniques technique) {
            this.technique = technique;
        }

        /** Called once when the animation has ended. */
        public AnimationComposer onEnd(AnimatorCallback callback) {
            endCallback = callback;
            return this;
        }

        public void playOn(View target) {
            AnimatorSet set = technique.createAnimator(target);
            // The duration is fixed at 1000 ms here; the library's composer also takes
            // duration(long) and delay(long), which this stub lacks.
            set.setDuration(DURATION);
            if (endCallback != null) {
                final AnimatorCallback callback = endCallback;
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callback.call(animation);
                    }
                });
            }
            set.start();
        }
    }
}
