/*
 * Declares YUV routines implemented in native code. MovieReversePlayer calls allocMemory before
 * decoding and freeMemory in stopPlay. It uses the four scale functions to turn a packed source
 * frame into a caller-allocated array of the target size and color layout.
 */
package com.iqiyi.video.reverse;

public class YuvUtils {
	public static native void allocMemory(int srcSize, int dstSize);
	public static native void freeMemory();
	public static native void scaleNV12ToNV12(byte[] yuv, int srcWidth, int srcPitch, int srcHeight,
            byte[] output, int dstWidth, int dstPitch, int dstHeight);
	public static native void scaleNV12ToYUV(byte[] yuv, int srcWidth, int srcPitch, int srcHeight,
            byte[] output, int dstWidth, int dstPitch, int dstHeight);
	public static native void scalePlane(byte[] yuv, int srcWidth, int srcPitch, int srcHeight,
            byte[] output, int dstWidth, int dstPitch, int dstHeight);
	public static native void scaleYUVToNV12(byte[] yuv, int srcWidth, int srcPitch, int srcHeight,
            byte[] output, int dstWidth, int dstPitch, int dstHeight);
}
