/*
 * Draws the camera's detected face rectangles as blue outlines over an ImageView. setFaces stores
 * the latest faces and invalidates the view. onDraw then maps each face rect from camera
 * coordinates to view pixels, using the facing and sensor orientation that cameraChanged reads for
 * the selected camera. Until cameraChanged runs, both values are zero, which means back-facing
 * with no rotation.
 */
package com.iqiyi.video.ppq.camcorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FaceView extends ImageView {

    private static final String TAG = "FaceView";
    /**
     * Null or empty means onDraw draws nothing.
     */
    private Camera.Face[] mFaces;
    private Paint mPaint; 
    private int mOrientionOfCamera;
    private int mCameraId;
    private int mCameraFacing;
    
    public FaceView(Context context, AttributeSet set, int defStyle) {  
        super(context, set, defStyle);
        initPaint(); 
    }  
  
    public FaceView(Context context, AttributeSet set) {  
        super(context, set);
        initPaint();
    }  
    
    public FaceView(Context context) {  
        super(context);
        initPaint();
    }
    
    
    public void setFaces(Camera.Face[] faces) {  
        mFaces = faces;
        invalidate();
    }
    
    public void clearFaces() {
    	mFaces = null;
    	invalidate();
    }
    
    /**
     * Must be called when the camera switches, so the mirroring and rotation in onDraw match the
     * new camera.
     */
    public void cameraChanged(int id) {
    	mCameraId = id;
    	Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        mOrientionOfCamera = info.orientation;
        mCameraFacing = info.facing;
    }
 
    
    @Override  
    protected void onDraw(Canvas c) {   
    	if (mFaces == null || mFaces.length < 1) {
    		return;
    	}
    	
    	int width = getWidth();
    	int height = getHeight();
    	Matrix matrix = new Matrix();
    	boolean isFrontCamera = (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    	// Any orientation other than 0, 90, 180 or 270 leaves the matrix as identity.
    	switch (mOrientionOfCamera) {
        case 0:
            prepareMatrix(matrix, isFrontCamera, 0, width, height);
            break;
        case 90:
            // The front camera rotates the opposite way because its image is mirrored first.
            prepareMatrix(matrix, isFrontCamera, isFrontCamera ? -90 : 90, width, height);
            break;
        case 180:
            prepareMatrix(matrix, isFrontCamera, isFrontCamera ? -180 : 180, width, height);
            break;
        case 270:
            prepareMatrix(matrix, isFrontCamera, isFrontCamera ? -270 : 270, width, height);
            break;
    	}
    	 
        c.save();
        for (int i = 0; i < mFaces.length; i++) {
            RectF rect = new RectF();
            rect.set(mFaces[i].rect);
            matrix.mapRect(rect);
            c.drawRect(rect, mPaint);       
        }
        c.restore();
        super.onDraw(c);
    }
    
    /**
     * Camera.Face rects span -1000 to 1000 on both axes. The matrix mirrors, rotates, scales that
     * 2000-unit span to the view size and moves the origin to the view centre. For a 1080x1920
     * view with no mirror or rotation, (-1000, -1000) maps to (0, 0) and (1000, 1000) maps to
     * (1080, 1920).
     */
    private void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }
    
    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = Color.rgb(0, 0, 200);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5f);
        // Set after setColor, so this alpha replaces the colour's own.
        mPaint.setAlpha(200);
    }
}
