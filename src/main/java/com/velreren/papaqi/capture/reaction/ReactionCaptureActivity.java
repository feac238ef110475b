/*
 * Runs a reaction-capture screen: a material video plays in ReactionCapturePlayer while the camera
 * preview records into a small picture-in-picture CameraGLView, with the controls rotated by 90 or
 * -90 degrees to match the device direction. The activity is the view side of
 * ReactionCapturePresenter. Clicks, gestures and lifecycle events are forwarded to the presenter,
 * and the presenter calls back through the listener, camera-view and permission interfaces
 * implemented here; several of those callbacks move their work onto the UI thread with
 * runOnUiThread. The cached camera and material heights, the capture button's CaptureState and the
 * guide flags are shared across these paths. initViews must run before any callback touches a
 * view, and applyOrientation is re-run after layout because it reads measured view sizes.
 */
package com.velreren.papaqi.capture.reaction;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.gpufilter.FilterAdjuster;
import com.iqiyi.video.ppq.camcorder.CameraFilter;
import com.iqiyi.video.ppq.camcorder.CameraGLView;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.R;
import com.velreren.papaqi.audio.AudioManagerHelper;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.http.api.PublishApi;
import com.velreren.papaqi.capture.CaptureAnimationLoader;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.ui.presenter.PreviewCallbacks;
import com.velreren.papaqi.ui.activity.PPQCaptureBaseActivity;
import com.velreren.papaqi.ui.view.AutoHideTextView;
import com.velreren.papaqi.ui.view.FilterScrollView;
import com.velreren.papaqi.ui.view.GuideOverlay;
import com.velreren.papaqi.ui.view.ProgressPieView;
import com.velreren.papaqi.utils.ConfirmDialog;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.FrescoLoader;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.NetworkStateMonitor;
import com.velreren.papaqi.utils.OrientationHelper;
import com.velreren.papaqi.utils.OrientationHelper.OrientationListener.Direction;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.PermissionUtils;
import com.velreren.papaqi.utils.PreviewSize;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.file.FileUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;
import com.velreren.papaqi.videocapture.preview.CameraContract;
import com.velreren.papaqi.videocapture.preview.SlideGestureHandler;
import com.velreren.papaqi.videocapture.preview.TouchGestureDetector;
import com.velreren.papaqi.videocapture.util.CameraUtils;
import com.velreren.papaqi.videocapture.util.EglInitializer;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;
import org.teldetix.datareact.DataReactListener;
import org.teldetix.datareact.DataReactOwner;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements the presenter's callback interfaces itself, which is why initCamera passes this
 * activity to presenter.init several times.
 */
public class ReactionCaptureActivity extends PPQCaptureBaseActivity implements View.OnClickListener,
    View.OnLongClickListener,
    ReactionCaptureEvents.Listener, PreviewCallbacks.PreviewFinishListener,
    PermissionUtils.PermissionCallback,
    CameraContract.CameraView, DataReactOwner {

    private static final String TAG = "ReactionCaptureActivity";

    /**
     * The 135 is only an initial value; initPlayer replaces it before any layout code reads it.
     */
    private int materialHeight = 135;
    /**
     * Computed while the activity object is constructed, before onCreate. The global layout
     * listener in initViews recomputes it and relays out the screen whenever the result changes,
     * for example when a navigation bar is counted or no longer counted.
     */
    private int cameraHeight = computeCameraHeight();

    private ReactionCapturePresenter presenter = new ReactionCapturePresenter();
    private Activity currentActivity;
    /**
     * Forces the first onGlobalLayout pass to run applyOrientation even if cameraHeight has not
     * changed, because before that pass the views have no measured size.
     */
    private boolean layoutInitialized = false;

    private RelativeLayout rootView;
    private TextView noWifiTipText;

    // 面部增强
    private ImageView beautyButton;
    private RelativeLayout beautyLayout;

    private TextView filterText;

    // 创意按钮 & 滤镜按钮
    private RelativeLayout captureButtonLayout;
    private RelativeLayout filterSwitchLayout;
    private LottieAnimationView headsetAnimation;

    // 视频原素材播放器
    private RelativeLayout loadingLayout;
    private TextView loadingText;

    private SimpleDraweeView materialCover;
    private ReactionCapturePlayer materialPlayer;

    private RelativeLayout cameraContainer;
    private RelativeLayout cameraHolderLayout;
    private CameraGLView cameraView;
    private TouchGestureDetector cameraTouchListener;

    // 录制-拍摄
    private LottieAnimationView captureButton;
    private ProgressPieView copyFileProgress;
    private LinearLayout captureTipsLayout;
    private ProgressPieView materialDownloadProgress;
    private AutoHideTextView captureTipsText;
    private TextView captureButtonText;
    private View materialMask;


    private RelativeLayout nextLayout;

    private RelativeLayout switchCameraLayout;

    // 素材标题
    private TextView materialTitleText;
    private TextView nextButtonText;
    private TextView switchCameraText;
    private RelativeLayout copyFileLayout;
    private ImageView backButton;
    private RelativeLayout sideBarLayout;

    // 拍同款选择素材按钮
    private ImageView localVideoButton;

    // 隐藏拍同款小窗口
    private ImageView hideCameraButton;
    private ImageView showCameraButton;

    /**
     * True from the moment playHeadsetGuide schedules the animation until the animation ends, so
     * isRecording cannot schedule it a second time during the 2 s delay or while it plays.
     */
    private boolean headsetGuideRunning = false;
    /**
     * Starts at CLICKABLE. onRefresh sets LOADING, setCaptureNotReady and onSave set the two
     * finish states, and onRetry returns it to CLICKABLE; the presenter reads it through
     * getCaptureConfig.
     */
    private CaptureState captureState = CaptureState.CLICKABLE;

    // 提示文字
    private AutoHideTextView toastText;

    // 滤镜
    private ImageView filterButton;

    private FilterScrollView filterScrollView;

    private AutoHideTextView currentFilterText;

    private AutoHideTextView filterScrollGuide;

    private AutoHideTextView closeCameraGuide;
    private RelativeLayout filterLayout;
    private TextView filterFinishButton;

    private View bottomMaskView;
    private ImageView switchCameraButton;
    private ImageView filterUpdateDot;

    /**
     * Built in initViews and both attached to and started on filterLayout, so showFilterPanel can
     * replay the same slide-in each time the panel opens.
     */
    private TranslateAnimation filterAnimation;

    /**
     * Stays null until the landscape guide has been shown in this activity instance; onPause and
     * isRecording check it before using it.
     */
    private GuideOverlay guideDialog;

    static {
        // Runs once per class load, before any instance is created, so the capture animation is
        // ready by the time initViews binds the capture button.
        CaptureAnimationLoader.loadCaptureAnimation();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        FileLogger.logCapture(TAG, "onCreate");
        // The hook, EGL setup, player profiling and the filter asset copies all run before
        // super.onCreate and setContentView, so they are done before any view or camera object
        // exists.
        beforeCreate();
        EglInitializer.initEgl();
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        CameraUtils.copyBeautyFilter(this);
        CameraUtils.copyFrameFilters(this);
        CameraUtils.copyLutPng((Context) this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.pub_normal_video_capture_activity);
        ScreenUtils.setBrightness(this);
        currentActivity = this;
        // When the intent cannot be parsed, the capture log is uploaded, a short toast is shown
        // and the activity finishes without initViews. cameraView then stays null, which onDestroy
        // and finishCapture check for.
        if (!presenter.parseParams(getIntent())) {
            PublishApi.uploadLog(FileLogger.readCaptureLog(), null);
            ToastUtils.showShortToast(PPQApplication.getInstance(), "params null");
            finishCapture();
        } else {
            // Views must exist before presenter.start, because the presenter calls back into this
            // activity and those callbacks touch views directly.
            initViews();
            presenter.start();
            registerDataListener();
        }
    }

    /**
     * Low-end devices use a 16:9 height from the stored screen width, e.g. 720 * 16 / 9 = 1280.
     * Other devices use the real screen height plus the navigation bar height when one is
     * reported, e.g. 2160 + 126 = 2286.
     */
    private int computeCameraHeight() {
        if (PPQApplication.getInstance().isLowEndDevice()) {
            return AppPrefs.getScreenWidth(PPQApplication.getInstance()) * 16 / 9;
        } else {
            int height = LayoutUtils.getScreenHeight();
            if (LayoutUtils.hasNavigationBarByProperty(PPQApplication.getInstance())) {
                height += LayoutUtils.getNavigationBarHeight(PPQApplication.getInstance());
            }
            return height;
        }
    }

    private void initViews() {

        rootView = (RelativeLayout) findViewById(R.id.root_view);
        // applyOrientation reads getWidth and getHeight of several views, which are zero before
        // layout. This listener re-runs it on the first layout pass and again whenever
        // computeCameraHeight gives a new value, passing the current direction as both old and
        // new.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (cameraHeight != computeCameraHeight() || !layoutInitialized) {
                    layoutInitialized = true;
                    AppLogger.logDebug(TAG, "rlRootView onGlobalLayout materialAndCameraHeight != ViewUtils.getScreenHeight()");
                    cameraHeight = computeCameraHeight();
                    applyOrientation(presenter.getOrientation(), presenter.getOrientation());
                }
            }
        });

        // Must come before initCamera, which reads materialPlayer's layout params and the
        // materialHeight computed here.
        initPlayer();

        materialCover = (SimpleDraweeView) findViewById(R.id.iv_material_cover);

        hideCameraButton = (ImageView) findViewById(R.id.iv_hide_camera);
        hideCameraButton.setOnClickListener(this);
        // Stays invisible until onSwitchChanged shows it in reaction mode; onEnableChanged hides
        // it again.
        hideCameraButton.setVisibility(View.INVISIBLE);

        showCameraButton = (ImageView) findViewById(R.id.v_show_camera_btn);
        showCameraButton.setOnClickListener(this);

        materialMask = findViewById(R.id.v_material_mask);

        // cameraContainer has to be found before initCamera, because on low-end devices initCamera
        // resizes it.
        cameraContainer = (RelativeLayout) findViewById(R.id.rl_camera_glview);

        initCamera();

        // With this constructor the values are pixel offsets: the panel moves vertically from a
        // full screen height away to 96 dp from its laid-out position over 200 ms.
        filterAnimation = new TranslateAnimation(0.0f, 0.0f,
            ScreenUtils.getScreenHeight(ReactionCaptureActivity.this), ScreenUtils.dpToPx(ReactionCaptureActivity.this, 96));
        filterAnimation.setDuration(200);

        filterLayout = (RelativeLayout) findViewById(R.id.filter_rl);
        RelativeLayout.LayoutParams filterParams = (RelativeLayout.LayoutParams) filterLayout.getLayoutParams();
        // Full screen width for now; applyOrientation later replaces the width with one derived
        // from the rotated preview.
        filterParams.width = LayoutUtils.getScreenWidth();
        filterLayout.setLayoutParams(filterParams);
        filterLayout.setVisibility(View.INVISIBLE);
        filterLayout.setAnimation(filterAnimation);
        filterScrollView = (FilterScrollView) findViewById(R.id.filter_scroll_view);
        // The scroll view receives the filter names and the presenter's camera controller, and the
        // first item starts selected.
        filterScrollView.setItems(this, presenter.getFilterNames(), presenter.getCameraController());
        filterScrollView.setVisibility(View.INVISIBLE);
        filterScrollView.selectItem(0);

        currentFilterText = (AutoHideTextView) findViewById(R.id.tv_current_filter);
        currentFilterText.setVisibility(View.INVISIBLE);
        // Pre-fills the label with the last filter name; animateSlide and showFilterPanel
        // overwrite it when a filter is chosen or the panel is first opened.
        currentFilterText.setText(presenter.getFilterNames().get(presenter.getFilterNames().size() - 1));

        filterScrollGuide = (AutoHideTextView) findViewById(R.id.tv_filter_scroll_guide);
        closeCameraGuide = (AutoHideTextView) findViewById(R.id.tv_close_camera_window_guide);

        filterSwitchLayout = (RelativeLayout) findViewById(R.id.ll_filter);
        filterButton = (ImageView) findViewById(R.id.iv_filter);
        filterButton.setOnClickListener(this);

        filterFinishButton = (TextView) findViewById(R.id.iv_filter_finish);
        filterFinishButton.setOnClickListener(this);

        filterUpdateDot = (ImageView) findViewById(R.id.iv_filter_update_dot);
        // The red dot stays visible until the filter scroll guide has been shown once;
        // showFilterPanel sets that preference and hides the dot.
        if (!AppPrefs.isFilterScrollGuideShowed()) {
            filterUpdateDot.setVisibility(View.VISIBLE);
        } else {
            filterUpdateDot.setVisibility(View.INVISIBLE);
        }

        headsetAnimation = (LottieAnimationView) findViewById(R.id.lav_headset);
        headsetAnimation.setVisibility(View.INVISIBLE);

        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);

        nextButtonText = (TextView) findViewById(R.id.ppq_next_button_text);
        nextButtonText.setOnClickListener(this);
        nextButtonText.setText(getString(R.string.ppq_title_next));
        nextButtonText.setVisibility(View.INVISIBLE);

        captureButton = (LottieAnimationView) findViewById(R.id.lav_capture);
        captureButton.setOnClickListener(this);
        // A long click on the capture button goes to onLongClick, a plain click to onClick.
        captureButton.setOnLongClickListener(this);
        captureButtonLayout = (RelativeLayout) findViewById(R.id.rl_capture_btn);
        captureTipsLayout = (LinearLayout) findViewById(R.id.tv_capture_btn_tips_ly);
        materialDownloadProgress = (ProgressPieView) findViewById(R.id.download_material_progressbar);
        captureTipsText = (AutoHideTextView) findViewById(R.id.tv_capture_btn_tips);
        // Tips shown through showText disappear after 3 s; setTextNotHide is used where a tip must
        // stay on screen.
        captureTipsText.setHideDelay(3 * 1000);

        captureButtonText = (TextView) findViewById(R.id.tv_capture_btn_inside_text);
        noWifiTipText = (TextView) findViewById(R.id.tv_material_no_wifi_downloading_tip);
        // Called only after captureButtonText is bound, because resetCaptureButton clears its
        // text.
        resetCaptureButton();

        switchCameraText = (TextView) findViewById(R.id.tv_swtich_camera_btn);

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.loading));

        LottieAnimationView lavLoading = (LottieAnimationView) loadingLayout.findViewById(R.id.lav_loading);
        // The "**" key path matches every layer of the loading animation, so the whole animation
        // is tinted with the loading_yellow color.
        lavLoading.addValueCallback(new KeyPath("**"),
            LottieProperty.COLOR_FILTER, new LottieValueCallback<android.graphics.ColorFilter>(
            new SimpleColorFilter(getResources().getColor(R.color.loading_yellow))));

        copyFileProgress = (ProgressPieView) findViewById(R.id.copy_file_progressbar);
        copyFileLayout = (RelativeLayout) findViewById(R.id.rl_copy_file_progress);

        beautyButton = (ImageView) findViewById(R.id.iv_enable_beauty);
        beautyButton.setOnClickListener(this);
        // Starts selected to match the lighten level 50 and smoothing level 40 set in initCamera;
        // onLockChanged switches the button and both levels together.
        beautyButton.setSelected(true);

        beautyLayout = (RelativeLayout) findViewById(R.id.ll_enable_beauty);
        // beautyText is declared further down the class; applyOrientation hides it with the other
        // side-bar labels.
        beautyText = (TextView) findViewById(R.id.tv_enanble_beauty);
        filterText = (TextView) findViewById(R.id.tv_filter_btn);

        switchCameraLayout = (RelativeLayout) findViewById(R.id.ll_switch_camera);
        switchCameraButton = (ImageView) findViewById(R.id.iv_switch_camera);
        switchCameraButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        sideBarLayout = (RelativeLayout) findViewById(R.id.rl_side_bar);

        localVideoButton = (ImageView) findViewById(R.id.iv_local_video);
        localVideoButton.setOnClickListener(this);
        // Shown again by onStateChanged, onEnableChanged or resetMaterialPreview, and hidden while
        // the filter panel is open or recording runs.
        localVideoButton.setVisibility(View.INVISIBLE);

        toastText = (AutoHideTextView) findViewById(R.id.tv_toast);
        bottomMaskView = findViewById(R.id.v_bottom_mask);

    }

    private void initPlayer() {
        // Screen width divided by the fixed ratio, truncated to an int, e.g. 1080 /
        // 1.7772511848341233 ≈ 607.68 gives 607 px.
        materialHeight = (int) (LayoutUtils.getScreenWidth() / 1.7772511848341233);

        materialPlayer = (ReactionCapturePlayer) findViewById(R.id.material_player);

        materialPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                FileLogger.logCapture(TAG, "mPlayerSurfaceView surfaceCreated()");
                // When the surface appears while the device is not pointing UP, the layout is
                // rotated from UP to the current direction before the presenter attaches the
                // material.
                if (presenter.getOrientation() != OrientationHelper.OrientationListener.Direction.UP) {
                    applyOrientation(OrientationHelper.OrientationListener.Direction.UP, presenter.getOrientation());
                }
                presenter.setPlayerMaterial();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself when
                // it is destroyed.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        RelativeLayout.LayoutParams materialLayoutParams = (RelativeLayout.LayoutParams) materialPlayer
            .getLayoutParams();
        // Only the height is set here; the width keeps whatever the layout file gives it.
        materialLayoutParams.height = materialHeight;
        materialPlayer.setLayoutParams(materialLayoutParams);

        materialTitleText = (TextView) findViewById(R.id.tv_matertial_title);
        materialTitleText.setVisibility(View.INVISIBLE);
    }

    public void initCamera() {

        cameraView = (CameraGLView) findViewById(R.id.camera_glview);
        cameraView.setZOrderMediaOverlay(true);
        cameraView.setVisibility(View.VISIBLE);

        // On low-end devices the camera area gets a fixed 16:9 height. The player is pushed down
        // so that band is centered, and the camera container takes what is left under the
        // material. Example with width 720 and height 1440: cameraHeight 1280, top margin (1440 -
        // 1280) / 2 = 80, materialHeight 405, container height 1280 - 405 = 875.
        if (PPQApplication.getInstance().isLowEndDevice()) {
            cameraHeight = AppPrefs.getScreenWidth(this) * 16 / 9;

            RelativeLayout.LayoutParams playerLayoutParams = (RelativeLayout.LayoutParams) materialPlayer
                .getLayoutParams();
            playerLayoutParams.topMargin = (LayoutUtils.getScreenHeight() - cameraHeight) / 2;
            materialPlayer.setLayoutParams(playerLayoutParams);

            RelativeLayout.LayoutParams cameraLayoutParams = (RelativeLayout.LayoutParams) cameraContainer
                .getLayoutParams();
            cameraLayoutParams.height = cameraHeight - materialHeight;
            cameraContainer.setLayoutParams(cameraLayoutParams);
        }

        // The presenter must be initialized and own the camera before the GL view is configured,
        // since the surface and start/stop listeners set below come from it.
        presenter.init(getActivity(), this, this, this, materialPlayer, this);
        presenter.initCamera(this, this);
        cameraView.initWithCrop(getApplicationContext().getFilesDir().getAbsolutePath());
        cameraView.clearRecordVideoPts();
        // Keeping the EGL context across pause matters because hideSlideHint and showSlideHint
        // pause and resume the GL view directly.
        cameraView.setPreserveEGLContextOnPause(true);
        cameraView.ForcedStereoChannel(true);
        cameraView.setOnGLSurfaceCreatedListener(presenter.getSurfaceListener());

        // These are the beauty-on levels; onLockChanged sets them back to these values or to 0.
        cameraView.setLiveMopiLevel(40);
        cameraView.setLiveLightenLevel(50);
        cameraView.setOnstartStopListener(presenter);

        cameraView.setBitrate(VideoConfig.HIGH_BITRATE);
        cameraView.setProfile(ReactionDefaults.getDefaultTag());

        // Fixes the recording profile at 720 x 1280 with display rotation 0, after the bitrate and
        // default profile tag have been set.
        setCameraProfile();
        // Touches on the preview go through the gesture detector to the presenter's camera
        // listener. The same detector is removed in onSwitchChanged and attached again in
        // showFilterPanel and onEnableChanged.
        cameraTouchListener = new TouchGestureDetector(this, new SlideGestureHandler(getActivity(),
            presenter.getCameraListener()));
        cameraView.setOnTouchListener(cameraTouchListener);
        // Initial muxer hint only; applyOrientation overwrites it with 270 for LEFT and 90 for any
        // other direction.
        cameraView.setMuxerOrientationHint(270);

        cameraHolderLayout = (RelativeLayout) findViewById(R.id.rl_camera_glview_holder);
        // Runs last, once the GL view is fully configured; if the LUT file is absent nothing is
        // applied.
        loadCubeLut();
    }

    /**
     * Returns true when a guide takes over the screen and false otherwise. The first call while
     * the direction is UP shows the landscape guide and marks it shown. Later calls dismiss that
     * guide once the device has turned away from UP, then start the headset guide if the presenter
     * allows it and it is not already running.
     */
    @Override
    public boolean isRecording() {
        AppLogger.logDebug("tag_capture", TAG, "checkGuide start");
        if (!AppPrefs.isReactionModeGuideShowed(this)
            && presenter.getOrientation() == OrientationHelper.OrientationListener.Direction.UP) {
            // 先显示横屏引导吧

            AppLogger.logDebug("tag_capture", TAG, "show guide");

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.capture_landscape_guide_layout, null);
            guideDialog = GuideOverlay.createBuilder(this).setTarget(v).setPosition(3000).show();
            // Dismissing the guide calls this method again. The preference is already set by then,
            // so the call takes the else branch and can go straight on to the headset guide.
            guideDialog.setOnDimissListener(new GuideOverlay.OnDismissListener() {

                @Override
                public void onDismiss(GuideOverlay guide) {
                    isRecording();
                }
            });

            AppPrefs.setReactionModeGuideShowed(this, true);

            return true;
        } else {
            // The guide is only dismissed after rotation when it is still showing; a dismissed or
            // never-shown guide is left alone.
            if (presenter.getOrientation() != OrientationHelper.OrientationListener.Direction.UP
                && (guideDialog != null && guideDialog.isShowing())) {
                AppLogger.logDebug(TAG, "rotate to landscape guide hide");
                guideDialog.dismiss();
            }

            // Marked as shown on this path too, so a user who starts away from UP never sees the
            // landscape guide.
            AppPrefs.setReactionModeGuideShowed(this, true);

            if (presenter.shouldShowReactionTip(this) && !headsetGuideRunning) {
                playHeadsetGuide();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 耳机引导
     */
    private void playHeadsetGuide() {

        // Set before the 2 s delay, so calls to isRecording during the wait do not schedule a
        // second run.
        headsetGuideRunning = true;
        // When the animation ends, the view is hidden and the running flag is cleared, which lets
        // isRecording start the guide again later.
        headsetAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                headsetAnimation.setVisibility(View.INVISIBLE);
                headsetGuideRunning = false;
                onGuideFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // not used
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // not used
            }
        });
        // After 2 s the animation is reset to frame 0 and played. The shown count is increased and
        // the last-shown time stored when playback starts, not when it finishes, so an interrupted
        // animation still counts.
        headsetAnimation.postDelayed(new Runnable() {
            @Override
            public void run() {
                headsetAnimation.setVisibility(View.VISIBLE);
                headsetAnimation.setProgress(0);
                AppLogger.logDebug(TAG, "lavHeadsetGuide playAnimation");
                headsetAnimation.playAnimation();
                AppPrefs.setReactionModeHeadsetGuideShowedCount(headsetAnimation.getContext(),
                    AppPrefs.getReactionModeHeadsetGuideShowedCount(headsetAnimation.getContext()) + 1);
                AppPrefs.updateReactionModeHeadsetGuideShowedLastTime(headsetAnimation.getContext());
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        FileLogger.logCapture(TAG, "onResume ", presenter.getFilmIdString());
        super.onResume();
        LayoutUtils.setFullScreen(this);

        // 打开录制界面统计
        new PingbackBuilder().setBusiness("act")
            .setType("22")
            .setRpage("shoot")
            .setRsn(presenter.getSessionId())
            .report();
        // Runs after full-screen mode is restored, so presenter-driven UI changes apply to the
        // final window layout.
        presenter.onResume(getActivity());
    }

    @Override
    public void onDone() {
        // The preference is checked again inside the delayed task, because another onDone during
        // the 1 s wait could already have shown the guide. Showing and marking happen together, so
        // the guide appears at most once.
        if (!AppPrefs.isCloseCameraWindowGuideShowed()) {
            hideCameraButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AppPrefs.isCloseCameraWindowGuideShowed()) {
                        showCloseCameraGuide();
                        AppPrefs.setCloseCameraWindowGuideShowed();
                    }
                }
            }, 1 * 1000);
        }
    }

    private void showCloseCameraGuide() {
        closeCameraGuide.showText(getString(R.string.capture_close_camera_guide));
        // A 10 px horizontal shake: 350 ms per pass, reversed, with repeat count 6, which gives 7
        // passes or about 2450 ms in total.
        final Animation error = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 10f,
            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        error.setDuration(50 * 7);
        error.setRepeatMode(Animation.REVERSE);
        error.setRepeatCount(6);

        // Posted so the shake starts on the next UI-loop pass, after the guide text has been set
        // up.
        hideCameraButton.post(new Runnable() {
            @Override
            public void run() {
                hideCameraButton.startAnimation(error);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen flags can be lost when another window takes focus, so they are applied again
        // each time focus returns.
        if (hasFocus) {
            LayoutUtils.setFullScreen(this);
        }
    }

    @Override
    public void onToggle(final boolean on, final boolean materialReady) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only materialReady is consulted: the camera window is shown again and the button
                // that restores it is hidden.
                if (materialReady) {
                    cameraContainer.setVisibility(View.VISIBLE);
                    showCameraButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // The presenter pauses before the guide is handled and before the framework pause.
        presenter.onPause();
        if (guideDialog != null) {
            handleGuideEvent();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        FileLogger.logCapture(TAG, "onStop ", presenter.getFilmIdString());
        // Orientation updates stop while the activity is not visible. The network listener is
        // removed only if onRefresh registered it, since unregistering must be guarded with
        // hasListener.
        OrientationHelper.getInstance()
            .stop();
        if (NetworkStateMonitor.hasListener(presenter)) {
            NetworkStateMonitor.unregisterNetworkStateListener(this, presenter);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        FileLogger.logCapture(TAG, "ReactionCaptureActivity onDestroy ", presenter.getFilmIdString());
        AppLogger.logDebug(TAG, "onDestroy");
        // cameraView is null when onCreate finished early after a parse failure.
        if (cameraView != null) {
            cameraView.release();
        }
        AudioManagerHelper.release(this);
        // Cancels any material download still running, so it cannot call back into a destroyed
        // activity.
        presenter.cancelMaterialDownload();
        super.onDestroy();
    }

    private void setCameraProfile() {
        // The recording profile is always 720 x 1280 with display rotation 0; orientation is
        // applied later through the muxer hint in applyOrientation.
        cameraView.setProfileSize(720, 1280);
        AppLogger.logDebug("dhtest", "mCameraGLView.setProfileSize ", 1280, " ",
            720);
        cameraView.setDisplayRotation(0);

        AppLogger.logDebug("dhtest", "mCameraGLView.setDisplayRotation ", 0);
    }

    @Override
    public void onClick(View view) {

        AppLogger.logDebug(TAG, "onclick ... ");

        // Branches by view id; each branch either forwards to the presenter or toggles views
        // locally, and most send a click pingback with the session id first.
        if (view.getId() == R.id.iv_filter_finish) {
            presenter.onFilterConfirm();
        } else if (view.getId() == R.id.iv_filter) {
            presenter.onFilterClick();
        } else if (view.getId() == R.id.iv_switch_camera) {
            // Record state 1 gets the front-camera label and an unselected text; any other state
            // gets the back-camera label and a selected text.
            if (presenter.getRecordState(this) == 1) {
                new PingbackBuilder().setBusiness("act")
                    .setType("20")
                    .setRseat("cam_frnt")
                    .setRsn(presenter.getSessionId())
                    .report();
                switchCameraText.setText(
                    getResources().getString(R.string.pp_publisher_video_with_star_turn_camera_front));
                switchCameraText.setSelected(false);
            } else {
                new PingbackBuilder().setBusiness("act")
                    .setType("20")
                    .setRseat("cam_back")
                    .setRsn(presenter.getSessionId())
                    .report();
                switchCameraText.setSelected(true);
                switchCameraText.setText(
                    getResources().getString(R.string.pp_publisher_video_with_star_turn_camera_back));
            }
        } else if (view.getId() == R.id.lav_capture) {
            FileLogger.logCapture(TAG, "click capture button", presenter.getFilmIdString());
            // The pingback is picked from the recording state before onCaptureClick changes it:
            // cam_off while recording, cam_on otherwise.
            if (presenter.isRecording()) {
                new PingbackBuilder().setBusiness("act")
                    .setType("20")
                    .setRseat("cam_off")
                    .setRsn(presenter.getSessionId())
                    .report();
            } else {
                new PingbackBuilder().setBusiness("act")
                    .setType("20")
                    .setRseat("cam_on")
                    .setRsn(presenter.getSessionId())
                    .report();
            }
            presenter.onCaptureClick(this);
        } else if (view.getId() == R.id.ppq_next_button_text) {
            presenter.onNextClick(this);
        } else if (view.getId() == R.id.iv_local_video) {
            presenter.onImportClick(getActivity());
        } else if (view.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (view.getId() == R.id.iv_enable_beauty) {
            presenter.onFaceTuneToggle();
        } else if (view.getId() == R.id.iv_hide_camera) {
            // Hiding and showing the picture-in-picture window only swaps visibility between the
            // camera container and the button that restores it; recording is not touched.
            new PingbackBuilder().setBusiness("act")
                .setType("20")
                .setRseat("hide_pip")
                .setRsn(presenter.getSessionId())
                .report();
            cameraContainer.setVisibility(View.INVISIBLE);
            showCameraButton.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.v_show_camera_btn) {
            new PingbackBuilder().setBusiness("act")
                .setType("20")
                .setRseat("show_pip")
                .setRsn(presenter.getSessionId())
                .report();
            cameraContainer.setVisibility(View.VISIBLE);
            showCameraButton.setVisibility(View.INVISIBLE);
        }
        AppLogger.logDebug(TAG, "onclick end");
    }

    @Override
    public boolean onLongClick(View v) {
        boolean isLongPress = false;
        // Only the capture button handles long clicks, which start the prologue. Returning true
        // consumes the long press, so onClick does not also fire for it.
        switch (v.getId()) {
            case R.id.lav_capture:
                presenter.onPrologueClick(getActivity());
                isLongPress = true;
                break;

        }
        return isLongPress;
    }

    @Override
    public SurfaceTexture.OnFrameAvailableListener getFrameListener() {
        // The GL view itself receives the camera's frame-available events.
        return cameraView;
    }

    @Override
    public void setPreviewing(boolean previewing) {
        cameraView.setCameraState(previewing);
    }

    @Override
    public void setPreviewSize(int width, int height) {
        cameraView.setCameraPreviewSize(width, height);
        FileLogger.logCapture("mCameraGLView.setCameraPreviewSize ", width, " ", height);
    }

    @Override
    public void setCamera(Camera camera) {
        // Exceptions from starting the preview are printed and swallowed, so a failed camera start
        // leaves the activity running without a preview.
        try {
            cameraView.startPreview(camera);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void releasePreview() {
        cameraView.stopPreview();
    }

    @Override
    public void startRecord(String outputPath) {
        cameraView.startRecord(outputPath);
    }

    @Override
    public void onPreviewReady() {
        AppLogger.logDebug(TAG, "stopGLRecord");
        // Stopping GL recording here ends the segment in the view that getRecordedDuration reads
        // from.
        cameraView.stopRecord();
    }

    private Activity getActivity() {
        return this;
    }

    @Override
    public void animateSlide(float fraction, int position, boolean byClick) {
        // Only settled positions act: fractions strictly between 0 and 1, i.e. mid-swipe, are
        // ignored. A click and a swipe send different pingbacks carrying the position and the
        // filter-name plan.
        if (fraction >= 1 || fraction <= 0) {

            if (byClick) {
                new PingbackBuilder().setBusiness("act")
                    .setType("20")
                    .setRseat("fltr_sel")
                    .setRsn(presenter.getSessionId())
                    .setAbTest(AppPrefs.getFilterNamePlanName())
                    .setIsEmpty(String.valueOf(position))
                    .report();
            } else {
                new PingbackBuilder().setBusiness("act")
                    .setType("20")
                    .setRseat("fltr_swipe")
                    .setRsn(presenter.getSessionId())
                    .setIsEmpty(String.valueOf(position))
                    .setAbTest(AppPrefs.getFilterNamePlanName())
                    .report();
            }

            // A null filter file path means the plain portrait filter with no adjuster; otherwise
            // the camera-raw filter is loaded from that file.
            if (null == presenter.getFilterFilePath(this, position)) {
                cameraView.setCameraFilterWithAdjuster(CameraFilter.FILTER_PORTRAIT_NORMAL, null);
            } else {
                cameraView.setCameraFilterWithAdjuster(CameraFilter.FILTER_PORTRAIT_PS_CAMERARAW,
                    new FilterAdjuster.PsCameraRawFilterAdjuster(presenter.getFilterFilePath(this, position)));
            }
            filterScrollView.selectItem(position);
            // The filter button is highlighted for every position except 0; choosing position 0
            // clears it.
            filterButton.setSelected(position != 0);
            currentFilterText.showText(presenter.getFilterNames().get(position));
        }
    }

    private void openVideoPicker() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 1; the result comes back through onActivityResult and is passed to the
        // presenter.
        startActivityForResult(intent, 1);
    }

    @Override
    public CaptureState getCaptureConfig() {
        return captureState;
    }

    @Override
    public void onOpenVideoPicker() {
        openVideoPicker();
    }

    @Override
    public void onRequestStoragePermission() {
        ensureStoragePermission();
    }

    private void loadCubeLut() {
        // 图片LUT
        String cubelutCompressed = getFilesDir().getPath() + "/cubelut_compressed.png";
        // Without the compressed LUT file in the app's files directory, no whitening LUT is set
        // and the preview stays as the filters leave it.
        if (!FileUtils.fileExists(cubelutCompressed)) {
            AppLogger.logDebug(TAG, "cubelut file not exists");
            return;
        }

        AppLogger.logDebug(TAG, "setWhitenLut ... ");
        cameraView.setWhitenLut(cubelutCompressed);
    }

    @Override
    public void onBackPressed() {
        AppLogger.logDebug(TAG, "onBackPressed");
        // When no guide consumes the back press, the presenter's save-draft flow handles it
        // instead of the default finish.
        if (!handleGuideEvent()) {
            presenter.onSaveDraftClick(this);
        }
    }

    @Override
    public void finishCapture() {
        // The start/stop listener is detached before finish, so the presenter gets no further
        // recording callbacks from the GL view while the activity closes.
        if (cameraView != null) {
            cameraView.setOnstartStopListener(null);
        }
        finish();
    }

    @Override
    public void onSurfaceChanged(int w, int h) {
        AppLogger.logDebug(TAG, "doFocus");
    }

    @Override
    public void onNameChanged(final String material) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the callback may arrive from elsewhere; the cover
                // is loaded from the local file path through the file scheme.
                FrescoLoader.loadImage(materialCover, "file:///" + material);
                materialCover.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onOrientationChanged(Direction old, Direction direction) {
        applyOrientation(old, direction);
    }

    private void applyOrientation(Direction old, Direction direction) {

        // UP is treated as LEFT, so the UP case of the switch below is never reached. LEFT gives
        // 90 degrees, RIGHT -90, and any other direction leaves the angle at 0.
        if (direction == OrientationHelper.OrientationListener.Direction.UP) {
            direction = OrientationHelper.OrientationListener.Direction.LEFT;
        }

        int angle = 0;
        switch (direction) {
            case UP:
            case LEFT:
                angle = 90;
                break;
            case RIGHT:
                angle = -90;
                break;
        }

        List<View> views = new ArrayList<View>();
        views.add(beautyLayout);
        views.add(filterSwitchLayout);
        views.add(switchCameraLayout);
        views.add(captureButtonLayout);
        views.add(headsetAnimation);
        views.add(loadingLayout);

        // Duration 0 makes the rotation of all six controls take effect at once instead of
        // animating.
        AnimatorSet set = new AnimatorSet();
        for (View view : views) {
            set.play(ObjectAnimator.ofFloat(view, "rotation", angle));
        }
        set.setDuration(0);
        set.start();

        final int finalAngle = angle;

        // Posted so closeCameraGuide has been measured and getWidth is not 0 when its offset is
        // computed.
        closeCameraGuide.post(new Runnable() {
            @Override
            public void run() {
                ReactionAnimations.animateTranslationRotation(closeCameraGuide,
                    closeCameraGuide.getWidth() / 2 - LayoutUtils.dpToPx(PPQApplication.getInstance(), 14),
                    0, finalAngle, 0);
            }
        });

        int borderWidth = LayoutUtils.dpToPx(this, 5);
        // Scales and margin handed to the player's layout. Example: cameraHeight 1920, player
        // width 1080 and materialHeight 607 give widthScale ≈ 1.78; root width 1080 gives
        // heightScale ≈ 1.78; horiMargin = (1920 - 607) / 2 = 656.
        float widthScale = (float) cameraHeight / materialPlayer.getWidth();
        float heightScale = (float) rootView.getWidth() / materialHeight;

        int horiMargin = (cameraHeight - materialHeight) / 2;

        bottomMaskView.setVisibility(View.INVISIBLE);

        beautyText.setVisibility(View.INVISIBLE);
        switchCameraText.setVisibility(View.INVISIBLE);
        filterText.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams cameraViewLayoutParams = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        // A 2 dp inset on every side of the GL view inside its container; the old direction
        // argument is not used in the layout below.
        int border = LayoutUtils.dpToPx(this, 2);
        cameraViewLayoutParams.setMargins(border, border, border, border);
        cameraView.setLayoutParams(cameraViewLayoutParams);

        // Every orientation change puts the camera back into the small bottom-right window, even
        // if the filter panel had enlarged it.
        layoutSmallCameraWindow();

        // Despite its name, halfWidth is the 16:9 height of the padded width. Example at density 3
        // with a width of 1080: 1080 - 96 = 984, 984 * 16 / 9 = 1749, and the panel width becomes
        // 1749 - 12 = 1737.
        int screenWidthWithoutPadding = LayoutUtils.getScreenWidth() - LayoutUtils.dpToPx(this, 32);
        int halfWidth = screenWidthWithoutPadding * 16 / 9;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterLayout.getLayoutParams();
        layoutParams.width = halfWidth - LayoutUtils.dpToPx(this, 4);
        filterLayout.setLayoutParams(layoutParams);
        //绕中心点旋转90°后，坐标有点变化，具体计算方法应该是：绕中心点旋转前坐标（逆时针旋转90度，不同角度不同解），加上
        //旋转后该View的高度X0，即为旋转后该点坐标。
        int filterToLeft = (halfWidth - filterLayout.getHeight()) / 2 - LayoutUtils.dpToPx(this, 4);
        // These offsets use the panel's height from the last layout pass, so they are only right
        // once layout has happened, which is why the global layout listener calls this again.
        int filterToTop = (halfWidth - filterLayout.getHeight()) / 2;
        int filterAngel = 90;
        // For RIGHT the panel turns the other way and its horizontal offset is recomputed. With
        // the numbers above and a panel height of 200: -(984 - 100 - 874) = -10.
        if (direction == OrientationHelper.OrientationListener.Direction.RIGHT) {      //对应 -90度
            filterAngel = -90;
            filterToLeft = -(screenWidthWithoutPadding - filterLayout.getHeight() / 2 - halfWidth / 2);
        }
        ReactionAnimations.animateTranslationRotation(filterLayout, -filterToLeft, -filterToTop, filterAngel, 0);

        //旋转为90°或者-90°后，左边距确保是0，CameraView屏幕顶部居中，因此Toast 的top设置为半个屏幕高度，即1/2 Rootview的高度
        //高度直接基于Toast自己的高度来计算，不写死，并且考虑自己的margin，做一次与当前CameraView的底部对齐
        int toastHalfHeight = toastText.getHeight() / 2;
        // The toast moves up to half the root height, corrected by half its own height plus its
        // bottom margin. Example: root height 2340, toast height 100, margin 48 gives -1170 + 50 +
        // 48 = -1072.
        int toastMarginBottom = ((RelativeLayout.LayoutParams) toastText.getLayoutParams()).bottomMargin;
        int toastNewTranslationY = toastHalfHeight + toastMarginBottom;   //测量的是悬浮在cameraView底部Toast的一半值
        int currentToFinalY = rootView.getHeight() / 2 - rootView.getHeight() + toastNewTranslationY;
        //CurrentTextY(Top+tranlseY)
        ReactionAnimations.animateTranslationRotation(toastText, 0, currentToFinalY, filterAngel, 0);

        //旋转90°后，相对原有位置做个右移动（旋转为-90°则左移，正好是变成相反数）,具体概念同FilterLayout位移
        int filterMargin = LayoutUtils.dpToPx(this, 20);
        // Offset of 20 dp plus half the label height, e.g. 60 + 30 = 90 px at density 3, negated
        // for RIGHT.
        int yOff = filterMargin + currentFilterText.getHeight() / 2;
        int xOff = (direction == OrientationHelper.OrientationListener.Direction.RIGHT) ? -yOff : yOff;
        ReactionAnimations.animateTranslationRotation(currentFilterText, xOff, 0, filterAngel, 0);

        // The filter guide text only rotates, with the same angle as the filter panel.
        ReactionAnimations.animateRotation(filterScrollGuide, filterAngel, 0);

        // The tips sit just beside the capture button: half its width plus 8 dp across, and half
        // its height plus 8 dp plus half the tips height up.
        int captureButtonXOff = -(captureButton.getWidth() / 2 + LayoutUtils.dpToPx(getActivity(), 8));
        int captureButtonYOff =
            -(captureButton.getHeight() / 2 + LayoutUtils.dpToPx(getActivity(), 8) + captureTipsText.getHeight() / 2);
        // The X and Y results are swapped when applied to noWifiTipText below, because the text is
        // rotated a quarter turn.
        int backX =
            rootView.getHeight() / 2 - LayoutUtils.dpToPx(getActivity(), 8) - noWifiTipText.getHeight() / 2;

        int backY = LayoutUtils.dpToPx(getActivity(), 8) + noWifiTipText.getHeight() / 2 - rootView.getWidth() / 2;
        // The material mask moves to the corner that matches the rotation, and the muxer hint is
        // set to match: top-left with hint 270 for LEFT, bottom-right with hint 90 otherwise.
        if (direction == OrientationHelper.OrientationListener.Direction.LEFT) {
            //绕中心点旋转90°后，以自己的父view(A)的中心坐标为原点（0,0），自己的比较小以自己中心为原点(X0,Y0)，根据旋转规则逆时针旋转90°,坐标点为（X0*COS90,Y0*SIN90），即（-Y0，X0反方向）
            //因此当前父View中心，作为原点，自己最终坐标位置为，减去-Y0（Y0的反方向），加上X0
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) materialMask.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            materialMask.setLayoutParams(layoutParams1);
            cameraView.setMuxerOrientationHint(270);
            AppLogger.logDebug("dhtest", "mCameraGLView.setMuxerOrientationHint ", 270);
        } else {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) materialMask.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams1.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams1.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            materialMask.setLayoutParams(layoutParams1);
            cameraView.setMuxerOrientationHint(90);
            AppLogger.logDebug("dhtest", "mCameraGLView.setMuxerOrientationHint ", 90);
        }

        // These two use angle rather than filterAngel, so for a direction other than LEFT or RIGHT
        // they stay unrotated while the filter views still turn by 90.
        ReactionAnimations.animateTranslationRotation(captureTipsLayout, captureButtonXOff, captureButtonYOff, angle, 0);

        ReactionAnimations.animateTranslationRotation(noWifiTipText, backY, -backX, angle, 0);

        // The player applies its own rotated layout from the scales and margin computed above.
        materialPlayer.applyOrientationLayout(angle, direction, widthScale, heightScale, borderWidth, horiMargin);
    }

    @Override
    public void showFilterPanel() {
        // The camera window grows to the padded screen width and its 16:9 height, e.g. 984 x 1749
        // px on a 1080 px wide screen at density 3.
        int cameraWidth = LayoutUtils.getScreenWidth() - LayoutUtils.dpToPx(this, 32);
        layoutFullCameraWindow(cameraWidth, cameraWidth * 16 / 9);
        // Reattaches the gesture detector that onSwitchChanged may have removed.
        cameraView.setOnTouchListener(cameraTouchListener);
        filterLayout.setVisibility(View.VISIBLE);
        currentFilterText.setVisibility(View.INVISIBLE);
        filterLayout.startAnimation(filterAnimation);
        captureButton.setVisibility(View.INVISIBLE);
        filterScrollView.setVisibility(View.VISIBLE);
        sideBarLayout.setVisibility(View.INVISIBLE);
        filterFinishButton.setVisibility(View.VISIBLE);
        localVideoButton.setVisibility(View.INVISIBLE);
        nextLayout.setVisibility(View.INVISIBLE);
        captureTipsLayout.setVisibility(View.INVISIBLE);
        filterUpdateDot.setVisibility(View.INVISIBLE);
        captureButtonText.setVisibility(View.INVISIBLE);
        // 首次打开滤镜时展示滑动引导
        if (!AppPrefs.isFilterScrollGuideShowed()) {
            List<String> filterNames = presenter.getFilterNames();
            // On the very first opening the label shows the first filter name, or an empty string
            // when there are no filters, then the guide is marked shown so it never repeats.
            currentFilterText.showText(filterNames.size() > 0 ? filterNames.get(0) : "");
            filterScrollGuide.showText(getString(R.string.capture_filter_scroll_guide));
            AppPrefs.setFilterScrollGuideShowed();
        }
    }

    /**
     * The window is centered at the bottom with a 16 dp margin; the material mask and the hide
     * button are hidden while it is large.
     */
    public void layoutFullCameraWindow(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraContainer.getLayoutParams();
        params.height = height;
        params.width = width;

        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = LayoutUtils.dpToPx(this, 16);

        cameraContainer.setLayoutParams(params);

        materialMask.setVisibility(View.INVISIBLE);
        hideCameraButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Fixed 94 x 164 dp window, 16 dp from the bottom-right corner. The BELOW rule is dropped so
     * the window does not stay anchored under another view.
     */
    public void layoutSmallCameraWindow() {
        RelativeLayout.LayoutParams cameraViewLayoutParams = (RelativeLayout.LayoutParams) cameraContainer
            .getLayoutParams();
        cameraViewLayoutParams.width = LayoutUtils.dpToPx(this, 94);
        cameraViewLayoutParams.height = LayoutUtils.dpToPx(this, 164);
        cameraViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cameraViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cameraViewLayoutParams.bottomMargin = LayoutUtils.dpToPxTyped(this, 16);
        cameraViewLayoutParams.rightMargin = LayoutUtils.dpToPxTyped(this, 16);

        cameraViewLayoutParams.removeRule(RelativeLayout.BELOW);
        cameraContainer.setLayoutParams(cameraViewLayoutParams);

        cameraContainer.setVisibility(View.VISIBLE);
        showCameraButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the normal capture controls after the filter panel closes and puts the camera back
     * into the small window.
     */
    @Override
    public void onStateChanged(boolean paused, boolean canResetMaterial) {
        captureButton.setVisibility(View.VISIBLE);
        captureButtonText.setVisibility(View.VISIBLE);

        // Not paused shows the import button. Paused leaves it alone and shows the material player
        // unless the material can be reset.
        if (!paused) {
            localVideoButton.setVisibility(View.VISIBLE);
        } else {
            if (!canResetMaterial) {
                materialPlayer.setVisibility(View.VISIBLE);
            }
        }
        backButton.setVisibility(View.VISIBLE);
        nextLayout.setVisibility(View.VISIBLE);

        filterLayout.setVisibility(View.GONE);
        filterScrollView.setVisibility(View.GONE);
        sideBarLayout.setVisibility(View.VISIBLE);
        layoutSmallCameraWindow();

        captureTipsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the UI into recording: gestures on the preview are detached, side and import
     * controls are hidden, and the capture button animation starts.
     */
    @Override
    public void onSwitchChanged(boolean needDownloadMaterial) {
        if (presenter.isReactionMode()) {
            hideCameraButton.setVisibility(View.VISIBLE);
        }
        cameraView.setOnTouchListener(null);
        // Without a material download the whole material window is hidden; with one only its title
        // is hidden.
        if (!needDownloadMaterial) {
            materialPlayer.setMaterialWindowVisibility(false);
        } else {
            materialPlayer.setMaterialTitleVisibility(false);
        }
        materialPlayer.setControlBarVisibility(true);
        localVideoButton.setVisibility(View.INVISIBLE);
        sideBarLayout.setVisibility(View.INVISIBLE);
        captureTipsText.setText("");
        materialDownloadProgress.setVisibility(View.GONE);

        nextLayout.setVisibility(View.INVISIBLE);
        startCaptureButton();

        // The button state depends on whether the presenter reports more than its minimum length
        // recorded: ready to finish via onSave, or not ready with the text dimmed to 30.
        if (presenter.isMoreThanMin()) {
            onSave();
        } else {
            setCaptureNotReady();
        }

    }

    /**
     * Handles a failed material download: the network listener is removed, a persistent failure
     * tip is shown and the button becomes a retry button.
     */
    @Override
    public void onReset() {
        if (NetworkStateMonitor.hasListener(presenter)) {
            NetworkStateMonitor.unregisterNetworkStateListener(this, presenter);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                materialDownloadProgress.setVisibility(View.GONE);
                captureTipsText.setTextNotHide(getString(R.string.capture_material_downloading_failed));
                showMaterialDownloadRetry();
            }
        });
    }

    /**
     * Returns the UI from recording to idle. In reaction mode away from UP the camera goes back to
     * the small window, and the button animation is stopped before its progress is reset.
     */
    @Override
    public void onEnableChanged(boolean needHangUpCamera, boolean canReset) {

        if (presenter.isReactionMode() && presenter.getOrientation() != OrientationHelper.OrientationListener.Direction.UP) {
            layoutSmallCameraWindow();
        }
        cameraContainer.setVisibility(View.VISIBLE);
        showCameraButton.setVisibility(View.INVISIBLE);
        hideCameraButton.setVisibility(View.INVISIBLE);

        stopCaptureButton();
        resetCaptureButton();

        // No hang-up shows the import button; with a hang-up the material window is shown only
        // when it can be reset.
        if (!needHangUpCamera) {
            localVideoButton.setVisibility(View.VISIBLE);
        } else {
            if (canReset) {
                materialPlayer.setMaterialWindowVisibility(true);
            }
        }
        cameraView.setOnTouchListener(cameraTouchListener);
        sideBarLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        nextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The title argument is not used; only the button and the material window change.
     */
    private void showMaterialPreview(String title) {
        setCaptureButtonClickable(true);
        materialPlayer.setMaterialWindowVisibility(false);
    }

    /**
     * Drops the BELOW rule from the camera container, hides the player and re-enables the capture
     * and import buttons.
     */
    public void resetMaterialPreview() {
        RelativeLayout.LayoutParams cameraViewLayoutParams = (RelativeLayout.LayoutParams) cameraContainer
            .getLayoutParams();

        cameraViewLayoutParams.removeRule(RelativeLayout.BELOW);
        cameraContainer.setLayoutParams(cameraViewLayoutParams);

        materialPlayer.setVisibility(View.INVISIBLE);
        setCaptureButtonClickable(true);
        localVideoButton.setVisibility(View.VISIBLE);
    }

    @Override
    public long getRecordedDuration() {
        // The GL view's recorded presentation time, in microseconds.
        return cameraView.getRecordVideoPtsUs();
    }

    @Override
    public void onPathSelected(final String title) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While recording, the new title and material window are not shown, so the view
                // being recorded is not changed mid-take.
                if (!presenter.isRecording()) {
                    materialTitleText.setText(title);
                    materialTitleText.setVisibility(View.VISIBLE);
                    materialPlayer.setMaterialWindowVisibility(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /**
     * Replaces the opacity of the button's rectangle layer with a constant; Lottie opacity runs 0
     * to 100, so 100 is fully opaque and 30 is dimmed.
     */
    private void setRectangleFill(final int alpha) {
        captureButton.addValueCallback(new KeyPath("point", "Rectangle 1", "Fill 1"), LottieProperty.OPACITY,
            new LottieValueCallback<Integer>() {
                @Override
                public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                    return alpha;
                }
            });
    }

    /**
     * Same as setRectangleFill but for the text layer inside the button animation; 0 hides it.
     */
    private void setTextFill(final int alpha) {
        captureButton.addValueCallback(new KeyPath("text", "text 1", "Fill 1"), LottieProperty.OPACITY,
            new LottieValueCallback<Integer>() {
                @Override
                public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                    return alpha;
                }
            });
    }

    /**
     * Posted to the UI thread, so it can be called from any thread.
     */
    public void showLongClickTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                captureTipsText.showText(getString(R.string.capture_long_click_prologue));
            }
        });
    }

    @Override
    public void onStageChanged(final int countDown) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The animation's own text is hidden and captureButtonText is moved from the
                // button center to its right edge with a 15 dp margin, to show the remaining
                // seconds, e.g. countDown 3 shows 还剩3秒. resetCaptureTextLayout restores the
                // centered layout.
                setTextFill(0);
                RelativeLayout.LayoutParams captureTextLayoutParams = (RelativeLayout.LayoutParams) captureButtonText
                    .getLayoutParams();
                captureTextLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                captureTextLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, captureButton.getId());
                captureTextLayoutParams.rightMargin = LayoutUtils.dpToPx(ReactionCaptureActivity.this, 15);
                captureTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                captureButtonText.setText("还剩" + countDown + "秒");
            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // The mask size comes from computePreviewSize with the small window's 164 dp and 94 dp
        // sizes and the reported w and h, so the mask follows the material's new size.
        PreviewSize size = ReactionCaptureUtil.computePreviewSize(LayoutUtils.dpToPx(getActivity(), 164),
            LayoutUtils.dpToPx(getActivity(), 94), w, h);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) materialMask.getLayoutParams();
        params.width = size.getWidth();
        params.height = size.getHeight();
        materialMask.setLayoutParams(params);
        materialMask.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the right-aligned countdown layout from onStageChanged.
     */
    private void resetCaptureTextLayout() {
        RelativeLayout.LayoutParams captureTextLayoutParams = (RelativeLayout.LayoutParams) captureButtonText
            .getLayoutParams();
        captureTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        captureTextLayoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
        captureTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    }

    /**
     * Returns the button to idle: clickable, full progress range 0 to 1 at frame 0, empty label
     * and both layers opaque. The range reset matters because the animation end listener narrows
     * it to 0.5 to 1.
     */
    private void resetCaptureButton() {
        setCaptureButtonClickable(true);
        captureButton.setMinAndMaxProgress(0.0f, 1.0f);
        captureButton.setProgress(0);
        captureButtonText.setText("");
        setRectangleFill(100);
        setTextFill(100);
    }

    /**
     * Enters the download state: the network listener is registered here and removed in onStop,
     * onReset or onRetry. The button is disabled and dimmed and the state becomes LOADING.
     */
    @Override
    public void onRefresh() {
        AppLogger.logDebug(TAG, "updateUIShowMaterialLoading ppq_capture_material_downloading");
        NetworkStateMonitor.registerNetworkStateListener(this, presenter);
        materialDownloadProgress.setVisibility(View.VISIBLE);
        materialDownloadProgress.setShowImage(false);
        materialDownloadProgress.setShowText(false);
        captureTipsText.setTextNotHide(getString(R.string.ppq_capture_material_downloading));
        captureState = CaptureState.LOADING;
        noWifiTipText.setVisibility(View.INVISIBLE);
        captureButtonText.setText("");
        setCaptureButtonClickable(false);
        setRectangleFill(30);
        setTextFill(0);
    }

    /**
     * Turns the button label into a retry action; tapping it clears the label and asks the
     * presenter to download again.
     */
    private void showMaterialDownloadRetry() {
        setCaptureButtonClickable(true);
        setRectangleFill(100);
        setTextFill(100);
        captureButtonText.setText(getString(R.string.capture_material_downloading_retry));
        captureButtonText.setVisibility(View.VISIBLE);
        captureButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureButtonText.setText("");
                presenter.onDownloadMaterialClick();
            }
        });
        resetCaptureTextLayout();
    }

    @Override
    public void onSave() {
        // The state is set on the calling thread, while the visible changes are posted to the UI
        // thread.
        captureState = CaptureState.CAPTURE_READY_TO_FINISH;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTextFill(100);
                setCaptureButtonClickable(true);
            }
        });
    }

    /**
     * Marks that too little has been recorded to finish; the button text is dimmed but stays
     * clickable.
     */
    private void setCaptureNotReady() {
        captureState = CaptureState.CAPTURE_NOT_READY_FINISH;
        setTextFill(30);
    }

    /**
     * Click and long click are always enabled or disabled together, so a disabled button cannot
     * start the prologue either.
     */
    private void setCaptureButtonClickable(boolean clickable) {
        captureButton.setClickable(clickable);
        captureButton.setLongClickable(clickable);
    }

    /**
     * Plays the animation once without looping; captureAnimationListener then switches to a loop
     * over the second half.
     */
    private void startCaptureButton() {
        AppLogger.logDebug(TAG, "startCaptureBtn");
        captureButton.cancelAnimation();
        captureButton.loop(false);
        captureButton.addAnimatorListener(captureAnimationListener);
        captureButton.playAnimation();
    }

    /**
     * Removes the listener before cancelling, so the cancel cannot trigger the switch into the
     * looping half.
     */
    private void stopCaptureButton() {
        AppLogger.logDebug(TAG, "stopCaptureBtn");
        captureButton.removeAnimatorListener(captureAnimationListener);
        captureButton.cancelAnimation();
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {

    }

    /**
     * Pauses the GL view; showSlideHint resumes it, relying on the EGL context kept by
     * setPreserveEGLContextOnPause.
     */
    @Override
    public void hideSlideHint() {
        cameraView.onPause();
    }

    @Override
    public void showSlideHint() {
        cameraView.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled: once storage write permission is held, the video picker
        // opens.
        if (requestCode == 2
            && PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openVideoPicker();
        }
    }

    @Override
    public void onPermissionsDenied(List<String> deniedPermissions) {
        // Only the first denied permission is inspected. A missing camera or microphone permission
        // closes the screen; any other denial, or a null or empty list, leaves it open.
        if (deniedPermissions != null && deniedPermissions.size() > 0 && deniedPermissions.get(0) != null) {
            if (deniedPermissions.get(0).equals(Manifest.permission.CAMERA)
                || deniedPermissions.get(0).equals(Manifest.permission.RECORD_AUDIO)) {
                finishCapture();
            }
        }
    }

    @Override
    public void showMessageRes(int rid) {
        // The toast is drawn vertically, and the boolean passed is true unless the device points
        // RIGHT, which matches the -90 rotation used there.
        ToastUtils.showVerticalToast(this, getResources().getString(rid),
            presenter.getOrientation() != OrientationHelper.OrientationListener.Direction.RIGHT, Toast.LENGTH_LONG);
    }

    @Override
    public double getDuration() {
        // Returns the audio helper's volume ratio for this context.
        return AudioManagerHelper.getVolumeRatio(this);
    }

    @Override
    public void onProgressChanged(final int progress) {
        // Download progress for the material, shown on the capture button's progress pie.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                materialDownloadProgress.setProgress(progress);
            }
        });
    }

    @Override
    public void onTextUpdated(boolean isShot, String title) {
        // A shot material shows the preview; otherwise the camera layout is reset and the player
        // hidden.
        if (isShot) {
            showMaterialPreview(title);
        } else {
            resetMaterialPreview();
        }
    }

    @Override
    public void showTitle(final SpannableStringBuilder builder, final boolean isUpdatingMaterial) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The no-wifi tip is visible only while a material update is running, and in that
                // case the download tip and progress are cleared. The capture button is reset
                // either way.
                noWifiTipText.setText(builder);
                noWifiTipText.setVisibility(isUpdatingMaterial ? View.VISIBLE : View.INVISIBLE);
                resetCaptureButton();

                if (isUpdatingMaterial) {
                    captureTipsText.setText("");
                    materialDownloadProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Bound in initViews and hidden by applyOrientation along with the filter and switch-camera
     * labels.
     */
    private TextView beautyText;

    /**
     * Asks whether to keep downloading without wifi, rotated to the current direction. The first
     * button calls showNoWifiContinueTip, the second resumes the download.
     */
    @Override
    public void onCancel() {
        new ConfirmDialog.DialogBuilder().setCancelable(true)
            .setTitleVisible(false)
            .setBold(true)
            .setCenteredMessage(true)
            .setMessage(
                PPQApplication.getInstance()
                    .getResources()
                    .getString(R.string.capture_material_downloading_no_wifi_continue_tips))
            .setButtonTexts(new String[] {
                PPQApplication.getInstance()
                    .getResources()
                    .getString(R.string.ppq_cancel),
                PPQApplication.getInstance()
                    .getResources()
                    .getString(R.string.capture_material_downloading_no_wifi_continue_yes)
            })
            .setButtonColors(new int[] {
                PPQApplication.getInstance()
                    .getResources()
                    .getColor(R.color.ppq_confirm_dialog_left_color_666666),
                PPQApplication.getInstance()
                    .getResources()
                    .getColor(R.color.ppq_color_FFD924)
            })
            .setButtonBold(new boolean[] {
                false,
                true
            })
            .setCanceledOnTouchOutside(true)
            .setBold(true)
            .setClickListener(new ConfirmDialog.DialogClickListener() {
                @Override
                public void onClick(Context context, int which) {
                    switch (which) {
                        case 0:
                            presenter.showNoWifiContinueTip(getActivity());
                            break;
                        case 1: {
                            presenter.resumeDownload();
                            break;
                        }
                    }
                }
            })
            .setActivity(getActivity())
            .show(presenter.getOrientation());
    }

    @Override
    public void onProgress(final int progress) {
        // Copy progress for the file being copied, separate from the material download progress.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                copyFileProgress.setProgress(progress);
            }
        });
    }

    @Override
    public void onCapture() {
        // The copy progress pie is shown without image or text; onVisibilityChanged hides the
        // layout again.
        copyFileLayout.setVisibility(View.VISIBLE);
        copyFileProgress.setVisibility(View.VISIBLE);
        copyFileProgress.setShowImage(false);
        copyFileProgress.setShowText(false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the copy progress layout on the UI thread.
                copyFileLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onFlashChanged(final boolean open) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the loading overlay when open is true and hides it otherwise.
                loadingLayout.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onMuteChanged(final boolean mute) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the capture button when mute is true and hides it otherwise.
                captureButton.setVisibility(mute ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Undoes the download-failure state: the network listener is removed and the button, label and
     * tips go back to idle with the state CLICKABLE.
     */
    @Override
    public void onRetry() {
        if (NetworkStateMonitor.hasListener(presenter)) {
            NetworkStateMonitor.unregisterNetworkStateListener(this, presenter);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetCaptureTextLayout();
                resetCaptureButton();
                materialDownloadProgress.setVisibility(View.GONE);
                captureButtonText.setText("");
                captureTipsText.setVisibility(View.INVISIBLE);
                captureState = CaptureState.CLICKABLE;
            }
        });
    }

    @Override
    public void onFocusChanged(final boolean focus) {

        // Posted through the tips view; when focus is true the long-click tip is shown for its 3 s
        // hide delay.
        captureTipsText.post(new Runnable() {
            @Override
            public void run() {
                if (focus) {
                    showLongClickTip();
                }
            }
        });
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onLockChanged(boolean locked) {
        // Beauty on uses lighten 50 and smoothing 40, the same as initCamera; off sets both to 0.
        beautyButton.setSelected(locked);
        cameraView.setLiveLightenLevel(locked ? 50 : 0);
        cameraView.setLiveMopiLevel(locked ? 40 : 0);
    }

    @Override
    public void onMessage(int msgId, String filmId) {
        FileLogger.logCapture(TAG, "goToNextPage ", msgId, " filmId = ", filmId);
        // 3 opens the advanced editor and 4 the feed publish page, both with the film id; other
        // ids do nothing.
        switch (msgId) {
            case 3:
                PageNavigator.openVideoAdvancedEditor((Context) getActivity(), filmId);
                break;
            case 4:
                PageNavigator.openVideoFeedPublish(getActivity(), filmId);
                break;
        }
    }

    @Override
    public void onEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The next button appears only while the presenter reports it enabled.
                nextButtonText.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onPreviewReset() {
        // Shows the shared denied-permission message as a short toast.
        ToastUtils.showToast(this, PermissionUtils.getDeniedMessage(getActivity()), Toast.LENGTH_SHORT);
    }

    @Override
    public boolean checkPermissions(String... permissions) {
        return PermissionUtils.hasPermissions(this, permissions);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a down event that a guide handles, the event is consumed here and never reaches the
        // views; every other event goes to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && handleGuideEvent()) {
            AppLogger.logDebug(TAG, "dispatchTouchEvent handleGuideEvent true");
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean handleGuideEvent() {
        AppLogger.logDebug(TAG, "handleGuideEvent return ", false);
        return false;
    }

    private void onGuideFinished() {
    }

    @Override
    public void onThumbnailsLoaded(final List<Bitmap> icons) {
        // Icons are handed to the filter scroll view on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filterScrollView.setFilterIcons(icons);
            }
        });
    }

    private void registerDataListener() {

        // Subscribes to two bus events, with this activity as the owner. A null event is ignored.
        DataEventBus.observe(new String[]{
            "ppq_capture_flow_finish",
            "single_feed_pub_suc",
        }, this, new DataReactListener<DataReactEvent>() {
            @Override
            public void onChanged(@Nullable DataReactEvent dataReactEvent) {
                if (dataReactEvent != null) {
                    AppLogger.logDebug(TAG, " receive data type ", dataReactEvent.getType());

                    switch (dataReactEvent.getType()) {
                        // This event is marked consumed and dropped here, so this screen does not
                        // react to it.
                        case "single_feed_pub_suc":
                            dataReactEvent.setConsumed(true);
                            AppLogger.logDebug(TAG, "single feed pub suc data abandoned");
                            break;
                        case "ppq_capture_flow_finish":
                            // The presenter's resume state is reset before the screen closes at
                            // the end of the capture flow.
                            presenter.resetResumeState();
                            finishCapture();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Button modes read by the presenter through getCaptureConfig: idle, downloading material,
     * recorded too little to finish, and ready to finish.
     */
    enum CaptureState {
        CLICKABLE, LOADING, CAPTURE_NOT_READY_FINISH, CAPTURE_READY_TO_FINISH
    }

    /**
     * Attached by startCaptureButton; after the single intro run it switches the button to a
     * looping second half.
     */
    private Animator.AnimatorListener captureAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Posted so the restart happens after the current end callback returns. The listener
            // removes itself first, so the looping run does not call it again, then limits
            // playback to 0.5 to 1 and loops.
            captureButton.post(new Runnable() {
                @Override
                public void run() {
                    captureButton.cancelAnimation();
                    captureButton.removeAnimatorListener(captureAnimationListener);
                    captureButton.setMinAndMaxProgress(0.5f, 1f);
                    captureButton.loop(true);
                    captureButton.playAnimation();
                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
}
