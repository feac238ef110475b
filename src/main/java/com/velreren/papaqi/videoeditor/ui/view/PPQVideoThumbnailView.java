/*
 * Drawee image view that paints a duration string in white over its image, centred horizontally
 * and close to the vertical middle.
 */
package com.velreren.papaqi.videoeditor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.AppLogger;

public class PPQVideoThumbnailView extends SimpleDraweeView {
    private static final String TAG = PPQVideoThumbnailView.class.getSimpleName();

    private String durationText;
    private Paint textPaint;
    private RectF textBounds;

    private Context context;

    public PPQVideoThumbnailView(Context context) {
        super(context);

        this.context = context;
        initPaint();
    }

    private void initPaint() {
        textBounds = new RectF();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(android.R.color.white));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen
                .ppq_video_thumbnail_duration_text_size));
    }

    /**
     * Only stores the text and requests no redraw, so a change appears at the next draw.
     */
    public void setDuration(String duration) {
        this.durationText = duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AppLogger.logDebug(TAG, "onDraw");
        super.onDraw(canvas);
        textBounds.left = getPaddingLeft();
        textBounds.top = getPaddingTop();
        textBounds.right = getWidth();
        textBounds.bottom = getHeight();

        // With CENTER alignment, x is midway between the left padding and the canvas width; y =
        // (height + text size)/2 puts the baseline half a text size below the centre, so the text
        // sits about mid-height.
        canvas.drawText(durationText, (canvas.getWidth()
                + textBounds.left) / 2, (canvas.getHeight() + getResources()
                .getDimension(R.dimen.ppq_video_thumbnail_duration_text_size)) / 2, textPaint);
    }
}
