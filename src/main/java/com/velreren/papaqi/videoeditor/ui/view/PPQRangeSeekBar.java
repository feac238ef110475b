/*
 * Trim-range selector that draws two handle bitmaps over a time track, darkening what lies outside
 * them and framing what lies between. setRange maps the start and end times onto trackRect and
 * places the handles there. In onTouch, a press on a handle grabs it, and a 100 ms lock ignores
 * early moves. Moves are clamped against the other handle's cursor time, minus a minimum gap, and
 * against the track ends. The new position is reported to the listener as a percentage. Touches
 * that don't drive a handle are passed on to the fragment's seek bar. setRange and setFragment
 * must run before touches arrive.
 */
package com.velreren.papaqi.videoeditor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.velreren.papaqi.R;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.videoeditor.ui.fragment.CutVideoFragment;

import org.velreren.basecore.utils.DensityUtils;

public class PPQRangeSeekBar extends View implements OnTouchListener {
	private static final String TAG = PPQRangeSeekBar.class.getSimpleName();

	/**
	 * Values are percentages from 0 to 100 of the track width at the handle's new position.
	 */
	public static interface RangeChangeListener
	{
		public void onLeftChanged(float value);
		public void onRightChanged(float value);			
	}

	/**
	 * While locked, ACTION_MOVE is swallowed; a delayed message clears the lock 100 ms after a
	 * handle is grabbed.
	 */
	private TouchLockHandler touchLockHandler;
	private boolean isTouchLocked = false;

	private boolean isSeeking = false;
	private boolean isTouchingHandle = false;
	private boolean isLeftHandleActive = false;
	private boolean isRightHandleActive = false;

	private boolean isEnabled = true;

	private int handleState = 0;

	private Context context;
	private CutVideoFragment fragment;

	private Bitmap leftHandleNormal;
	private Bitmap leftHandleSelected;
	private Bitmap rightHandleNormal;
	private Bitmap rightHandleSelected;

	private Paint framePaint;
	private Paint leftMaskPaint;
	private Paint rightMaskPaint;

	private Rect leftMaskRect;
	private Rect rightMaskRect;
	private Rect leftHandleRect;
	private Rect rightHandleRect;
	private Rect selectedRect;
	private Rect trackRect;

	private Rect contentRect;
	private Rect gapRect;

	private RangeChangeListener rangeListener;

	/**
	 * Range times, cursor times and duration share one unit; cursor times follow the handles and
	 * bound the opposite handle's drag.
	 */
	private long rangeStart;
	private long rangeEnd;
	private long duration;

	private long leftCursorTime;
	private long rightCursorTime;

	/**
	 * minCropDistance is the pixel width of 1000 duration units on the track, the closest the two
	 * handles may come.
	 */
	private float minCropDistance;

	private int screenWidth;

	public PPQRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PPQRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PPQRangeSeekBar(Context context) {
		super(context);
		initView(context);
	}

	public void setFragment(CutVideoFragment fragment) {
        this.fragment = fragment;
    }

    public void setRangeChangeListener(RangeChangeListener listener)
	{
		this.rangeListener = listener;
	}

	public void setRange(long startTime, long endTime, long duration)
	{
		rangeStart = startTime;
		rangeEnd = endTime;
		rightCursorTime = rangeEnd;
		leftCursorTime = rangeStart;
		this.duration = duration;

		// The left handle's right edge and the right handle's left edge land on the mapped pixels,
		// each keeping its current width.
		int handleWidth = leftHandleRect.width();

		int leftX = (int) timeToPixel(rangeStart);
		int leftHandleLeft = leftX - handleWidth;
		int rightX = (int) timeToPixel(rangeEnd);
		int rightHandleRight = rightX + handleWidth;

		leftHandleRect = obtainRect(leftHandleRect, leftHandleLeft, leftHandleRect.top, leftX, leftHandleRect.bottom);
		rightHandleRect = obtainRect(rightHandleRect, rightX, rightHandleRect.top, rightHandleRight,  rightHandleRect.bottom);

		updateSelectedRect();
		// Example: track width 900 and duration 30000 give 1000*900/30000 = 30 px.
		minCropDistance = getMinCropDistance();

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Drawing order: frame, two masks, normal handles, then the selected bitmap over the
		// active handle.
		canvas.drawRect(selectedRect, framePaint);

		// Left mask darkens from the view's left edge up to the left handle.
		leftMaskRect.left = 0;
		leftMaskRect.top = selectedRect.top;
		leftMaskRect.right = leftHandleRect.left;
		leftMaskRect.bottom = selectedRect.bottom;
		canvas.drawRect(leftMaskRect, leftMaskPaint);

		rightMaskRect.left = rightHandleRect.right;
		// The second assignment wins: the right mask starts 2 dp inside the right handle's outer
		// edge and runs to screen width.
		rightMaskRect.left = rightHandleRect.right - DensityUtils.dip2px(context, 2);
		rightMaskRect.top = selectedRect.top;
		rightMaskRect.right = AppPrefs.getScreenWidth(context);
		rightMaskRect.bottom = selectedRect.bottom;
		canvas.drawRect(rightMaskRect, rightMaskPaint);

		// The right handle bitmap is drawn 2 dp right of its rect, matching the mask's 2 dp
		// overlap.
		int rightLeft = rightHandleRect.left + DensityUtils.dip2px(context, 2);
		canvas.drawBitmap(leftHandleNormal, leftHandleRect.left, leftHandleRect.top, null);
		canvas.drawBitmap(rightHandleNormal, rightLeft, rightHandleRect.top, null);

		if(isLeftHandleActive)
			canvas.drawBitmap(leftHandleSelected, leftHandleRect.left, leftHandleRect.top, null);
		else if (isRightHandleActive)
			canvas.drawBitmap(rightHandleSelected, rightLeft, rightHandleRect.top, null);
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // Presses off both handles fall through to the seek bar at the end.
        if (action == MotionEvent.ACTION_DOWN) {
            if (isOnLeftHandle(x, y)) {
                isTouchingHandle = true;
                isLeftHandleActive = true;
                isRightHandleActive = false;
                startLockTimer();
                return true;
            } else if (isOnRightHandle(x, y)) {
                isTouchingHandle = true;
                isLeftHandleActive = false;
                isRightHandleActive = true;
                startLockTimer();
                return true;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (isTouchLocked)
                return true;

            if (isTouchingHandle) {
                if (isLeftHandleActive) {
                    // Example: right cursor at pixel 700 and minCropDistance 30 cap the left
                    // handle at 670, and it never goes left of trackRect.left.
                    float max = timeToPixel(rightCursorTime);
                    AppLogger.logDebug(TAG, "rightEdge: ", max);
                    if (x > max) x = max;
                    if (x > (max - minCropDistance)) x = max - minCropDistance;
                    if (x < trackRect.left) x = trackRect.left;
                } else if (isRightHandleActive) {
                    float min = timeToPixel(leftCursorTime);
                    AppLogger.logDebug(TAG, "leftEdge: ", min);
                    if (x < min) x = min;
                    if (x < (min + minCropDistance)) x = min + minCropDistance;
                    if (x > trackRect.right) x = trackRect.right;
                }
                AppLogger.logDebug(TAG, "action move x: ", x);
                moveHandle(x);
                if (rangeListener != null) {
                    if (isLeftHandleActive) {
                        // The new cursor time is stored here, inside the listener check, and
                        // bounds the other handle on later moves.
                        leftCursorTime = pixelToTime(x);
                        rangeListener.onLeftChanged(pixelToPercent(x));
                    } else if (isRightHandleActive) {
                        rightCursorTime = pixelToTime(x);
                        rangeListener.onRightChanged(pixelToPercent(x));
                    }
                }
                invalidate();
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopLockTimer();
            // A release after dragging a handle stops here; any other release also reaches the
            // seek bar.
            boolean wasTouchingHandle = isTouchingHandle;
            isTouchingHandle = false;
            invalidate();
            if (wasTouchingHandle)
                return true;
        }
        invalidate();

        // Requires setFragment first; fragment is otherwise null.
        fragment.getSeekBar().dispatchTouchEvent(event);
        return true;
    }

    private void initView(Context context)
	{
		this.context = context;
		framePaint = new Paint();
		framePaint.setColor(getResources().getColor(
                R.color.ppq_cut_video_range_frame));
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(5f);

		leftMaskPaint = new Paint();
		leftMaskPaint.setColor(getResources().getColor(
                R.color.ppq_50_transparent_black));
		rightMaskPaint = new Paint();
		rightMaskPaint.setColor(getResources().getColor(
                R.color.ppq_50_transparent_black));

		leftMaskRect = new Rect();
		rightMaskRect = new Rect();

        screenWidth = AppPrefs.getScreenWidth(this.context);

		// Bitmaps load first because layoutHandles reads their sizes.
		loadHandleBitmaps();
		layoutHandles();
		setOnTouchListener(this);
		touchLockHandler = new TouchLockHandler();
	}

	private void layoutHandles() {

		int padding = DensityUtils.dip2px(context, 2);
		int topPadding = DensityUtils.dip2px(context, 0);

		// Geometry uses screen width rather than view width: content is inset 2 dp inside the
		// padding, the handles sit at its ends, and trackRect is the span between the handles'
		// inner edges onto which time is mapped.
		contentRect = obtainRect(contentRect, getPaddingLeft() + padding, getPaddingTop() + topPadding, screenWidth - getPaddingRight() - padding, leftHandleNormal.getHeight() - topPadding);

		leftHandleRect = obtainRect(leftHandleRect, getPaddingLeft(), getPaddingTop(), contentRect.left + leftHandleNormal.getWidth(), leftHandleNormal.getHeight());
		rightHandleRect = obtainRect(rightHandleRect, contentRect.right - rightHandleNormal.getWidth(), getPaddingTop(), contentRect.right, rightHandleNormal.getHeight());

		trackRect = obtainRect(trackRect, leftHandleRect.right, contentRect.top, rightHandleRect.left, contentRect.bottom);
		selectedRect = obtainRect(selectedRect, contentRect.left, contentRect.top,contentRect.right, contentRect.bottom);
		gapRect = obtainRect(gapRect, leftHandleRect.right, contentRect.top, rightHandleRect.left, contentRect.bottom);
	}

	private void loadHandleBitmaps()
	{
		Bitmap temp;
		int contentHeight = (int) getResources().getDimension(R.dimen.ppq_cut_video_frames_height);
		temp = BitmapFactory.decodeResource(getResources(), R.drawable.left_crop_normal);
		// Each bitmap is scaled to the frames height keeping its aspect ratio, e.g. a 40x120
		// source with height 60 becomes 20x60.
		leftHandleNormal = Bitmap.createScaledBitmap(temp, contentHeight * temp.getWidth() / temp.getHeight(), contentHeight, true);

		temp = BitmapFactory.decodeResource(getResources(), R.drawable.left_crop_selected);
		leftHandleSelected = Bitmap.createScaledBitmap(temp, contentHeight * temp.getWidth() / temp.getHeight(), contentHeight, true);

		temp = BitmapFactory.decodeResource(getResources(), R.drawable.right_crop_normal);
		rightHandleNormal = Bitmap.createScaledBitmap(temp, contentHeight * temp.getWidth() / temp.getHeight(), contentHeight, true);

		temp = BitmapFactory.decodeResource(getResources(), R.drawable.right_crop_selected);
		rightHandleSelected = Bitmap.createScaledBitmap(temp, contentHeight * temp.getWidth() / temp.getHeight(), contentHeight, true);
	}

	/**
	 * Reuses an existing rect so repeated layout does not allocate.
	 */
	private Rect obtainRect(Rect rect, int left, int top, int right, int bottom) {
		if (rect == null) {
			rect = new Rect(left, top, right, bottom);
		} else {
			rect.left = left;
			rect.top = top;
			rect.right = right;
			rect.bottom = bottom;
		}
		return rect;
	}

	private void startLockTimer()
	{
		isTouchLocked = true;
		touchLockHandler.sendEmptyMessageDelayed(0x101, 100);
	}

	/**
	 * Clears the lock at once and drops any pending unlock message.
	 */
	private void stopLockTimer()
	{
		isTouchLocked = false;
		touchLockHandler.removeMessages(0x101);
	}

	/**
	 * Example: 50 percent of duration 30000 gives 15000.
	 */
	private long pixelToTime(float x)
	{
		float percent = pixelToPercent(x);
		return (long)(duration * percent / 100f);
	}

	/**
	 * x is clamped to the track first: with track 100..1000, x 550 gives 50 and x 1200 gives 100.
	 */
	private float pixelToPercent(float x)
	{
		float fixedX = x;
		if (x < trackRect.left)
		{
			fixedX = trackRect.left;
		}
		else if (x > trackRect.right)
		{
			fixedX = trackRect.right;
		}
		float percent =  ((fixedX - trackRect.left) * 100) / trackRect.width();

		return percent;
	}

	private int getMinCropDistance() {
		return (int) (1000f * trackRect.width() / duration);
	}

	/**
	 * Time is clamped to 0..duration, then scaled; 15000 of 30000 on track 100..1000 lands at
	 * pixel 550.
	 */
	private float timeToPixel(long time) {
		float cropWidth = timeToWidth(time);
		return trackRect.left + cropWidth;
	}

	private float timeToWidth(float time) {
		if (time < 0) {
			time = 0;
		} else if (time > duration) {
			time = duration;
		}
		float cropWidth = (time / duration) * trackRect.width();
		AppLogger.logDebug(TAG, "move crop width: " + cropWidth);
		return cropWidth;
	}

	private void moveHandle(float x) {
		setHandleX(x);
		updateSelectedRect();
	}

    /**
     * Only left and right change; the frame spans the handles' outer edges inset 2 dp, with top
     * and bottom kept from layoutHandles.
     */
    private void updateSelectedRect() {
        int padding = DensityUtils.dip2px(context, 2);
        selectedRect.left = leftHandleRect.left + padding;
        selectedRect.right = rightHandleRect.right - padding;
    }

	/**
	 * Keeps the handle width; x becomes the left handle's right edge or the right handle's left
	 * edge, matching setRange, and any state other than left active moves the right handle.
	 */
	private void setHandleX(float x)
	{
		if (isLeftHandleActive) {
			int handleWidth = leftHandleRect.width();
			leftHandleRect.left = (int) x - handleWidth;
			leftHandleRect.right = (int) x;
		} else {
			int handleWidth = rightHandleRect.width();
			rightHandleRect.left = (int) x;
			rightHandleRect.right = handleWidth + (int) x;
		}
	}

	/**
	 * The left handle's hit area extends 20 dp either side horizontally, the right handle's 10 dp;
	 * y must fall strictly inside the rect.
	 */
	private boolean isOnLeftHandle(float x, float y) {
		int left = leftHandleRect.left;
		int right = leftHandleRect.right;
		int top = leftHandleRect.top;
		int bottom = leftHandleRect.bottom;

		int offsetLeft = DensityUtils.dip2px(context, 20);
		int offsetRight = offsetLeft;
		return (x >= (left - offsetLeft) && x < (right + offsetRight) && y > top
				&& y < bottom);

	}

	private boolean isOnRightHandle(float x, float y) {
		int left = rightHandleRect.left;
		int top = rightHandleRect.top;
		int right = rightHandleRect.right;
		int bottom = rightHandleRect.bottom;

		int leftOffset = DensityUtils.dip2px(context, 10);
		int rightOffset = leftOffset;
		return (x > (left - leftOffset) && x <= (right + rightOffset) && y > top
				&& y < bottom);

	}

	/**
	 * Built in initView with the no-argument Handler constructor, so it runs on the constructing
	 * thread's Looper and only acts on the unlock message.
	 */
	private class TouchLockHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0x101)
			{
				isTouchLocked = false;
			}
			super.handleMessage(msg);
		}
	}
}
