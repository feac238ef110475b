/*
 * Declares a native entry point that reads parameters of a video file.
 */
package com.velreren.papaqi.videocapture.ffmpeg;

public class H264MediaRecoder {

    public native static int[] getVideoParameter(String filePath);     // width/height/duration/rotation
}
