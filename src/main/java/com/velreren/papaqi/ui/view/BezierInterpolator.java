/*
 * Maps an animation's time fraction to progress along a cubic Bézier curve from (0,0) to (1,1)
 * with two caller-given control points. getInterpolation finds the curve parameter t whose x
 * reaches the input, then returns the curve's y at that t. cubicBezier evaluates one coordinate of
 * the curve and serves both steps.
 */
package com.velreren.papaqi.ui.view;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class BezierInterpolator implements Interpolator {

    private final PointF controlPoint1 = new PointF();
    private final PointF controlPoint2 = new PointF();

    /**
     * Index of the last sampled step that matched; the next search starts here instead of at 0,
     * and it is reset to 0 once the output reaches 1.
     */
    private int cachedIndex = 0;

    public BezierInterpolator(float controlX1, float controlY1, float controlX2, float controlY2) {
        controlPoint1.x = controlX1;
        controlPoint1.y = controlY1;
        controlPoint2.x = controlX2;
        controlPoint2.y = controlY2;
    }

    @Override
    public float getInterpolation(float input) {
        // The curve is sampled at t = i/4096, so t moves in steps of about 0.000244; if no step
        // reaches the input, t stays at 4095/4096.
        final int precision = 4096;
        float t = input;
        double x = 0;
        for (int i = cachedIndex; i < precision; i++) {
            t = 1.0f * i / precision;
            x = cubicBezier(t, 0, controlPoint1.x, controlPoint2.x, 1);
            if (x >= input) {
                cachedIndex = i;
                break;
            }
        }
        double y = cubicBezier(t, 0, controlPoint1.y, controlPoint2.y, 1);
        // Outputs above 0.999 snap to exactly 1 so the animation ends on its final value.
        if (y > 0.999) {
            cachedIndex = 0;
            return 1;
        }
        return (float) y;
    }

    /**
     * With a=0, b=0.25, c=0.75, d=1 and t=0.5: 0.28125 + 0.09375 + 0 + 0.125 = 0.5.
     */
    public static double cubicBezier(double t, double a, double b, double c, double d) {
        double t2 = t * t;
        double t3 = t2 * t;

        double mt = 1 - t;
        double mt2 = mt * mt;
        double mt3 = mt2 * mt;

        // Bernstein form of the cubic curve
        return mt * 3 * t2 * c + (mt2 * 3 * t * b + mt3 * a) + t3 * d;
    }
}
