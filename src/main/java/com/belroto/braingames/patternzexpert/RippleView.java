/*
 * Draws one white circle whose radius grows from zero to the given radius over 500 ms, while its
 * alpha falls from rippleAlpha to zero. startRipple drives progress with an animator, and each
 * update redraws the view.
 */
package com.belroto.braingames.patternzexpert;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle that grows from a point to a radius and fades out.
 */
public class RippleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rippleAlpha = 255;
    private float centerX;
    private float centerY;
    private float radius;
    /**
     * Starting at 1 means nothing is drawn until startRipple runs.
     */
    private float progress = 1;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The setAlpha call in onDraw later replaces only the alpha of this color.
        paint.setColor(Color.WHITE);
    }

    /** Alpha (0-255) of the ripple at its start. */
    public void setRippleAlpha(int alpha) {
        rippleAlpha = alpha;
    }

    public void startRipple(float x, float y, float radius) {
        centerX = x;
        centerY = y;
        this.radius = radius;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 1) return;
        // Example: rippleAlpha 200 at progress 0.25 gives alpha 150 and a circle a quarter of the
        // full radius.
        paint.setAlpha((int) (rippleAlpha * (1 - progress)));
        canvas.drawCircle(centerX, centerY, radius * progress, paint);
    }
}
