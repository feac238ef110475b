/*
 * Draws two scrolling wave lines made of alternating quadratic arches. Each line is stroked with a
 * horizontal gradient that fades out at both ends. onLayout sizes the gradients and places each
 * line's points around the vertical middle. Every onDraw moves each line forward by its speed,
 * eases its arch height toward a target and rebuilds its path. It then schedules the next
 * invalidate 16 ms later, so drawing drives its own animation loop.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.utils.DensityUtils;

public class WaveViewNew extends View {

    private static final int MIN_STEP = DensityUtils.dip2px(4f);
    private static final int LARGE_STEP = DensityUtils.dip2px(11f);
    private static final int SMALL_STEP = DensityUtils.dip2px(7f);

    private Paint wavePaint1;
    private Paint wavePaint2;
    private Path path1;
    private Path path2;

    private WaveLine largeWave;
    private WaveLine smallWave;

    /**
     * The first and last colors have zero alpha, so each line fades in at the left and out at the
     * right.
     */
    private int[] colors1 = new int[]{0x0066D9FA, 0xff55E6F9, 0xff4CEDF9, 0x003AFAF7};
    private int[] colors2 = new int[]{0x00A0FF24, 0xff6FFD22, 0xff57FD22, 0x0025FA1F};
    private float[] gradientStops = new float[]{0.1f, 0.4f, 0.6f, 0.9f};

    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public WaveViewNew(Context context) {
        super(context);
        init();
    }

    public WaveViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        wavePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint1.setStyle(Paint.Style.STROKE);
        wavePaint1.setStrokeWidth(DensityUtils.dip2px(1.5f));
        path1 = new Path();
        wavePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint2.setStyle(Paint.Style.STROKE);
        wavePaint2.setStrokeWidth(DensityUtils.dip2px(2f));
        path2 = new Path();
        largeWave = new WaveLine(LARGE_STEP, 10, 1.8f);
        smallWave = new WaveLine(SMALL_STEP, 9, 1.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        largeWave.drawWave(path1);
        smallWave.drawWave(path2);
        canvas.drawPath(path1, wavePaint1);
        canvas.drawPath(path2, wavePaint2);
        // Removing the pending task first leaves only one scheduled invalidate, even when another
        // source also triggers a redraw.
        removeCallbacks(invalidateTask);
        postDelayed(invalidateTask, 16);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        int y = h / 2;
        // The gradient runs along the centerline from x 0 to the full width and is rebuilt on
        // every layout pass.
        wavePaint1.setShader(new LinearGradient(0, y, w, y, colors1, gradientStops, Shader.TileMode.CLAMP));
        wavePaint2.setShader(new LinearGradient(0, y, w, y, colors2, gradientStops, Shader.TileMode.CLAMP));
        largeWave.layoutPoints(w, y);
        smallWave.layoutPoints(w, y);
    }

    /**
     * 波线上的控制点描述
     */
    private class WavePoint {
        int segmentWidth;
        int baseY;
        float phaseFactor;
        float x;
        float y;
        float controlX;

        /**
         * x becomes the arch's control point. controlX, half a segment to the right, becomes the
         * arch's end point, which sits on baseY.
         */
        void setup(int segmentWidth, int baseY, int x, float phaseFactor) {
            this.segmentWidth = segmentWidth;
            this.baseY = baseY;
            this.x = x;
            this.phaseFactor = phaseFactor;
            controlX = this.x + this.segmentWidth / 2;
            y = this.baseY;
        }

        void appendTo(Path path, int factor, int offset) {
            // The control point sits phaseFactor × factor away from baseY, so the sign of
            // phaseFactor decides whether the arch bends up or down.
            int py = (int) (baseY + phaseFactor * factor);
            path.quadTo(x + offset, py, controlX + offset, y);

        }
    }

    private class WaveLine {
        private List<WavePoint> points;
        /**
         * Arch height scale in pixels. currentFactor moves one easing step toward targetFactor on
         * each frame.
         */
        private int currentFactor = MIN_STEP;
        private int targetFactor = MIN_STEP;
        private int speed;
        private int segmentWidth;
        private int baseHeight;
        private int offset;
        private float amplitude;

        WaveLine(int speed, int pointCount, float amplitude) {
            this.speed = speed;
            this.amplitude = amplitude;
            points = new ArrayList<>();
            for (int i = 0; i < pointCount; i++) {
                points.add(new WavePoint());
            }
        }

        void layoutPoints(int width, int baseY) {
            baseHeight = baseY;
            // Leaves four spare segments beyond the width. Example: width 600 with 10 points gives
            // 100 px segments, and with 9 points gives 120 px.
            segmentWidth = width / (points.size() - 4);
            // Starting two segments left of 0 lets the arches reach past the left edge while the
            // line scrolls.
            offset = segmentWidth * -2;
            int x = offset;
            for (int i = 0; i < points.size(); i++) {
                x += segmentWidth;
                WavePoint point = points.get(i);
                // Even indices get -amplitude and odd indices +amplitude, so neighbouring arches
                // bend in opposite directions.
                point.setup(segmentWidth, baseHeight, x - segmentWidth / 2, i % 2 == 0 ? -1 * amplitude : amplitude);
            }
        }

        void drawWave(Path path) {
            path.reset();
            offset += speed;
            if (offset > 0) {
                // Two segments make one up arch plus one down arch. Jumping back by that much
                // leaves the pattern unchanged, so the scroll loops without a visible jump.
                offset -= segmentWidth * 2;
            }
            if (speed == 6) {
                Log.d("####", "deltaX" + offset);
            }
            if (currentFactor != targetFactor) {
                if (currentFactor < targetFactor) {
                    // Moves a third of the gap plus one pixel and clamps at the target. The +1
                    // keeps it moving when the gap is under 3. Example: 10 heading for 40 steps to
                    // 21, 28, 33, 36, 38, 39, then 40.
                    currentFactor += ((targetFactor - currentFactor) / 3) + 1;
                    if (currentFactor > targetFactor) {
                        currentFactor = targetFactor;
                    }
                } else {
                    // Mirrors the rising case when easing downward, clamping at the target.
                    currentFactor -= ((currentFactor - targetFactor) / 3) + 1;
                    if (currentFactor < targetFactor) {
                        currentFactor = targetFactor;
                    }
                }
            }
            for (WavePoint point : points) {
                // Each point adds one arch, and the current offset moves the whole line sideways.
                point.appendTo(path, currentFactor, offset);
            }
        }

    }


}
