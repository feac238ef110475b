package com.iqiyi.video.ppq.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A shader program that draws a texture onto a quad: plain 2D or external (camera, decoder)
 * textures, a small box filter, the two passes of a gaussian blur, a left-right flip, an overlay
 * of a second texture and an animated overlay that cross-fades towards a third texture.
 */
public class Texture2dProgram {
    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT, TEXTURE_2D_FILT, TEXTURE_2D_H_GUASS, TEXTURE_2D_V_GUASS,
        TEXTURE_2D_LEFTRIGHT_FLIP, TEXTURE_2D_OVERLAY, TEXTURE_2D_OVERLAY_WITH_ANIMATION
    }

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "uniform mat4 uTex2Matrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec2 vTexture2Coord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "    vTexture2Coord = (uTex2Matrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String HEAD_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "varying vec2 vTexture2Coord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sTexture2;\n" +
            "uniform sampler2D sTexture3;\n" +
            "uniform vec2 uTexelSize;\n" +
            "uniform float uWeight1;\n" +
            "uniform float uWeight2;\n";

    private static final String FRAGMENT_2D = HEAD_2D +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final String FRAGMENT_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final String FRAGMENT_FILT = HEAD_2D +
            "void main() {\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (int x = -1; x <= 1; x++) {\n" +
            "        for (int y = -1; y <= 1; y++) {\n" +
            "            sum += texture2D(sTexture, vTextureCoord + vec2(float(x), float(y)) * uTexelSize);\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = sum / 9.0;\n" +
            "}\n";

    private static String gaussian(String axis) {
        return HEAD_2D +
                "void main() {\n" +
                "    vec2 d = vec2(" + axis + ") * uTexelSize;\n" +
                "    vec4 sum = texture2D(sTexture, vTextureCoord) * 0.2270270;\n" +
                "    sum += texture2D(sTexture, vTextureCoord + d * 1.3846153) * 0.3162162;\n" +
                "    sum += texture2D(sTexture, vTextureCoord - d * 1.3846153) * 0.3162162;\n" +
                "    sum += texture2D(sTexture, vTextureCoord + d * 3.2307692) * 0.0702702;\n" +
                "    sum += texture2D(sTexture, vTextureCoord - d * 3.2307692) * 0.0702702;\n" +
                "    gl_FragColor = sum;\n" +
                "}\n";
    }

    private static final String FRAGMENT_FLIP = HEAD_2D +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vec2(1.0 - vTextureCoord.x, vTextureCoord.y));\n" +
            "}\n";

    private static final String FRAGMENT_OVERLAY = HEAD_2D +
            "void main() {\n" +
            "    vec4 base = texture2D(sTexture, vTextureCoord);\n" +
            "    vec4 over = texture2D(sTexture2, vTexture2Coord);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, over.rgb, over.a), 1.0);\n" +
            "}\n";

    private static final String FRAGMENT_OVERLAY_ANIMATION = HEAD_2D +
            "void main() {\n" +
            "    vec4 base = mix(texture2D(sTexture3, vTextureCoord), texture2D(sTexture, vTextureCoord), clamp(uWeight1, 0.0, 1.0));\n" +
            "    vec4 over = texture2D(sTexture2, vTexture2Coord);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, over.rgb, over.a * clamp(uWeight2, 0.0, 1.0)), 1.0);\n" +
            "}\n";

    private final int mTextureTarget;
    private int mProgramHandle;
    private final int muMVPMatrixLoc;
    private final int muTexMatrixLoc;
    private final int muTex2MatrixLoc;
    private final int maPositionLoc;
    private final int maTextureCoordLoc;
    private final int muTexelSizeLoc;
    private final int muWeight1Loc;
    private final int muWeight2Loc;
    private final int msTexture2Loc;
    private final int msTexture3Loc;
    private float mTexWidth = 1f;
    private float mTexHeight = 1f;

    public Texture2dProgram(ProgramType programType) {
        mTextureTarget = programType == ProgramType.TEXTURE_EXT
                ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        String fragment;
        switch (programType) {
            case TEXTURE_EXT: fragment = FRAGMENT_EXT; break;
            case TEXTURE_2D_FILT: fragment = FRAGMENT_FILT; break;
            case TEXTURE_2D_H_GUASS: fragment = gaussian("1.0, 0.0"); break;
            case TEXTURE_2D_V_GUASS: fragment = gaussian("0.0, 1.0"); break;
            case TEXTURE_2D_LEFTRIGHT_FLIP: fragment = FRAGMENT_FLIP; break;
            case TEXTURE_2D_OVERLAY: fragment = FRAGMENT_OVERLAY; break;
            case TEXTURE_2D_OVERLAY_WITH_ANIMATION: fragment = FRAGMENT_OVERLAY_ANIMATION; break;
            default: fragment = FRAGMENT_2D; break;
        }
        mProgramHandle = GlUtil.createProgram(VERTEX_SHADER, fragment);
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        muTex2MatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTex2Matrix");
        muTexelSizeLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexelSize");
        muWeight1Loc = GLES20.glGetUniformLocation(mProgramHandle, "uWeight1");
        muWeight2Loc = GLES20.glGetUniformLocation(mProgramHandle, "uWeight2");
        msTexture2Loc = GLES20.glGetUniformLocation(mProgramHandle, "sTexture2");
        msTexture3Loc = GLES20.glGetUniformLocation(mProgramHandle, "sTexture3");
    }

    /** Size of the input texture, for the filters that sample neighbouring texels. */
    public void setTexSize(int width, int height) {
        mTexWidth = width > 0 ? width : 1;
        mTexHeight = height > 0 ? height : 1;
    }

    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        mProgramHandle = -1;
    }

    /** A texture object of this program's target, for a SurfaceTexture to fill. */
    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(mTextureTarget, textures[0]);
        GLES20.glTexParameterf(mTextureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(mTextureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mTextureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("createTextureObject");
        return textures[0];
    }

    /**
     * Draws the quad; texture2 and texture3 are used by the overlay programs, the weights by the
     * animated overlay (weight1 fades from texture3 to texture, weight2 is the overlay's opacity).
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, FloatBuffer texBuffer, int vertexCount,
                     int textureId, float[] texMatrix, int texture2Id, float[] tex2Matrix,
                     float weight1, float weight2, int texture3Id) {
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(mTextureTarget, textureId);
        if (texture2Id > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
            GLES20.glUniform1i(msTexture2Loc, 1);
        }
        if (texture3Id > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3Id);
            GLES20.glUniform1i(msTexture3Loc, 2);
        }
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(muTex2MatrixLoc, 1, false, tex2Matrix != null ? tex2Matrix : GlUtil.IDENTITY_MATRIX, 0);
        GLES20.glUniform2f(muTexelSizeLoc, 1f / mTexWidth, 1f / mTexHeight);
        GLES20.glUniform1f(muWeight1Loc, weight1);
        GLES20.glUniform1f(muWeight2Loc, weight2);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GlUtil.checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(mTextureTarget, 0);
        GLES20.glUseProgram(0);
    }
}
