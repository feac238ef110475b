/*
 * Declares, as the nested Listener interface, a callback contract in which four methods answer
 * queries (checkPermissions, getDuration, isRecording, getCaptureConfig) and the rest are void
 * notifications about stages, preview, recording, text, thumbnails, permissions, orientation and
 * similar events. It holds no code or state, so all behaviour, threading included, comes from the
 * implementer.
 */
package com.velreren.papaqi.capture.reaction;

import android.graphics.Bitmap;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;

import com.velreren.papaqi.utils.OrientationHelper;

import java.util.List;

public interface ReactionCaptureEvents {
    interface Listener {
        /**
         * Varargs, so one call can ask about any number of permissions and gets back a single
         * boolean.
         */
        boolean checkPermissions(String... permissions);

        void onPreviewReset();

        void onOpenVideoPicker();

        void onStageChanged(int act);

        void finishCapture();

        void showFilterPanel();

        void onCapture();

        double getDuration();

        void onCancel();

        void onReset();

        void onRetry();

        void onMessage(int stage, String text);

        void onThumbnailsLoaded(List<Bitmap> mThumbnailList);

        void showTitle(SpannableStringBuilder materialText, boolean show);

        boolean isRecording();

        void onTextUpdated(boolean enabled, String menuTextAlign);

        void onRefresh();

        void onSave();

        void onMuteChanged(boolean mute);

        void onEnableChanged(boolean enable, boolean load);

        void onSwitchChanged(boolean cameraSwitchOn);

        void onSizeChanged(int height, int width);

        void onEnabled(boolean flag);

        void onNameChanged(String userName);

        void onFocusChanged(boolean enable);

        void onProgress(int progress);

        void onToggle(boolean toast, boolean cameraSwitchOn);

        void onVisibilityChanged(boolean visible);

        void onFlashChanged(boolean on);

        void onStateChanged(boolean showUI, boolean enable);

        void onProgressChanged(int i);

        void showMessageRes(@StringRes int messageResId);

        void onRequestStoragePermission();

        void onPathSelected(String selectedPath);

        void onDone();

        void onLockChanged(boolean locked);

        /**
         * Returns the CaptureState type nested in ReactionCaptureActivity.
         */
        ReactionCaptureActivity.CaptureState getCaptureConfig();

        /**
         * Receives both the previous and the current direction, so an implementer can tell which
         * way the device turned.
         */
        void onOrientationChanged(OrientationHelper.OrientationListener.Direction old, OrientationHelper.OrientationListener.Direction cur);
    }
}
