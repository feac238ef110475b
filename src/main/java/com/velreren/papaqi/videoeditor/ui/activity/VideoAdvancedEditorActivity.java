/*
 * Hosts the advanced video editor fragment in an immersive, brightened window. On creation it
 * reads the film id string extra from the launching intent, passes it to a new
 * VideoAdvancedEditorFragment in its arguments bundle and adds that fragment to the
 * video_editor_fragment container. Back presses go to the fragment's goBack first and then to the
 * default handling. Permission results are forwarded to the fragment. The activity also subscribes
 * to the "ppq_capture_flow_finish" event on the data event bus and closes itself when that event
 * arrives.
 */
package com.velreren.papaqi.videoeditor.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.velreren.papaqi.R;
import com.velreren.papaqi.ui.activity.PPQPermissionBaseActivity;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.StatusBarUtils;
import com.velreren.papaqi.videoeditor.ui.fragment.VideoAdvancedEditorFragment;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;

/**
 * 视频高级编辑页面, 承载 VideoAdvancedEditorFragment
 */

public class VideoAdvancedEditorActivity extends PPQPermissionBaseActivity {

    private static final String TAG = "VideoAdvancedEditorActivity";
    /**
     * One key serves both the intent extra read in onCreate and the arguments entry the fragment
     * receives.
     */
    private static final String FILM_ID = "film_id";

    /**
     * Set in onCreate and used to forward permission results; onBackPressed looks the fragment up
     * by container id instead.
     */
    Fragment editorFragment = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_advanced_editor);

        // 沉浸式状态栏
        StatusBarUtils.setImmersive(this);

        // 窗口亮高
        ScreenUtils.setBrightness(this);

        // 获取影片ID
        String filmId = getIntent().getStringExtra(FILM_ID);

        // 创建影片编辑页面
        editorFragment = VideoAdvancedEditorFragment.getInstance();
        // A missing extra gives a null filmId, which is stored in the bundle as null.
        Bundle bundle = new Bundle();
        bundle.putString(FILM_ID, filmId);
        editorFragment.setArguments(bundle);
        // The container id here is the same one onBackPressed searches, so that lookup finds this
        // fragment.
        FragmentUtils.addFragment(getSupportFragmentManager(), editorFragment, R.id.video_editor_fragment);

        // The activity itself is passed as the owner of the subscription.
        observeCaptureFlowFinish();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        AppLogger.logDebug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override protected void onPause() {
        AppLogger.logDebug(TAG, "onPause");
        super.onPause();
    }

    @Override public void onBackPressed() {
        AppLogger.logDebug(TAG, "onBackPressed");
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.video_editor_fragment);
        if (fragment != null && fragment instanceof VideoAdvancedEditorFragment) {
            VideoAdvancedEditorFragment editorFragment = (VideoAdvancedEditorFragment) fragment;
            // goBack runs before the default back handling below, and that handling still runs
            // whatever goBack does.
            editorFragment.goBack();
        }
        super.onBackPressed();
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Relies on onCreate having set editorFragment before any permission request completes.
        editorFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void observeCaptureFlowFinish(){
        DataEventBus.observe(new String[]{"ppq_capture_flow_finish"}, this, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(@Nullable DataReactEvent dataReactEvent) {
                // Null events are ignored; a non-null event is acted on only when its type matches
                // the one subscribed name.
                if (dataReactEvent != null) {
                    AppLogger.logDebug(TAG, " receive data type ", dataReactEvent.getType());
                    String eventType = dataReactEvent.getType();
                    switch (eventType) {
                        case "ppq_capture_flow_finish":
                            VideoAdvancedEditorActivity.this.finish();
                            break;
                    }
                }
            }
        });
    }

}
