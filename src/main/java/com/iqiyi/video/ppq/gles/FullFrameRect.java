package com.iqiyi.video.ppq.gles;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A quad that covers the viewport, less the margins, drawn with one Texture2dProgram.
 */
public class FullFrameRect {
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private Texture2dProgram mProgram;
    private FloatBuffer mVertexBuffer;
    private final FloatBuffer mTexBuffer = GlUtil.createFloatBuffer(TEX_COORDS);

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
        setMargin(0f, 0f, 0f, 0f);
    }

    /**
     * Moves the quad's edges in by these fractions of the viewport (negative values move them
     * out): left, right, top, bottom.
     */
    public void setMargin(float left, float right, float top, float bottom) {
        float l = -1f + 2f * left;
        float r = 1f - 2f * right;
        float b = -1f + 2f * bottom;
        float t = 1f - 2f * top;
        mVertexBuffer = GlUtil.createFloatBuffer(new float[]{l, b, r, b, l, t, r, t});
    }

    public Texture2dProgram getProgram() {
        return mProgram;
    }

    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix, int width, int height) {
        drawFrame(GlUtil.IDENTITY_MATRIX, textureId, texMatrix, width, height);
    }

    public void drawFrame(float[] mvpMatrix, int textureId, float[] texMatrix, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mProgram.draw(mvpMatrix, mVertexBuffer, mTexBuffer, 4, textureId, texMatrix, 0, null, 1f, 1f, 0);
    }

    /** Draws the texture with texture2 laid over it through tex2Matrix. */
    public void drawFrame(int textureId, int texture2Id, float[] texMatrix, float[] tex2Matrix, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mProgram.draw(GlUtil.IDENTITY_MATRIX, mVertexBuffer, mTexBuffer, 4, textureId, texMatrix, texture2Id, tex2Matrix, 1f, 1f, 0);
    }

    /** The animated overlay: weight1 fades from texture3 to the texture, weight2 fades texture2 in. */
    public void drawFrame(int textureId, int texture2Id, float[] texMatrix, float[] tex2Matrix, int width, int height,
                          float weight1, float weight2, int texture3Id) {
        GLES20.glViewport(0, 0, width, height);
        mProgram.draw(GlUtil.IDENTITY_MATRIX, mVertexBuffer, mTexBuffer, 4, textureId, texMatrix, texture2Id, tex2Matrix,
                weight1, weight2, texture3Id);
    }
}
