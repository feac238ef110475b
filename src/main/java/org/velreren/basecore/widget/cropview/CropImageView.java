package org.velreren.basecore.widget.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Hosts the bitmap scaled to fit, with a CropHighLightView on top; the crop is read back in bitmap
 * pixels.
 */
public class CropImageView extends ViewGroup{

    private Context context;
    private Bitmap bitmap;
    private CropHighLightView cropView;
    private Matrix matrix;
    private Paint paint;

    private RectF imageRect;
    private RectF cropRect;

    private float scale = 1;
    private boolean fitted = false;
    private boolean cropping = false;

    public CropImageView(Context context){
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        matrix = new Matrix();
        paint = new Paint();
        // A ViewGroup skips onDraw unless told otherwise; the bitmap is drawn there.
        setWillNotDraw(false);

        cropView = new CropHighLightView(this.context);
        this.addView(cropView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setImageBitmap(Bitmap bitmap){
        if(this.bitmap != bitmap){
            this.bitmap = bitmap;
            // Resets the image rectangle and the crop to the full bitmap; the next layout fits
            // both to the view again.
            imageRect = new RectF(0,0,this.bitmap.getWidth(),this.bitmap.getHeight());
            cropView.setCropSize(this.bitmap.getWidth(),this.bitmap.getHeight());
            fitted = false;
            requestLayout();
            invalidate();
        }
    }

    public Bitmap getCropImage(){
        if(null == cropRect){
            return bitmap;
        }else{
            cropping = true;
            // Converts the crop from view coordinates back to bitmap pixels by removing the offset
            // and dividing by the fit scale. The size is forced to at least 1, because
            // createBitmap rejects zero.
            int x = (int)((cropRect.left - imageRect.left) / scale);
            int y = (int)((cropRect.top - imageRect.top) / scale);
            int w = (int)(cropRect.width() / scale);
            int h = (int)(cropRect.height() / scale);
            Bitmap cropped = Bitmap.createBitmap(bitmap,x,y, w <= 0? 1 : w, h > 0? h : 1);
            cropping = false;
            return cropped;
        }
    }

    @Override
    protected  void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        cropView.measure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        // The fit runs before the overlay is laid out, so the mapped crop rectangle is ready when
        // it first draws.
        fitImageToView();
        cropView.layout(0, 0, cropView.getMeasuredWidth(), cropView.getMeasuredHeight());
    }

    // # fit image to the view
    private void fitImageToView(){

        // fit only once
        if(null == bitmap || fitted){
            return;
        }

        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // calculate fix scale and position
        scale = Math.min(1f * viewWidth / imageWidth, 1f * viewHeight / imageHeight);
        float deltaX = Math.max((viewWidth - imageWidth * scale) / 2f, 0);
        float deltaY = Math.max((viewHeight - imageHeight * scale) / 2f, 0);
        DebugLog.v(CropImageView.class.getSimpleName(), "viewWidth = ", viewWidth , ",viewHeight = ", viewHeight,
                ",imageWidth = ", imageWidth, ",imageHeight = ", imageHeight);

        // apply matrix
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(deltaX, deltaY);
        // The image and crop rectangles are mapped in place. Because fitted stays true until a
        // new bitmap is set, a later resize is not refitted.
        matrix.mapRect(imageRect);

        fitted = true;

        if (null != cropView) {
            // get the output rect
            cropRect = cropView.getCropRect();
            if (null != cropRect) {
                // map matrix for the rect
                matrix.mapRect(cropRect);
                // tell crop view the image rect
                cropView.setImageRect(imageRect);
            }
        }
        DebugLog.v(CropImageView.class.getSimpleName(), "scale = ", scale , ",deltaX = ", deltaX, ",deltaY = ", deltaY,
                "imageRect = ", cropRect);
    }

    // draw the fitted bitmap
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(null == bitmap || null == bitmap || bitmap.isRecycled() || matrix == null){
            return;
        }
        // draw bitmap
            canvas.drawBitmap(bitmap, matrix, paint);
            DebugLog.v(CropImageView.class.getSimpleName(), "onDraw");
    }

}
