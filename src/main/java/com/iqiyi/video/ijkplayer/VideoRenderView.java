/*
 * Describes a pluggable video render view. It takes video size, rotation, aspect ratio and surface
 * size, exposes its Android View, and reports surface creation and size or format changes to
 * registered callbacks. Each callback receives a holder that returns the view and can bind an
 * IMediaPlayer.
 */
package com.iqiyi.video.ijkplayer;

import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoRenderView {
    interface RenderViewHolder {
        @NonNull
        VideoRenderView getRenderView();

        void bindMediaPlayer(IMediaPlayer mp);
    }

    interface RenderViewCallback {
        void onSurfaceCreated(@NonNull RenderViewHolder holder);

        void onSurfaceChanged(@NonNull RenderViewHolder holder, int width, int height);
        void onSurfaceChangedWithFormat(@NonNull RenderViewHolder holder, int format, int width, int height);
    }

    void setVideoSize(int videoWidth, int videoHeight);
    boolean isValid();

    void setVideoRotation(int degree);
    void setAspectRatio(int aspectRatio);
    void setSurfaceSize(int width, int height);

    View getView();
    void addRenderCallback(@NonNull final RenderViewCallback callback);
    void removeRenderCallback(@NonNull final RenderViewCallback callback);
}
