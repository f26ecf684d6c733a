/*
 * Rotates a view about its X or Y axis around a given center while moving it along the camera's Z
 * axis, which gives a 3D flip. initialize creates the Camera that applyTransformation uses on
 * every frame, so it must run first.
 */
package com.umeng.newxp.common;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private float centerX;
    private float centerY;
    private final float depth = 100.0f;
    private Camera camera;

    private boolean reverse;

    private boolean vertical;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, boolean reverse, boolean vertical) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.reverse = reverse;
        this.vertical = vertical;
    }

    //call to initialize your animation
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        // A reverse flip is delayed by its own duration: a 300 ms reverse starts 300 ms late.
        if (reverse && getDuration() > 0) {
            setStartOffset(getDuration());
        }
    }

    //apply the transformation for the current time
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        float centerX = this.centerX;
        float centerY = this.centerY;
        Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();
        camera.save();

        if (reverse) {
            // In reverse the depth falls from 100 at the start to 0 at the end.
            camera.translate(0, 0, depth * (1.0f - interpolatedTime));
        } else {
            camera.translate(0, 0, depth * interpolatedTime);
        }

        if (vertical) {
            camera.rotateX(degrees);
        } else {
            camera.rotateY(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting by minus the center before the rotation and by plus the center after it makes
        // the view turn about that center instead of its origin.
        matrix.preTranslate(-centerX, -centerY);

        matrix.postTranslate(centerX, centerY);
    }

}
