/*
 * Draws thirty stars at fixed random spots whose brightness and size pulse while an animator runs.
 * start() replaces any running animator with an endlessly repeating one-second 0-to-1 cycle that
 * stores its value in time and requests a redraw. stop() cancels that animator and drops it.
 * onDraw draws nothing while no animator exists, so the view clears after stop.
 */
package com.belroto.braingames;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Stars that twinkle over the screen from start() until stop().
 */
public class StarAnimationView extends View {
    private static final int STAR_COUNT = 30;
    /**
     * Positions are fractions of the view's width and height, so the stars follow any size change.
     */
    private final float[] starX = new float[STAR_COUNT];
    private final float[] starY = new float[STAR_COUNT];
    /**
     * Each star gets its own offset into the cycle, so the stars do not pulse together.
     */
    private final float[] phase = new float[STAR_COUNT];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float time;

    public StarAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        Random random = new Random();
        for (int i = 0; i < STAR_COUNT; i++) {
            starX[i] = random.nextFloat();
            starY[i] = random.nextFloat();
            phase[i] = random.nextFloat();
        }
    }

    public void start() {
        // Cancels any earlier animator first, so two animators never drive time at once.
        stop();
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                time = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        setVisibility(VISIBLE);
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) return;
        float size = getWidth() / 60f;
        for (int i = 0; i < STAR_COUNT; i++) {
            // This is a triangle wave, with glow 1 at cycle position 0 and 0 at 0.5. For example,
            // time 0.3 plus phase 0.45 gives 0.75, then 1.5 - 1 = 0.5, so alpha is 127 and the
            // radius equals size.
            float glow = Math.abs((time + phase[i]) % 1 * 2 - 1);
            paint.setAlpha((int) (255 * glow));
            canvas.drawCircle(starX[i] * getWidth(), starY[i] * getHeight(), size * (0.5f + glow), paint);
        }
    }
}
