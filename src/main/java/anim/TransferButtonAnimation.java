/*
 * Fixes the shared animator at 600 ms and scales X and Y from 0f to 1f, overshooting past full
 * size before settling.
 */
package anim;

import android.view.animation.OvershootInterpolator;

import app.transfer.AnimationProperties;

/**
 * Brings the transfer button in: it grows from nothing to its size.
 */
public class TransferButtonAnimation extends ButtonAnimation {

    public TransferButtonAnimation() {
        super(600, new OvershootInterpolator(),
                AnimationProperties.createScaleX(0f, 1f), AnimationProperties.createScaleY(0f, 1f));
    }
}
