/*
 * Animates three overlapping sine-based strokes across the view's width, centered on its vertical
 * middle. A main-thread Handler repeats refreshTask every 16 ms. Each run advances a shared scroll
 * offset, rebuilds all three paths and invalidates, and onDraw only strokes the paths. Visibility
 * changes, window visibility changes and detaching stop or restart the loop. A size change
 * recomputes the paths for the new width and height, and setAmplitude rescales the vertical swing
 * at once.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import org.velreren.basecore.utils.DensityUtils;

public class WaveView extends View {
    private static final int DEFAULT_AMPLITUDE = DensityUtils.dip2px(5.0f);
    private static final int MAX_WAVE_HEIGHT = DensityUtils.dip2px(60.0f);

    private Paint firstPaint;
    private Paint secondPaint;
    private Paint thirdPaint;

    private Path firstPath;
    private Path secondPath;
    private Path thirdPath;

    private float scrollOffset;
    /**
     * Largest distance a wave moves above or below the vertical middle, in pixels.
     */
    private float amplitude = DEFAULT_AMPLITUDE;
    private int waveHeight = MAX_WAVE_HEIGHT;
    private int viewWidth;
    private int viewHeight;

    private Handler handler = new Handler(Looper.getMainLooper());    //刷新控制
    private float thickStrokeWidth = DensityUtils.dip2px(1.5f);
    private float strokeWidth = DensityUtils.dip2px(1.0f);
    /**
     * Random for each instance, in [0,1). It shifts the phase of the second and third waves and
     * scales one sine term, so separate views do not move in step.
     */
    private float randomFactor = (float) Math.random();

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Moves three stroke widths (3dp in px) per frame, at roughly 60 frames per second.
            scrollOffset += 3 * strokeWidth;
            if(scrollOffset > Long.MAX_VALUE) {
                scrollOffset = 0;
            }
            updateWavePaths();   //重绘效果
            invalidate();    //界面刷新
            handler.postDelayed(this, 16);
        }
    };

    private int frameCount = 0;

    public WaveView(Context context){
        super(context);
        initViews(context , null , 0 , 0);
    }

    public WaveView(Context context , @Nullable  AttributeSet attrs){
        super(context , attrs);
        initViews(context , attrs , 0 , 0);
    }

    public WaveView(Context context , @Nullable AttributeSet attrs , int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initViews(context , attrs , defStyleAttr , 0);
    }
    //初始化View
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        //创建波浪画笔
        firstPaint = createPaint(thickStrokeWidth, 0xff0FC90A);
        secondPaint = createPaint(strokeWidth, 0xff7AC6FF);
        thirdPaint = createPaint(strokeWidth, 0xffB6FBB5);
        firstPath = new Path();
        secondPath = new Path();
        thirdPath = new Path();
        // The loop starts at construction, before any size is known. While viewWidth is 0, each
        // path holds only its start point.
        handler.post(refreshTask);   //开始刷新

    }

    /**
     * 初始化3条波浪的画笔
     * @param strokeWidth 画笔的粗细
     * @param color 画笔的颜色
     * @return 生成的画笔
     */
    private Paint createPaint(float strokeWidth, int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        return paint;
    }

    //可见性改变
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Removing the task first keeps exactly one refreshTask pending. Otherwise every
            // visibility event would start another loop and speed up the scroll.
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        } else {
            handler.removeCallbacks(refreshTask);
        }
    }

    //窗口是否可见改变
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        } else {
            handler.removeCallbacks(refreshTask);
        }
    }

    //从windows解除绑定
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(refreshTask);
    }

    //尺寸改变时重新计算波浪路径
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        waveHeight = Math.min(MAX_WAVE_HEIGHT, viewHeight / 2);
        updateWavePaths();
        invalidate();
    }

    //更新波浪路径
    private void updateWavePaths() {
        buildWavePath(firstPath, 0.25f, 0.5f, 0);
        buildWavePath(secondPath, 0.17f, 0.7f, 10 * strokeWidth * randomFactor);
        buildWavePath(thirdPath, 0.34f, 0.9f, 17 * strokeWidth * randomFactor);
    }

    //生成波浪(正弦曲线)路径
    private void buildWavePath(Path path, float n2, float n3, float p) {
        // One lineTo per pixel column from 1 to viewWidth, after a moveTo at x 0.
        path.reset();
        path.moveTo(0, computeWaveY(0, n2, n3, p));
        for (int x = 1; x <= viewWidth; x++) {
            //正弦函数的计算
            float y = computeWaveY(x, n2, n3, p);
            path.lineTo(x, y);
        }
    }

    //正弦函数的应用计算
    private float computeWaveY(int x, float n2, float n3, float p) {
        // The cast truncates x - scrollOffset to whole pixels. The factor 2/viewWidth × 2π makes f
        // span 4π across the width, so the base sine repeats twice.
        double f = 2.0f / viewWidth * (2 * Math.PI * (int)(x - scrollOffset));
        float dx = amplitude;
        // The two sines at (0.95 ± n2) × f add a slow beat around the base sine, and n3 sets their
        // weight.
        double y = Math.sin(f - p) + n3 / 2 * (Math.sin((0.95 - n2) * f) + Math.sin((0.95 + n2) * f));
        // Each of the four sine terms is at most 1 in size, so the sum is at most 2 + n3. Dividing
        // by that keeps the peak within amplitude of the middle. Example: the first wave, with n3
        // 0.5 and amplitude 5dp, stays within 5dp of viewHeight/2.
        return (float) (Math.sin((f + p) * randomFactor) + y) * dx / (2 + n3) + viewHeight / 2;
    }

    //画多条曲线
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn back to front, so the thicker first wave ends up on top.
        canvas.drawPath(thirdPath, thirdPaint);
        canvas.drawPath(secondPath, secondPaint);
        canvas.drawPath(firstPath, firstPaint);

    }

    /**
     * Rebuilds and redraws immediately instead of waiting for the next frame.
     */
    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
        updateWavePaths();
        invalidate();
    }

}
