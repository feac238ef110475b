package com.iqiyi.video.ppq.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the camcorder: textures, frame buffers, shader programs, error checks and
 * dumps of frames and audio for debugging.
 */
public class GlUtil {
    public static final String TAG = "GlUtil";
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlUtil() {
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    private static int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** An empty RGBA texture of the given size, to render into. */
    public static int genTexture2D(int width, int height) {
        int texture = newTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        checkGlError("genTexture2D");
        return texture;
    }

    /** A texture holding the bitmap, or 0 without one. */
    public static int genTexture2D(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int texture = newTexture();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("genTexture2D bitmap");
        return texture;
    }

    /** A texture holding the image file, or 0 when it cannot be read. */
    public static int genTexture2D(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return 0;
        }
        int texture = genTexture2D(bitmap);
        bitmap.recycle();
        return texture;
    }

    public static void deleteTexture2D(int texture) {
        if (texture > 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }

    /** A frame buffer that renders into the texture. */
    public static int genFrameBuffer(int texture) {
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        checkGlError("genFrameBuffer");
        return frameBuffers[0];
    }

    public static void deleteFrameBuffer(int frameBuffer) {
        if (frameBuffer > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
        }
    }

    /**
     * Decoders give frames whose buffers are aligned to 16 pixels; this scales the texture matrix
     * so that only the width x height picture is sampled. A rotation of 90 or 270 swaps the axes.
     */
    public static void setVideoCropMatrix(float[] matrix, int width, int height, int angle) {
        if (width <= 0 || height <= 0) {
            return;
        }
        float sx = (float) width / align16(width);
        float sy = (float) height / align16(height);
        if (angle % 180 != 0) {
            float t = sx;
            sx = sy;
            sy = t;
        }
        Matrix.scaleM(matrix, 0, sx, sy, 1f);
    }

    private static int align16(int value) {
        return (value + 15) & ~15;
    }

    /** Writes the first size bytes of a frame read back from GL to the file. */
    public static void dumpFrame(ByteBuffer buffer, int size, String path) {
        buffer.rewind();
        FileOutputStream os = dumpFileInit(path);
        if (os == null) {
            return;
        }
        byte[] data = new byte[Math.min(size, buffer.remaining())];
        buffer.get(data);
        dumpFileFrame(os, data, data.length);
        dumpFileClose(os);
    }

    public static FileOutputStream dumpFileInit(String path) {
        try {
            return new FileOutputStream(path);
        } catch (IOException e) {
            Log.e(TAG, "dumpFileInit " + path + ": " + e);
            return null;
        }
    }

    public static void dumpFileFrame(FileOutputStream os, byte[] data, int length) {
        if (os == null) {
            return;
        }
        try {
            os.write(data, 0, length);
        } catch (IOException e) {
            Log.e(TAG, "dumpFileFrame: " + e);
        }
    }

    public static void dumpFileClose(FileOutputStream os) {
        if (os == null) {
            return;
        }
        try {
            os.close();
        } catch (IOException e) {
            Log.e(TAG, "dumpFileClose: " + e);
        }
    }
}
