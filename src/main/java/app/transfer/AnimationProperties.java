package app.transfer;

import android.animation.PropertyValuesHolder;

/**
 * Each factory forwards its values to ofFloat: one value animates from the property's current
 * value, and more become keyframes.
 */
public class AnimationProperties {

    public static PropertyValuesHolder createScaleX(float... armed) {
        return PropertyValuesHolder.ofFloat("scaleX", armed);
    }

    public static PropertyValuesHolder createScaleY(float... armed) {
        return PropertyValuesHolder.ofFloat("scaleY", armed);
    }

    public static PropertyValuesHolder createTranslationX(float... armed) {
        return PropertyValuesHolder.ofFloat("translationX", armed);
    }

    public static PropertyValuesHolder createTranslationY(float... armed) {
        return PropertyValuesHolder.ofFloat("translationY", armed);
    }

}
