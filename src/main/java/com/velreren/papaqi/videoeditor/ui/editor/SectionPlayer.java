/*
 * Plays one section on its own, building the section's origin model instead of the full-screen
 * model the editor uses. The constructor stores the section, and each playSection call rebuilds
 * the surface view with a one-model list, then leaves playback paused at its start.
 */
package com.velreren.papaqi.videoeditor.ui.editor;

import android.app.Activity;

import com.iqiyi.video.mediaplayer.MvModel;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.videoeditor.EditParams;
import com.velreren.papaqi.videoeditor.MvModelBuilder;
import com.velreren.papaqi.videoeditor.entity.VideoSection;
import com.velreren.papaqi.videoeditor.ui.view.GPUSurfaceView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 用来播放单个片段
 */

public class SectionPlayer {
    private Activity activity;
    private VideoSection section;
    private static String cacheDir = PPQApplication.getInstance().getFilesDir()
            .getAbsolutePath();
    /**
     * Static, so each constructor call overwrites the size seen by every SectionPlayer instance.
     */
    private static int outputWidth;
    private static int outputHeight;

    public SectionPlayer(Activity activity, VideoSection section, int outputWidth, int outputHeight) {
        this.activity = activity;
        this.section = section;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
    }

    public void playSection(GPUSurfaceView surfaceView) {
        MvModel model = MvModelBuilder.buildOriginModel(section, activity);
        ArrayList<MvModel> models = new ArrayList<>();
        models.add(model);

        surfaceView.stop();
        EditParams editParams = new EditParams();
        editParams.mvModels = models;
        editParams.cacheDir = cacheDir;
        editParams.screenWidth = AppPrefs.getScreenWidth(activity);
        editParams.screenHeight = AppPrefs.getScreenHeight(activity);
        // Same fixed settings as the editor's single-section playback: 25 fps, volume 50, and no
        // effects, overlays or watermark.
        editParams.fps = 25;
        editParams.bitrate = VideoConfig.MAX_BITRATE;
        editParams.previewMode = false;
        editParams.tag = "main";
        editParams.effects = Collections.emptyList();
        editParams.overlays = null;
        editParams.volume = 50;
        editParams.watermark = null;
        surfaceView
                .buildEditEffect(editParams);
        surfaceView.setPlayLoop(false);
        surfaceView.start();
        // Starting, then pausing and seeking to 0.0, leaves the clip loaded and held at its start
        // instead of playing.
        surfaceView.pause();
        surfaceView.seekToProgress(0.0);
    }
}
