package org.cocos2dx.lib.ppq.encoder;

import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;

/**
 * Encoder choices of the recorder and the RGBA to YUV conversion of the software path.
 */
public class EncoderUtils {
    private static boolean sUseX264Encode = false;

    public static void setUseX264Encode(boolean useX264) {
        sUseX264Encode = useX264;
    }

    /**
     * A hardware encoder draws through a surface of the old GL context, so it has to be made again
     * when the context changes; the software encoder reads pixels and does not.
     */
    public static boolean shouldResetEncoderOnContextUpdated() {
        return !sUseX264Encode;
    }

    /**
     * Converts width x height RGBA pixels into YUV420 planar (I420) or semi-planar (NV12) as the
     * colour format asks; alpha, when a buffer is given, receives the alpha plane.
     */
    public static void convertRGBA(int colorFormat, ByteBuffer rgba, ByteBuffer alpha, ByteBuffer yuv, int width, int height) {
        boolean planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        int frameSize = width * height;
        int chromaWidth = width / 2;
        yuv.clear();
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = (j * width + i) * 4;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                if (alpha != null) {
                    alpha.put(j * width + i, rgba.get(p + 3));
                }
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv.put(j * width + i, (byte) clamp(y));
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    int c = (j / 2) * chromaWidth + i / 2;
                    if (planar) {
                        yuv.put(frameSize + c, (byte) clamp(u));
                        yuv.put(frameSize + frameSize / 4 + c, (byte) clamp(v));
                    } else {
                        yuv.put(frameSize + c * 2, (byte) clamp(u));
                        yuv.put(frameSize + c * 2 + 1, (byte) clamp(v));
                    }
                }
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
