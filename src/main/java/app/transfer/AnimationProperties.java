/*
 * Builds PropertyValuesHolder objects that animate a view's scale or translation on the X or Y
 * axis, each keyed by the View property name and taking one or more float keyframe values for an
 * animator.
 */
package app.transfer;

import android.animation.PropertyValuesHolder;

public class AnimationProperties {

    public static PropertyValuesHolder createScaleX(float... values) {
        return PropertyValuesHolder.ofFloat("scaleX", values);
    }

    public static PropertyValuesHolder createScaleY(float... values) {
        return PropertyValuesHolder.ofFloat("scaleY", values);
    }

    public static PropertyValuesHolder createTranslationX(float... values) {
        return PropertyValuesHolder.ofFloat("translationX", values);
    }

    public static PropertyValuesHolder createTranslationY(float... values) {
        return PropertyValuesHolder.ofFloat("translationY", values);
    }

}
