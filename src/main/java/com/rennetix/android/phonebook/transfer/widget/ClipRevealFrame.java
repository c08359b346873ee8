/*
 * A FrameLayout that can draw its children only inside a circle centred at centerX, centerY, which
 * can be used for circular reveal effects. While clipOutLines is false, it draws normally.
 * setClipRadius calls invalidate so each new radius is redrawn. The centre fields are
 * package-visible and have no setter.
 */
package com.rennetix.android.phonebook.transfer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipRevealFrame extends FrameLayout {

    boolean clipOutLines;
    float centerX;
    float centerY;
    float radius;

    private Path clipPath;

    public ClipRevealFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }
    public ClipRevealFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState() {
        clipPath = new Path();
        clipOutLines = false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!clipOutLines) {
            super.draw(canvas);
            return;
        }

        // Saving the canvas and restoring to this count keeps the circular clip from affecting
        // anything the parent draws after this view. A radius of 0 leaves an empty clip, so
        // nothing is drawn.
        int state = canvas.save();
        // The same Path is reused on every frame; reset drops the circle from the previous draw
        // before the new one is added.
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        super.draw(canvas);
        canvas.restoreToCount(state);
    }

    public void setClipOutLines(boolean clipOutLines) {
        this.clipOutLines = clipOutLines;
    }

    public void setClipRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
