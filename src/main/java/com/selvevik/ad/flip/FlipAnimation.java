package com.selvevik.ad.flip;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that flips a view around its Y axis (or X axis) about a given
 * center point. The view is moved away from the camera towards the middle of
 * the animation, and the rotation jumps back by half a turn once the middle
 * is crossed. The listener, if set, receives every interpolated time.
 */
public final class FlipAnimation extends Animation {
    private final float centerY;

    private final float centerX;
    private final boolean reverse;
    private Camera camera;
    private boolean rotateAroundY = true;

    private FlipListener listener;

    /**
     * @param centerX X center of the animation
     * @param centerY Y center of the animation
     * @param reverse true if the rotation runs towards 180 degrees, else it
     *                runs towards -180 degrees
     * @param rotateAroundY true to rotate around the Y axis, false for the X axis
     */

    public FlipAnimation(float centerX, float centerY, boolean reverse, boolean rotateAroundY) {
        this.rotateAroundY = rotateAroundY;
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;

        setDuration(800);
    }

    /**
     * @param listener the Listener to set
     */
    public final void setListener(FlipListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transform) {
        if (listener != null) {
            listener.onFlip(interpolatedTime);
        }

        float startAngle;
        if (reverse) {
            // Moving towards 180 degrees is the only direction whose end state is face-on after
            // the half-turn jump below.
            startAngle = 180f;
        } else if (!reverse) {
            // The else branch below can never run, since reverse is either true or false.
            startAngle = -180f;
        } else {
            startAngle = 0f;
        }

        // At t=0.25 with reverse set the angle is 45; at t=0.75 it is 135, which becomes -45 after
        // the jump.
        final float angle = 0 + (startAngle * interpolatedTime);

        // Past the midpoint the rotation is shifted back by 180 degrees so the view is never drawn
        // from behind.
        boolean shouldReverse = interpolatedTime > 0.5f;
        // Take care of reversing direction at half-turn
        float rotation = shouldReverse ? angle - 180F : angle;

        // The depth forms a triangle that peaks at the midpoint: 0 at t=0 and t=1, 155 at t=0.5,
        // and 77.5 at t=0.25.
        float deltaZ = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310.0f;

        Matrix matrix = transform.getMatrix();

        // The save and restore calls keep the camera state from piling up across frames, because
        // the same Camera is reused on every frame.
        camera.save();
        camera.translate(0, 0, deltaZ);
        if (rotateAroundY) {
            camera.rotateY(rotation);
        } else {
            camera.rotateX(rotation);
        }
        camera.getMatrix(matrix);
        camera.restore();

        // Pre-scaling translation
        matrix.preTranslate(-centerX, -centerY);
        // Post-scaling translation
        matrix.postTranslate(centerX, centerY);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is only created here, so applyTransformation must not run before initialize.
        this.camera = new Camera();
    }
}
