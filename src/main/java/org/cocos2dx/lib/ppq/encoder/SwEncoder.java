/*
 * Holds width, height, bitrate and file name, and passes them to native methods that set up the
 * encoder, write frames and stop it.
 */
package org.cocos2dx.lib.ppq.encoder;

public class SwEncoder {

    private int mWidth;
    private int mHeight;
    private int mBitrate;
    private String mFilename;

    public SwEncoder(int width, int height, int bitRate, String filename){
        mWidth = width;
        mHeight = height;
        mBitrate = bitRate;
        mFilename = filename;
    }

    /**
     * Calls init with the stored settings and then start; the constructor itself makes no native
     * call.
     */
    public void initEncoder() {
        this.init(mWidth, mHeight, mBitrate, mFilename);
        this.start();
    }

    public native void init(int width, int height, int bitRate, String filename);

    public native void start();

    public native void writeVideoFrame(byte data[], int length, long pts, int duration);

    public native void stop();
}
