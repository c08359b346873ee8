/*
 * Fixes the shared animator at 400 ms with deceleration, moving translation Y from 200f to 0f
 * while both scales go from 0.5f to 1f.
 */
package anim;

import android.view.animation.DecelerateInterpolator;

import app.transfer.AnimationProperties;

/**
 * Brings the backup button in: it rises into place while it grows.
 */
public class CloudButtonAnimation extends ButtonAnimation {

    public CloudButtonAnimation() {
        super(400, new DecelerateInterpolator(), AnimationProperties.createTranslationY(200f, 0f),
                AnimationProperties.createScaleX(0.5f, 1f), AnimationProperties.createScaleY(0.5f, 1f));
    }
}
