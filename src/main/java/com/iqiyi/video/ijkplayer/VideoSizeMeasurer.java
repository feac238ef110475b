/*
 * Computes the size a view should take to show a video. It works from a width and height
 * MeasureSpec plus the video size, sample aspect ratio, rotation and a numeric scaling mode.
 * Callers set the video properties, call measure with the two specs, then read the result through
 * getMeasuredWidth and getMeasuredHeight, which return 0 until measure has run. When both specs
 * are AT_MOST, the scaling mode decides whether the video fits inside, fills the space, or keeps
 * its own size. The other spec combinations follow the video's aspect ratio and ignore both the
 * mode and the sample aspect ratio.
 */
package com.iqiyi.video.ijkplayer;

import android.view.View;

import java.lang.ref.WeakReference;

public final class VideoSizeMeasurer {
    private WeakReference<View> viewRef;
    private int scalingMode;
    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int rotation;
    private int measuredWidth;
    private int measuredHeight;

    public VideoSizeMeasurer(View view) {
        // Mode 0 fits the video inside the bounds when both specs are AT_MOST.
        scalingMode = 0;
        viewRef = new WeakReference<View>(view);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * Used only when both values are positive, and only by the both-AT_MOST branch in modes other
     * than 4 and 5.
     */
    public void setSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
    }

    public void setVideoRotation(int degree) {
        rotation = degree;
    }

    public void measure(int wSpec, int hSpec) {
        int widthSpec = wSpec;
        int heightSpec = hSpec;
        // Swaps the specs for 90 or 270 degrees, so the video's own width is matched against the
        // spec that holds it after rotation; a 1080 by 1920 spec is then treated as 1920 by 1080.
        if (rotation == 90 || rotation == 270) {
            int tempSpec = widthSpec;
            widthSpec = heightSpec;
            heightSpec = tempSpec;
        }
        // Used only while the video size is not yet known.
        int dw = View.getDefaultSize(videoWidth, widthSpec);
        int dh = View.getDefaultSize(videoHeight, heightSpec);
        int width;
        int height;

        // mode 3 keeps the given specs unchanged
        if (scalingMode != 3) {
            if (videoWidth > 0 && videoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(widthSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightSpec);

                // The scaling modes are applied only in this both-AT_MOST case.
                if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                    float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                    final float DISPLAY_ASPECT_RATIO_16_9 = (16 / 9f);
                    final float DISPLAY_ASPECT_RATIO_4_3 = (4 / 3f);
                    float targetAspectRatio;
                    // Modes 4 and 5 force 16:9 or 4:3, inverted to 9:16 or 3:4 when rotated. Other
                    // modes use the video's ratio scaled by the sample aspect ratio, so a 1280 by
                    // 720 video with a 4:3 SAR gives about 1.778 * 4 / 3 = 2.37.
                    switch (scalingMode) {
                        case 4: {
                            targetAspectRatio = DISPLAY_ASPECT_RATIO_16_9;
                            if (rotation == 90 || rotation == 270) {
                                targetAspectRatio = (1f / targetAspectRatio);
                            }
                            break;
                        }

                        case 5: {
                            targetAspectRatio = DISPLAY_ASPECT_RATIO_4_3;
                            if (rotation == 90 || rotation == 270) {
                                targetAspectRatio = (1f / targetAspectRatio);
                            }
                            break;
                        }

                        default:
                            targetAspectRatio = (float) videoWidth / (float) videoHeight;
                            if (sarNum > 0 && sarDen > 0)
                                targetAspectRatio = targetAspectRatio * sarNum / sarDen;
                            break;
                    }

                    // True when the target ratio is wider than the available space, for example
                    // 1.778 against a 1080 by 1920 space (0.5625).
                    boolean shouldBeWider = (targetAspectRatio > specAspectRatio);

                    switch (scalingMode) {
                        // Fit: the constraining side takes the full spec size. With a 1080 by 1920
                        // space and a ratio of 1.778, width is 1080 and height is (int)(1080 /
                        // 1.778) = 607.
                        case 0:
                        case 4:
                        case 5:
                            if (shouldBeWider) {
                                width = widthSpecSize;
                                height = (int) (width / targetAspectRatio);
                            } else {
                                height = heightSpecSize;
                                width = (int) (height * targetAspectRatio);
                            }
                            break;
                        // Fill: the opposite side takes the spec size, so the result can exceed
                        // the space; the same example gives height 1920 and width about 3413.
                        case 1:
                            if (shouldBeWider) {
                                height = heightSpecSize;
                                width = (int) (height * targetAspectRatio);
                            } else {
                                width = widthSpecSize;
                                height = (int) (width / targetAspectRatio);
                            }
                            break;
                        // Any other mode also caps by the video's own size, so a 640 by 360 video
                        // in a 1080 by 1920 space stays 640 by 360.
                        default:
                            if (shouldBeWider) {
                                // too wide, fix width
                                width = Math.min(videoWidth, widthSpecSize);
                                height = (int) (width / targetAspectRatio);
                            } else {
                                // too high, fix height
                                height = Math.min(videoHeight, heightSpecSize);
                                width = (int) (height * targetAspectRatio);
                            }
                            break;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // the size is fixed
                    width = widthSpecSize;
                    height = heightSpecSize;

                    // adjust size based on aspect ratio
                    if (videoWidth * height < width * videoHeight) {
                        width = height * videoWidth / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    width = widthSpecSize;
                    // Integer division truncates here, and the AT_MOST check that follows can give
                    // up the aspect ratio.
                    height = width * videoHeight / videoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the height is fixed, adjust the width to match aspect ratio if possible
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        width = widthSpecSize;
                    }
                } else {
                    // neither the width nor the height are fixed, try to use actual video size
                    width = videoWidth;
                    height = videoHeight;
                    // The height cap runs before the width cap, so a second shrink can follow the
                    // first. A 1920 by 1080 video with AT_MOST 1000 by 1000 becomes 1777 by 1000,
                    // then 1000 by 562.
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // too tall, decrease both width and height
                        height = heightSpecSize;
                        width = height * videoWidth / videoHeight;
                    }
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // too wide, decrease both width and height
                        width = widthSpecSize;
                        height = width * videoHeight / videoWidth;
                    }
                }
            } else {
                // no size yet, just adopt the given spec sizes
                width = dw;
                height = dh;
            }

        } else {
            width = widthSpec;
            height = heightSpec;
        }
        // Stored only for the getters; nothing here applies them to the view.
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    /**
     * Modes 0, 4 and 5 fit, 1 fills, 3 keeps the specs, and any other value caps by the video
     * size.
     */
    public void setScalingMode(int i) {
        scalingMode = i;
    }
}
