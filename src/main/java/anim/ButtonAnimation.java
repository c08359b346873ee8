/*
 * Wraps one ObjectAnimator built from the holders that subclasses pass, with a fixed duration and
 * interpolator; callers set a target, add listeners, then start it.
 */
package anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;

/**
 * Animates one button's properties from the given values to its own.
 */
abstract class ButtonAnimation {

    private final ObjectAnimator animator;

    ButtonAnimation(long duration, TimeInterpolator interpolator, PropertyValuesHolder... values) {
        // Built without a target, so setTarget() must come before start().
        animator = ObjectAnimator.ofPropertyValuesHolder((Object) null, values);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
    }

    public void setTarget(Object target) {
        animator.setTarget(target);
    }

    public void addListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void start() {
        animator.start();
    }
}
