/*
 * Trims one video section. onCreate loads the section by id from the arguments, sets up the cut
 * start and end, and builds a SectionPlayer. onCreateView wires a GPU surface player, a 0–100 seek
 * bar, a strip of frame thumbnails and a range seek bar, whose handle percentages set cutStartTime
 * and cutEndTime and seek the player. Playback starts only when the surface reports it was
 * created. Confirm enforces a minimum playback length, writes the range and final duration to the
 * section and saves it, then leaves through the activity's back handling. Cancel leaves without
 * saving.
 */
package com.velreren.papaqi.videoeditor.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.velreren.papaqi.R;
import com.velreren.papaqi.engine.access.EditorEngines;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.videoeditor.callback.EditorCallback;
import com.velreren.papaqi.videoeditor.entity.VideoSection;
import com.velreren.papaqi.videoeditor.ui.editor.SectionPlayer;
import com.velreren.papaqi.videoeditor.ui.view.GPUSurfaceView;
import com.velreren.papaqi.videoeditor.ui.view.PPQRangeSeekBar;

import java.io.File;
import java.util.List;

public class CutVideoFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GPUSurfaceView.ProgressListener {

    private static final String TAG = "CutVideoFragment";

    /**
     * Read from the arguments; -1 when the key is absent.
     */
    private long sectionId;
    private SectionPlayer cutEditor;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    private boolean tracking = false;
    private boolean canGoPreview = false;
    /**
     * Time of the last seek accepted from the seek bar, used for the 500 ms throttle in
     * onProgressChanged.
     */
    private long lastClickTime = 0;

    private GPUSurfaceView playerView = null;
    private VideoSection section;
    // 取消, 确认按钮
    private RelativeLayout cancelButton = null;
    private RelativeLayout confirmButton = null;
    private SeekBar seekBar = null;
    private LinearLayout framesLayout = null;
    private PPQRangeSeekBar rangeSeekBar = null;

    /**
     * Original section duration, in the same units as the 1000 ms minimum checked in onClick.
     */
    private long duration;
    private long cutStartTime, cutEndTime;

    /**
     * Creates the fragment on the first call; every later call returns that same object.
     */
    public static CutVideoFragment getInstance() {
        if (instance == null) {
            instance = new CutVideoFragment();
        }
        return instance;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sectionId = bundle.getLong("key_video_section_id", -1);
            canGoPreview = bundle.getBoolean("key_can_go_preview", false);
            section = EditorEngines.SectionDao.findById(sectionId);
            duration = section.getOriginDuration();
            cutStartTime = section.getCutStartTime();
            cutEndTime = section.getCutEndTime();
            // if not cut before, and duration > 2000L, end time default to duration/2
            if (!section.isCut() && duration / 2 > 1000L) {
                // Example: duration 6000 on a section that was never cut gives an end of 3000,
                // while the start keeps the section's stored value.
                cutEndTime = duration / 2;
            }
        }
        // The player is only built here; playback begins later in SurfaceListener.onStart, once
        // the surface exists.
        cutEditor = new SectionPlayer(getActivity(), section, AppPrefs.getScreenWidth(getActivity()), AppPrefs.getScreenHeight(getActivity()));
    }

    @Override public void onPause() {
        AppLogger.logDebug(TAG, "onPause");
        super.onPause();
    }

    @Override public void onResume() {
        AppLogger.logDebug(TAG, "onResume");
        // Null before onCreateView has run, so the check avoids resuming a view that does not
        // exist yet.
        if (playerView != null) {
            playerView.resume();
        }
        super.onResume();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cut_video, container, false);

        playerView = (GPUSurfaceView) view.findViewById(R.id.sv_video_cut_player);
        playerView.setOnClickListener(this);
        cancelButton = (RelativeLayout) view.findViewById(R.id.btn_cancel_cut_video);
        cancelButton.setOnClickListener(this);
        confirmButton = (RelativeLayout) view.findViewById(R.id.btn_confirm_cut_video);
        confirmButton.setOnClickListener(this);
        seekBar = (SeekBar) view.findViewById(R.id.cut_video_seekBar);
        // The progress is a percentage of duration: progress p seeks to p * duration / 100.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.incrementProgressBy(1);

        framesLayout = (LinearLayout) view.findViewById(R.id.ll_video_cut_frames);

        // init seekbar
        rangeSeekBar = (PPQRangeSeekBar) view.findViewById(R.id.cut_video_range_seekBar);
        // Seeded with the bounds from onCreate, so the handles show either the earlier cut or the
        // default half-length end.
        rangeSeekBar.setRange(cutStartTime, cutEndTime, duration);
        rangeSeekBar.setFragment(this);
        rangeSeekBar.setRangeChangeListener(new PPQRangeSeekBar.RangeChangeListener() {
            @Override public void onLeftChanged(float leftPercentage) {
                AppLogger.logDebug(TAG, "onLeftSideChange leftPercentage = ", leftPercentage);
                // A percentage maps to a time, e.g. duration 8000 with left 25.0 gives a start of
                // 2000; the player then shows that frame.
                cutStartTime = (long) (duration * leftPercentage / 100);
                if (playerView != null) {
                    playerView.seekToTime(cutStartTime);
                }
            }

            @Override public void onRightChanged(float rightPercentage) {
                AppLogger.logDebug(TAG, "onRightSideChange rightPercentage = ", rightPercentage);
                // Same mapping, e.g. right 75.0 of 8000 gives an end of 6000, and the player shows
                // the cut's last frame.
                cutEndTime = (long) (duration * rightPercentage / 100);
                if (playerView != null) {
                    playerView.seekToTime(cutEndTime);
                }
            }
        });

        // The surface listener registered in initPlayer is what triggers playback, so it must be
        // set before the surface is created.
        initPlayer();
        loadFrames();

        return view;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    private void initPlayer() {
        // The player factory gets the app files directory with a trailing separator and the native
        // lib directory under the app data directory.
        String filesPath = getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        String libPath = getActivity().getApplicationInfo().dataDir + File.separator + "lib";
        playerView.initFactory(getActivity().getAssets(), filesPath, libPath);
        SurfaceListener surfaceListener = new SurfaceListener();
        playerView.setOnSurfaceCreatedListener(surfaceListener);
        // Progress callbacks arrive in onPlayProgress and onPauseProgress, which do nothing here.
        playerView.setmVideoProgressListener(this);
    }

    private void loadFrames() {
        // Each png in the section's frames folder is decoded whole into a bitmap and appended as
        // an ImageView, in list order.
        List<String> videoFramePathList = FileUtils.listFilesWithSuffix(section.getFramesPath(), "png");
        AppLogger.logDebug(TAG, "videoFrameImgsPath = ", videoFramePathList);
        for (String videoFrame : videoFramePathList) {
            ImageView imageView = new ImageView(getActivity());
            Bitmap bm = BitmapFactory.decodeFile(videoFrame);
            imageView.setImageBitmap(bm);
            imageView.setPadding(0, 0, 0, 0);
            imageView.setAdjustViewBounds(true);
            imageView.setCropToPadding(true);
            framesLayout.addView(imageView);
        }
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onDetach() {
        super.onDetach();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_cut_video:  // 取消试剪
                getActivity().onBackPressed();
                break;
            case R.id.btn_confirm_cut_video: // 确认试剪
                // 设置剪切视频
                String sessionId = EditorEngines.DraftDao.getFilmById(section.getFilmId()).getSessionId();
                // 数据埋点
                PingbackV5Sender.getInstance().setBusiness("act").setType("20").setRseat("cut_cfm").setRsn(sessionId).report();
                // cutDuration must > 1.0s
                float cutDuration = cutEndTime - cutStartTime;
                // The kept span, measured in playback time (span divided by play speed), must be
                // at least 1000 ms. Otherwise the end is moved to start + speed*1000, e.g. speed
                // 2.0 and start 500 give an end of 2500. An end past the clip duration is held at
                // the duration and the start moves back instead.
                if ((cutDuration / section.getPlaySpeed()) < 1000) {
                    cutEndTime = Math.min(duration, cutStartTime + (long) (section.getPlaySpeed() * 1000));
                    // Example with the start moved back: duration 3000, speed 2.0, start 2000
                    // gives end min(3000, 4000) = 3000 and start max(0, 1000) = 1000.
                    cutStartTime = Math.max(0, cutEndTime - (long) (section.getPlaySpeed() * 1000));
                }
                section.setCut(true);
                section.setCutStartTime(cutStartTime);
                section.setCutEndTime(cutEndTime);
                // Playback length is the span divided by speed, e.g. span 4000 at speed 2.0 gives
                // 2000.
                section.setFinalDuration((long) ((cutEndTime - cutStartTime) / section.getPlaySpeed()));
                EditorEngines.SectionDao.save(section, true);

                getActivity().onBackPressed();
                break;
        }
    }

    @Override public void onPlayProgress(double time) {

    }

    @Override public void onPauseProgress(double time) {

    }

    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long currentClickTime = System.currentTimeMillis();
            AppLogger.logDebug(TAG, "onProgressChanged isFromUser progress = ", progress, ", currentClickTime = ", currentClickTime, ", lastClickTime = ", lastClickTime);
            // User drags seek at most once per 500 ms, and any moves inside that window are
            // dropped. Example: progress 40 with duration 10000 seeks to 4000.
            if (currentClickTime - lastClickTime > 500) {
                lastClickTime = currentClickTime;
                playerView.seekToTime((long) (progress * duration / 100.0F));
            }
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        AppLogger.logDebug(TAG, "onStartTrackingTouch");
        tracking = true;
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        AppLogger.logDebug(TAG, "onStopTrackingTouch");
        tracking = false;
    }

    private class SurfaceListener implements EditorCallback {
        @Override public void onStart() {
            AppLogger.logDebug(TAG, "surfaceCreated");
            // Fires when the surface is created, which is the point where the section starts
            // playing into the view.
            cutEditor.playSection(playerView);
        }

        @Override public void onStop() {
            AppLogger.logDebug(TAG, "surfaceDestroy");
            if (playerView != null) {
                // Stops the view's playback when its surface is destroyed.
                playerView.stop();
            }
        }
    }

    /**
     * Holds the object returned by getInstance.
     */
    private static CutVideoFragment instance = null;

}
