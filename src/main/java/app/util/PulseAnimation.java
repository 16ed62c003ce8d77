package app.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One pulse of a view: it grows a little and fades a little, then comes back, around its centre.
 * The home screen's bottom tabs blink with it.
 */
public class PulseAnimation extends Animation {

    private float pivotX;
    private float pivotY;

    public PulseAnimation() {
        setDuration(300);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2f;
        pivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float pulse = (float) Math.sin(Math.PI * interpolatedTime);
        float scale = 1f + 0.15f * pulse;
        t.setAlpha(1f - 0.4f * pulse);
        t.getMatrix().setScale(scale, scale, pivotX, pivotY);
    }
}
