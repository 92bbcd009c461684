package anim;

import android.view.animation.Interpolator;

/**
 * Eases in and out: slow at both ends, fastest in the middle.
 */
public class EaseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) (1 - Math.cos(Math.PI * input)) / 2;
    }
}
