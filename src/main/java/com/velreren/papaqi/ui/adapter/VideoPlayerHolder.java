/*
 * Drives one feed page's video: it borrows a pooled player for its position, prepares it when the
 * TextureView's surface becomes available, attaches the surface once the player reports prepared,
 * and starts playback when a network callback allows it. Player callbacks and user actions post
 * messages to a main-looper Handler, which toggles the loading animation, progress display, error
 * layout and marquee. The shared flags isSurfaceReady, needStartRightNow and isStopped decide
 * whether a network event starts playback now or defers it until OnPrepared. It also rotates the
 * video and thumbnail into a 90-degree fullscreen view, reports pingbacks, and publishes comments
 * through an inline input or a keyboard dialog.
 */
package com.velreren.papaqi.ui.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvabex.player.mctoplayer.IMctoPlayer;
import com.norvabex.player.mctoplayer.IMctoPlayerHandler;
import com.norvabex.player.mctoplayer.MctoPlayerAppInfo;
import com.norvabex.player.mctoplayer.MctoPlayerAudioTrackLanguage;
import com.norvabex.player.mctoplayer.MctoPlayerError;
import com.norvabex.player.mctoplayer.MctoPlayerInvalidException;
import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerVideoInfo;
import com.norvabex.player.mctoplayer.PumaPlayer;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.PPQHomeActivity;
import com.velreren.papaqi.R;
import com.velreren.papaqi.config.VideoConfig;
import com.velreren.papaqi.playerpool.PlayerCallbackHandler;
import com.velreren.papaqi.playerpool.PlayerManager;
import com.velreren.papaqi.playerpool.PlayerWrapper;
import com.velreren.papaqi.cloudcontrol.CloudControlHolder;
import com.velreren.papaqi.http.api.CommentApi;
import com.velreren.papaqi.http.entity.CommentEntity;
import com.velreren.papaqi.http.entity.FeedDetailEntity;
import com.velreren.papaqi.http.entity.MaterialRes;
import com.velreren.papaqi.http.entity.ResponseEntity;
import com.velreren.papaqi.login.LoginManager;
import com.velreren.papaqi.player.core.PlayerFlags;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.statistics.a.PingbackBuilder;
import com.velreren.papaqi.ui.activity.FeedListActivity;
import com.velreren.papaqi.ui.fragment.BaseViewPagerFragment;
import com.velreren.papaqi.ui.view.ClipOutlineProvider;
import com.velreren.papaqi.ui.view.CustomInputView;
import com.velreren.papaqi.ui.view.GuideUtils;
import com.velreren.papaqi.ui.view.KeyboardInputDialog;
import com.velreren.papaqi.ui.view.MarqueeView;
import com.velreren.papaqi.ui.view.PlayInfoViewForSubPage;
import com.velreren.papaqi.ui.view.VideoInteractView;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.FragmentUtils;
import com.velreren.papaqi.utils.LayoutUtils;
import com.velreren.papaqi.utils.NetworkStateMonitor;
import com.velreren.papaqi.utils.NetworkUtils;
import com.velreren.papaqi.utils.NumberUtils;
import com.velreren.papaqi.utils.OrientationHelper;
import com.velreren.papaqi.utils.PageNavigator;
import com.velreren.papaqi.utils.ScreenUtils;
import com.velreren.papaqi.utils.ToastUtils;
import com.velreren.papaqi.utils.prefs.AppPrefs;

import java.util.ArrayList;

/**
 * 视频播放内容管理辅助类
 */
public class VideoPlayerHolder implements SurfaceHolder.Callback, View.OnClickListener, IMctoPlayerHandler, NetworkStateMonitor.NetworkStateListener {
    private static final String TAG = "VideoPlayerHolder";
    private static final String TAG_PLAY = "tag_play";
    private static final String TAG_PLAYER = "VideoPlayerHolder_player";

    /**
     * Message codes for eventHandler. The first four pair a start-up show/hide of the loading
     * animation with a buffering show/hide, and each pair is gated by its own flag. The remaining
     * codes drive the surface window, the error layout, progress polling and the material-title
     * marquee.
     */
    private static final int MSG_TOGGLE_LOADING_ON = 0;
    private static final int MSG_TOGGLE_LOADING_OFF = 1;
    private static final int MSG_TOGGLE_LOADING_ON_FROM_WAITING = 2;
    private static final int MSG_TOGGLE_LOADING_OFF_FROM_WAITING = 3;
    private static final int MSG_SET_WINDOW = 4;
    private static final int MSG_PLAY_ERROR = 5;
    private static final int MSG_TOGGLE_PLAY_PROGRESS_ON = 6;
    private static final int MSG_TOGGLE_PLAY_PROGRESS_OFF = 7;
    private static final int MSG_MATERIAL_MARQUEE_START = 8;
    private static final int MSG_MATERIAL_MARQUEE_RESET = 9;

    /**
     * Percentage base for calculateZoomRatio, so a ratio of 100 means no zoom.
     */
    private final int ratioBase = 100;
    public View rootView;
    public ImageView playButton;
    public ImageView horizontalModeButton;
    public TextView userNameView;
    public TextView titleView;
    public ViewGroup tagsContainer;
    public SimpleDraweeView thumbnailView;
    public VideoInteractView interactView;
    public EditText commentEditText;
    public KeyboardInputDialog commentDialog;
    public CustomInputView commentInputView;
    public PlayInfoViewForSubPage playInfoView;
    public TextView recommendReasonView;
    public View materialTitleLayout;
    public MarqueeView materialTitleView;
    TextureView videoTextureView;
    View playerWrapper;
    private Activity activity;
    private PlayerCallbackHandler playerListener;
    private FeedDetailEntity feedDetail;
    /**
     * True until startPlayVideo runs, and true again after stopVideo; surfaceDestroyed and the
     * replay Runnable check it to tell whether playback is active.
     */
    private boolean isStopped = true;
    /**
     * Set true only in OnPrepared and false when the SurfaceTexture is destroyed, so it marks a
     * prepared player with a live surface; onWifiConnected uses it to choose between starting now
     * and deferring.
     */
    private volatile boolean isSurfaceReady = false;
    /**
     * Set when a network callback wants playback before OnPrepared has run, so that OnPrepared
     * calls startPlayVideo; stopVideo clears it so a late OnPrepared does not restart a stopped
     * video.
     */
    private volatile boolean needStartRightNow = false;
    private int position;
    private String sourcePage;
    private String sourceTag;
    /**
     * Gates MSG_TOGGLE_LOADING_ON. It is cleared once playback starts (state code 16) or on error,
     * so a delayed show message that arrives afterwards shows nothing.
     */
    private volatile boolean loadingEnabled = true;
    /**
     * Mirrors the last OnWaiting flag, so a buffering animation queued 500 ms earlier is dropped
     * if waiting ended in between.
     */
    private volatile boolean waitingLoadingEnabled = true;
    /**
     * Makes only the first completion (code 32) report with isPlayComplete true; later loops
     * report false.
     */
    private boolean isPlayCompleted = false;
    private CommentPublisher commentPublisher;
    private CommentKeyboardListener keyboardListener;
    /**
     * Comments published from this holder, appended locally after a successful publish.
     */
    public ArrayList<CommentEntity> comments = new ArrayList<>();
    private final int retryLimit = 2;
    MctoPlayerAppInfo appInfo = new MctoPlayerAppInfo();
    /**
     * Filled by setPlayerParams and passed to PrepareMovie on every preparePlayer call; its tvid
     * also tags logs and pingbacks.
     */
    MctoPlayerMovieParams movieParams = new MctoPlayerMovieParams();
    /**
     * Pool that hands out one player wrapper per page position.
     */
    private PlayerManager playerPool;
    private PlayerWrapper playerSession;
    /**
     * Borrowed in acquirePlayer and set to null in surfaceDestroyed; every player wrapper method
     * checks it for null, so calls made after destruction do nothing.
     */
    private volatile IMctoPlayer mctoPlayer = null;
    /**
     * Set by OnPrepared and cleared by stopVideo; surfaceDestroyed stops the player when this or
     * !isStopped holds.
     */
    private boolean isPrepared;
    /**
     * Marks the first play-statistics report with eff "1"; flipped to false after that report and
     * settable again through setFirstPlay.
     */
    private boolean isFirstPlay = true;
    /**
     * Coordinates of the last ACTION_DOWN and ACTION_UP on playerWrapper, used to reject drags as
     * taps and to place the double-tap like animation.
     */
    private float[] touchDownPos = new float[2];
    private float[] touchUpPos = new float[2];
    /**
     * Direction currently applied by applyOrientation; UP means unrotated, and a request for the
     * direction already stored is ignored.
     */
    private OrientationHelper.OrientationListener.Direction orientation = OrientationHelper.OrientationListener.Direction.UP;
    /**
     * Progress through this class's own state codes below; OnWaiting reads it so the buffering
     * animation appears only after playback has begun (stateWaiting).
     */
    private int playState = -1;
    private BaseViewPagerFragment.PageStateProvider pageInfo;
    private String extraTag;
    private RelativeLayout noNetworkLayout;
    private TextView noNetworkText;
    private RelativeLayout retryLayout;
    private RelativeLayout noWifiLayout;
    private RelativeLayout dataSizeLayout;
    public TextView dataSizeText;
    private RelativeLayout playErrorLayout;
    /**
     * True while a Surface has been handed to the player, false after it is detached.
     */
    private volatile boolean isWindowSet = false;
    /**
     * Local codes for playState, separate from the flag values the player's GetState returns.
     */
    private int stateIdle = 0;
    private int statePreparing = 1;
    private int statePrepared = 2;
    private int stateWindowReady = 3;
    private int stateError = -2;
    private int stateLoading = 4;
    private int stateWaiting = 5;
    private int stateStopped = -1;

    /**
     * Total duration captured when playback starts, used as the denominator for progress and for
     * the 90% share-hint check.
     */
    private long durationMs = 0;
    /**
     * Keeps the share hint to one per play; stopVideo resets it.
     */
    private boolean isInteractShown = false;

    /**
     * Uptime of the last two taps, oldest first, for double-tap detection in handleTap.
     */
    private long[] tapTimestamps = new long[2];
    /**
     * Delayed single-tap handler: message 0 fires 300 ms after a tap unless a second tap cancels
     * it, and toggles playback only if the finger moved less than 20 px on both axes, so swipes do
     * not count as taps. Example: down at (100,200) and up at (112,215) give offsets 12 and 15, so
     * it toggles; up at (100,230) gives 30 and is ignored.
     */
    private Handler tapHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                float offsetX = touchUpPos[0] - touchDownPos[0];
                float offsetY = touchUpPos[1] - touchDownPos[1];
                if (Math.abs(offsetX) < 20 && Math.abs(offsetY) < 20) {
                    togglePlayback();
                }

            }
            return false;
        }
    });
    /**
     * Bound to the main looper so player callbacks can hand UI work to it regardless of the thread
     * they arrive on.
     */
    public Handler eventHandler;

    /**
     * Looks up the child views, wires the click and touch listeners and builds eventHandler; no
     * player is acquired here, that waits until the TextureView's surface becomes available.
     */
    public VideoPlayerHolder(View rootView, Activity activity, String sourcePage, BaseViewPagerFragment.PageStateProvider pageInfo, String sourceTag, int position) {
        this.pageInfo = pageInfo;
        this.sourcePage = sourcePage;
        this.sourceTag = sourceTag;
        this.rootView = rootView;
        this.activity = activity;
        this.position = position;

        playerPool = PlayerManager.getInstance();
        eventHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Shows the ready animation only while loadingEnabled still holds; the
                    // recommend page keeps its animation in PPQHomeActivity, other pages use
                    // playInfoView.
                    case MSG_TOGGLE_LOADING_ON:
                        if (loadingEnabled) {
                            if (isFromRecommend())
                                PPQHomeActivity.startPlayInfoAnim();
                            else
                                playInfoView.showReadyAnimation();
                        }

                        break;
                    // Playback has started: the thumbnail and play button are hidden so video
                    // frames show, and the animation stops.
                    case MSG_TOGGLE_LOADING_OFF:
                        thumbnailView.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        if (isFromRecommend())
                            PPQHomeActivity.stopPlayInfoAnim();
                        else
                            playInfoView.hideReadyAnimation();
                        break;
                    // Same as the start-up pair but gated by waitingLoadingEnabled, for buffering
                    // after playback began.
                    case MSG_TOGGLE_LOADING_ON_FROM_WAITING:
                        if (waitingLoadingEnabled) {
                            if (isFromRecommend())
                                PPQHomeActivity.startPlayInfoAnim();
                            else
                                playInfoView.showReadyAnimation();
                        }
                        break;
                    case MSG_TOGGLE_LOADING_OFF_FROM_WAITING:
                        thumbnailView.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        if (isFromRecommend())
                            PPQHomeActivity.stopPlayInfoAnim();
                        else
                            playInfoView.hideReadyAnimation();
                        break;
                    case MSG_SET_WINDOW:
                        setWindow(true);
                        break;
                    // Stops playback and replaces any no-Wi-Fi or no-network layout with the error
                    // layout, clearing the progress info.
                    case MSG_PLAY_ERROR:
                        stopVideo();
                        thumbnailView.setVisibility(View.GONE);
                        noWifiLayout.setVisibility(View.GONE);
                        noNetworkLayout.setVisibility(View.GONE);
                        playErrorLayout.setVisibility(View.VISIBLE);
                        if (isFromRecommend())
                            PPQHomeActivity.resetPlayInfo();
                        else
                            playInfoView.hideAll();
                        break;
                    // Re-posts itself every 500 ms while a player exists and both PlayerFlags
                    // checks on its state pass; once they fail the loop ends, and completion (code
                    // 32) also removes it explicitly.
                    case MSG_TOGGLE_PLAY_PROGRESS_ON:
                        if (isFromRecommend()) {
                            if (null != mctoPlayer && PlayerFlags.isSupportedFlag(getPlayerState()) && PlayerFlags.isErrorFlag(getPlayerState())) {
                                long currentPlayTime = getPlayTime();
                                PPQHomeActivity.updatePlayProgress(currentPlayTime, durationMs);
                                sendEmptyMessageDelayed(MSG_TOGGLE_PLAY_PROGRESS_ON, 500);
                            }
                        } else if (null != mctoPlayer && PlayerFlags.isSupportedFlag(getPlayerState()) && PlayerFlags.isErrorFlag(getPlayerState())) {
                            long currentPlayTime = getPlayTime();
                            updateProgress(currentPlayTime, durationMs);
                            sendEmptyMessageDelayed(MSG_TOGGLE_PLAY_PROGRESS_ON, 500);
                        }
                        // Shows the fullscreen guide bubble once, after 5 s of play when
                        // pageInfo's pingback tag count is at least 3, and only until the
                        // watch-fullscreen preference is set, which applyOrientation LEFT also
                        // sets.
                        if (getPlayTime() > 5 * 1000 && pageInfo.getPingbackTagCount() >= 3
                                && !AppPrefs.isWatchFullScreen(VideoPlayerHolder.this.activity)) {
                            AppPrefs.setWatchFullScreen(VideoPlayerHolder.this.activity, true);
                            new GuideUtils.GuideBubbleBuilder(VideoPlayerHolder.this.activity, 2)
                                    .showUp()
                                    .setTextRes(R.string.full_screen_watch_guide)
                                    .setRightOffset(LayoutUtils.dpToPxTyped(VideoPlayerHolder.this.activity, 20.0f))
                                    .setOutsideTouchable(true)
                                    .setAnchor(horizontalModeButton)
                                    .setAnimationStyle(3000)
                                    .build();
                        }
                        // Example: durationMs 20000 with play time 18500 gives 0.925, above 0.9,
                        // so the share hint plays; isInteractShown blocks repeats until stopVideo.
                        if (getPlayTime() * 1.0f / durationMs > 0.9 && !isInteractShown) {
                            isInteractShown = true;
                            interactView.playShareHint();
                        }
                        break;
                    case MSG_TOGGLE_PLAY_PROGRESS_OFF:
                        if (isFromRecommend())
                            PPQHomeActivity.resetPlayInfo();
                        else
                            playInfoView.hideAll();
                        break;
                    case MSG_MATERIAL_MARQUEE_START:
                        materialTitleView.startScroll();
                        break;
                    // Stops and rewinds the marquee; restartMarquee sends this after cancelling
                    // any pending start.
                    case MSG_MATERIAL_MARQUEE_RESET:
                        materialTitleView.stopScroll();
                        materialTitleView.resetScroll();
                        break;
                    default:
                        break;
                }
            }
        };

        horizontalModeButton = (ImageView) rootView.findViewById(R.id.horizeontal_mode_button);
        horizontalModeButton.setOnClickListener(this);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        tagsContainer = (ViewGroup) rootView.findViewById(R.id.ll_tags);
        playButton = (ImageView) rootView.findViewById(R.id.iv_play_button);
        playButton.setOnClickListener(this);
        playButton.setVisibility(View.GONE);
        thumbnailView = (SimpleDraweeView) rootView.findViewById(R.id.iv_video_thumbnail);
        videoTextureView = (TextureView) rootView.findViewById(R.id.sv_video_player);
        interactView = (VideoInteractView) rootView.findViewById(R.id.video_play_interact);

        playerWrapper = rootView.findViewById(R.id.player_wrapper);
        playerWrapper.setOnClickListener(this);
        // Records positions only and returns false, so the event still reaches the click listener,
        // which calls handleTap.
        playerWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == (MotionEvent.ACTION_DOWN)) {
                    touchDownPos[0] = event.getX();
                    touchDownPos[1] = event.getY();
                    AppLogger.logDebug(TAG, v, "videoPlayerSurfaceView onTouch", event.getAction());
                } else if (event.getAction() == (MotionEvent.ACTION_UP)) {
                    touchUpPos[0] = event.getX();
                    touchUpPos[1] = event.getY();
                }
                return false;
            }
        });
        // Texture callbacks are forwarded to the SurfaceHolder.Callback methods with a null
        // holder; they are ignored while the page is paused, except that destruction clears
        // isSurfaceReady in every case.
        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (!VideoPlayerHolder.this.pageInfo.isPaused()) {
                    FileLogger.logPlay(TAG_PLAY, "onSurfaceTextureAvailable position is " + VideoPlayerHolder.this.position);
                    VideoPlayerHolder.this.surfaceCreated(null);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (!VideoPlayerHolder.this.pageInfo.isPaused()) {
                    FileLogger.logPlay(TAG_PLAY, "onSurfaceTextureSizeChanged position is " + VideoPlayerHolder.this.position);
                    VideoPlayerHolder.this.surfaceChanged(null, 0, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Synchronized with OnPrepared, onWifiConnected and setWindow so isSurfaceReady
                // and the window cannot change midway through those blocks.
                synchronized (VideoPlayerHolder.this) {
                    isSurfaceReady = false;
                    if (!VideoPlayerHolder.this.pageInfo.isPaused()) {
                        FileLogger.logPlay(TAG_PLAY, "onSurfaceTextureDestroyed position is " + VideoPlayerHolder.this.position);
                        VideoPlayerHolder.this.surfaceDestroyed(null);
                    }
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // Clips the video to the outline from ClipOutlineProvider, built from 5 dp converted to
        // pixels.
        videoTextureView.setOutlineProvider(new ClipOutlineProvider(ScreenUtils.dpToPx(activity, 5.0f)));
        videoTextureView.setClipToOutline(true);
        noNetworkLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_network_or_data);
        noNetworkText = (TextView) rootView.findViewById(R.id.tv_no_network_or_data);
        retryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_try_refresh);
        noWifiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_wifi);
        retryLayout.setOnClickListener(this);
        dataSizeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_data_size);
        dataSizeText = (TextView) rootView.findViewById(R.id.tv_data_size);
        dataSizeLayout.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        playErrorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_play_error);
        commentInputView = (CustomInputView) rootView.findViewById(R.id.send_comment_layout);
        commentPublisher = new CommentPublisher();
        commentInputView.setPublishListener(commentPublisher);
        // The inline field gets no focus and no key listener, so a tap only reaches onClick, which
        // opens the keyboard dialog for the actual typing.
        commentEditText = (EditText) rootView.findViewById(R.id.input_comment_edittext);
        commentEditText.setSingleLine(true);
        commentEditText.setFocusable(false);
        commentEditText.setOnClickListener(this);
        commentEditText.setKeyListener(null);
        // The inline comment input is shown only in FeedListActivity and only when cloud control
        // enables comments.
        if (this.activity instanceof FeedListActivity) {
            if (CloudControlHolder.entity.isCommentEnabled()) {
                commentInputView.setVisibility(View.VISIBLE);
            } else {
                commentInputView.setVisibility(View.GONE);
            }
        } else {
            commentInputView.setVisibility(View.GONE);
        }
        keyboardListener = new CommentKeyboardListener();
        playInfoView = (PlayInfoViewForSubPage) rootView.findViewById(R.id.video_play_info_subpage);
        // On the recommend page progress and animations go through PPQHomeActivity, so the
        // per-page info view is hidden.
        if (isFromRecommend()) {
            playInfoView.setVisibility(View.GONE);
        } else {
            playInfoView.setVisibility(View.VISIBLE);
        }

        recommendReasonView = (TextView) rootView.findViewById(R.id.recommend_reason);

        materialTitleLayout = rootView.findViewById(R.id.material_title_ll);
        materialTitleView = (MarqueeView) rootView.findViewById(R.id.material_title_text);
        materialTitleLayout.setOnClickListener(this);
    }

    /**
     * Must be called before playback or clicks, because pingbacks, orientation and comments read
     * feedDetail directly; it also resets the inline input to a top-level comment (id 0).
     */
    public void setFeedDetail(FeedDetailEntity feedDetail) {
        this.feedDetail = feedDetail;
        commentInputView.setFeedId(this.feedDetail.getFeedId());
        commentInputView.setCommentId(0);
    }

    public FeedDetailEntity getFeedDetail() {
        return this.feedDetail;
    }

    /**
     * True for an empty source page or "indx_rec"; this selects PPQHomeActivity's shared play-info
     * UI over playInfoView and adds the recommend index to start pingbacks.
     */
    private boolean isFromRecommend() {
        return sourcePage.equals("") || sourcePage.equals("indx_rec");
    }

    /**
     * Starts the material-title marquee after 2 s; restartMarquee cancels it if still pending.
     */
    public void startMarqueeDelayed() {
        eventHandler.sendEmptyMessageDelayed(MSG_MATERIAL_MARQUEE_START, 2000);
    }

    public void restartMarquee() {
        eventHandler.removeMessages(MSG_MATERIAL_MARQUEE_START);
        eventHandler.sendEmptyMessage(MSG_MATERIAL_MARQUEE_RESET);
    }

    /**
     * Resets the maximum only when it changed, then sets the position; both longs are cast to int
     * millisecond values.
     */
    private void updateProgress(long current, long total) {
        if (playInfoView.getProgressMax() != total)
            playInfoView.setMaxProgress((int) total);
        playInfoView.setProgress((int) current);
        playInfoView.showProgress();
    }

    /**
     * Shifts the two-slot window and compares the newest tap with the previous one. Under 290 ms
     * is a double tap: the pending toggle is cancelled and a like animation appears at the
     * touch-down point. Otherwise a toggle is scheduled 300 ms later. Example: taps at uptime 1000
     * and 1200 differ by 200 ms, a double tap; 1000 and 1400 give 400 ms, two single taps. The
     * first tap compares with 0, so it is treated as single.
     */
    private boolean handleTap() {
        System.arraycopy(tapTimestamps, 1, tapTimestamps, 0, tapTimestamps.length - 1);
        tapTimestamps[tapTimestamps.length - 1] = SystemClock.uptimeMillis();
        if (tapTimestamps[tapTimestamps.length - 1] - tapTimestamps[0] < 290) {
            // double tap
            AppLogger.logDebug(TAG, "videoPlayerSurfaceView onTouch multi");
            tapHandler.removeMessages(0);
            interactView.showFullscreenLike((ViewGroup) rootView, touchDownPos[0], touchDownPos[1]);
        } else {
            // do click
            AppLogger.logDebug(TAG, "videoPlayerSurfaceView onTouch do click");
            tapHandler.removeMessages(0);
            tapHandler.sendEmptyMessageDelayed(0, 300);
        }
        return true;
    }

    /**
     * Re-runs the network decision: no network shows the no-network layout, type 0 plays as on
     * Wi-Fi, type 1 plays at once if HW_ENCODE_ENABLED is set and otherwise goes through
     * onMobileConnected; any other type does nothing.
     */
    public void retryPlayback() {
        if (NetworkUtils.isNetworkUnavailable(PPQApplication.getInstance())) {
            onNetworkDisconnected((PPQApplication.getInstance()));
        } else if (NetworkUtils.getNetworkType(PPQApplication.getInstance()) == 0) {
            onWifiConnected(PPQApplication.getInstance());
        } else if (NetworkUtils.getNetworkType(PPQApplication.getInstance()) == 1) {
            if (VideoConfig.HW_ENCODE_ENABLED)
                onWifiConnected(PPQApplication.getInstance());
            else
                onMobileConnected(PPQApplication.getInstance());
        }
    }

    /**
     * Reads the system auto-rotate setting; a missing value counts as 0, which is treated as off.
     */
    private boolean isAutoRotateOff() {
        return (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0);
    }

    /**
     * Compares the page's scroll direction with the one applied here.
     */
    private boolean isOrientationChanged() {
        return pageInfo.getScrollDirection() != orientation;
    }

    /**
     * Clears rotation, scale and translation at once without animation; pair it with
     * resetOrientation so the stored direction matches the unrotated views.
     */
    public void resetViewTransforms() {
        videoTextureView.setRotation(0.0f);
        videoTextureView.setScaleX(1.0f);
        videoTextureView.setScaleY(1.0f);
        videoTextureView.setTranslationY(0.0f);

        thumbnailView.setRotation(0.0f);
        thumbnailView.setScaleX(1.0f);
        thumbnailView.setScaleY(1.0f);
        thumbnailView.setTranslationY(0.0f);
    }

    /**
     * After this, applyOrientation with UP returns early until another direction has been applied.
     */
    public void resetOrientation() {
        orientation = OrientationHelper.OrientationListener.Direction.UP;
    }

    /**
     * Cancels loading, window and error messages but leaves progress polling and marquee messages
     * queued.
     */
    public void cancelPendingMessages() {
        eventHandler.removeMessages(MSG_TOGGLE_LOADING_ON);
        eventHandler.removeMessages(MSG_TOGGLE_LOADING_OFF);
        eventHandler.removeMessages(MSG_TOGGLE_LOADING_ON_FROM_WAITING);
        eventHandler.removeMessages(MSG_TOGGLE_LOADING_OFF_FROM_WAITING);
        eventHandler.removeMessages(MSG_SET_WINDOW);
        eventHandler.removeMessages(MSG_PLAY_ERROR);
    }

    /**
     * Rotates horizontal videos into or out of fullscreen landscape.
     *
     * @param direction target direction
     * @param isForce   apply even when auto-rotation is turned off
     */
    public void applyOrientation(OrientationHelper.OrientationListener.Direction direction, boolean isForce) {
        // Skips feeds for which compareSign of width and height returns 0, and requests for the
        // direction already applied.
        if (LayoutUtils.compareSign(feedDetail.getVideoWidth(), feedDetail.getVideoHeight()) == 0
                || direction == orientation)
            return;
        // With auto-rotate off, only forced calls (the button or syncOrientation) rotate.
        if (isAutoRotateOff() == true && isForce == false)
            return;

        // Stored before animating, so a second call for the same direction during the 200 ms
        // animation returns early.
        orientation = direction;
        boolean orientated = direction == OrientationHelper.OrientationListener.Direction.LEFT;
        horizontalModeButton.setSelected(orientated);

        // Both branches send the same act pingback; isForce only sets mthd to "btn".
        PingbackBuilder builder = PingbackV5Sender.getInstance().
                createBuilder("act").
                setType("20");
        if (orientated) {
            builder.setRseat("");
            if (isForce)
                builder.setMthd("btn");
            else
                builder.setMthd("");
            builder.report();

            horizontalModeButton.setImageResource(R.drawable.exit_horizontal_mode);
        } else {
            builder.setRseat("");
            if (isForce)
                builder.setMthd("btn");
            else
                builder.setMthd("");
            builder.report();

            horizontalModeButton.setImageResource(R.drawable.horizonta_mode);
        }

        videoTextureView.getWidth();
        int height = videoTextureView.getHeight();
        int parentHeight = rootView.getHeight();
        int top = ((RelativeLayout.LayoutParams) videoTextureView.getLayoutParams()).topMargin;
        // distance moves the view's centre onto the parent's vertical centre. Example: parent
        // 1920, top margin 200, view height 608 gives 960 - (200 + 304) = 456 px down.
        int distance = ((parentHeight / 2) - (top + height / 2));
        FileLogger.logPlay(TAG_PLAY, "top is " + top + " parentHeight is " + parentHeight + " distance is " + distance);
        // Video and thumbnail get identical 200 ms animations so the thumbnail stays aligned over
        // the video: rotate from 0 to 90 degrees, scale to 1.7778 and move by distance.
        if (direction == OrientationHelper.OrientationListener.Direction.LEFT) {
            AppPrefs.setWatchFullScreen(activity, true);
            ObjectAnimator rotAnim = ObjectAnimator.ofFloat(videoTextureView, "rotation", 0f, 90f);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(videoTextureView, "scaleX", 1.0f, 1.7778f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(videoTextureView, "scaleY", 1.0f, 1.7778f);
            ObjectAnimator translationAnim = ObjectAnimator.ofFloat(videoTextureView, "translationY", 0.0f, distance);

            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(200);
            animSet.playTogether(rotAnim, scaleXAnim, scaleYAnim, translationAnim);
            animSet.start();

            ObjectAnimator rotAnim1 = ObjectAnimator.ofFloat(thumbnailView, "rotation", 0.0f, 90f);
            ObjectAnimator scaleXAnim1 = ObjectAnimator.ofFloat(thumbnailView, "scaleX", 1.0f, 1.7778f);
            ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(thumbnailView, "scaleY", 1.0f, 1.7778f);
            ObjectAnimator translationAnim1 = ObjectAnimator.ofFloat(thumbnailView, "translationY", 0.0f, distance);

            AnimatorSet animSet1 = new AnimatorSet();
            animSet1.setDuration(200);
            animSet1.play(rotAnim1).with(scaleXAnim1).with(scaleYAnim1).with(translationAnim1);
            animSet1.start();

        } else if (direction == OrientationHelper.OrientationListener.Direction.UP) {
            videoTextureView.setTranslationY(0.0f);
            ObjectAnimator rotAnim = ObjectAnimator.ofFloat(videoTextureView, "rotation", 90.0f, 0f);
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(videoTextureView, "scaleX", 1.7778f, 1.0f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(videoTextureView, "scaleY", 1.7778f, 1.0f);
            ObjectAnimator translationAnim = ObjectAnimator.ofFloat(videoTextureView, "translationY", distance, 0.0f);

            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(200);
            animSet.play(rotAnim).with(scaleXAnim).with(scaleYAnim).with(translationAnim);
            animSet.start();

            ObjectAnimator rotAnim1 = ObjectAnimator.ofFloat(thumbnailView, "rotation", 90.0f, 0f);
            ObjectAnimator scaleXAnim1 = ObjectAnimator.ofFloat(thumbnailView, "scaleX", 1.7778f, 1.0f);
            ObjectAnimator scaleYAnim1 = ObjectAnimator.ofFloat(thumbnailView, "scaleY", 1.7778f, 1.0f);
            ObjectAnimator translationAnim1 = ObjectAnimator.ofFloat(thumbnailView, "translationY", distance, 0.0f);

            AnimatorSet animSet1 = new AnimatorSet();
            animSet1.setDuration(200);
            animSet1.play(rotAnim1).with(scaleXAnim1).with(scaleYAnim1).with(translationAnim1);
            animSet1.start();
        }
    }

    /**
     * Acts only on the two states the code marks as playing and paused; in any other state a tap
     * does nothing. Pausing shows the play button so the user can resume through
     * resumeFromPlayButton.
     */
    void togglePlayback() {
        if (mctoPlayer != null) {
            AppLogger.logDebug(TAG, "mctoPlayer.GetState ", getPlayerState());
            if (getPlayerState() == 65552) { //PLAYING
                pausePlayer();
                playButton.setVisibility(View.VISIBLE);
            } else if (getPlayerState() == 131088) { // PAUSED
                resumePlayer();
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resumes without checking state; the play button only becomes visible after a pause.
     */
    void resumeFromPlayButton() {
        if (mctoPlayer != null) {
            resumePlayer();
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the source: tvid and vid when hasDistInface, else a local file path, else a content
     * URL, each with its own type code. If none applies, type and filename keep their previous
     * values. Takes effect at the next preparePlayer.
     */
    public void setPlayerParams(boolean hasDistInface, String tvid, String vid, String filePath, String contentUrl) {
        AppLogger.logDebug(TAG, "setPlayerParams codec_type : 2");
        movieParams.cupid_vvid = 0;
        movieParams.is_charge = true;

        if (hasDistInface) {
            movieParams.type = 1;
            movieParams.tvid = tvid;
            movieParams.vid = vid;
        } else if (!TextUtils.isEmpty(filePath)) {
            movieParams.type = 4;
            movieParams.filename = filePath;
        } else if (!TextUtils.isEmpty(contentUrl)) {
            movieParams.type = 6;
            movieParams.filename = contentUrl;
        }
    }

    /**
     * Reports watched seconds: the total duration when pingbackTime is "1", else the current play
     * time, both integer-divided by 1000. Example: 12345 ms gives 12; 800 ms gives 0 and nothing
     * is reported. Nothing is sent once mctoPlayer is null.
     */
    public void sendPlayStatistics(String pingbackTime, boolean isPlayComplete) {
        if (mctoPlayer != null) {
            long mRetTime;
            if ("1".equals(pingbackTime))
                mRetTime = getTotalDuration() / 1000;
            else
                mRetTime = getPlayTime() / 1000;

            if (mRetTime == 0)
                return;

            String isFirstPlayStatistics = "0";
            if (isFirstPlay) {
                isFirstPlayStatistics = "1";
                isFirstPlay = false;
            }

            PingbackBuilder builder = PingbackV5Sender.getInstance()
                    .createBuilder("")
                    .setType("13")
                    .setEndType(pingbackTime)
                    .setVe(sourceTag)
                    .setTm(String.valueOf(mRetTime))
                    .setRpage(sourcePage)
                    .setRatio(movieParams.tvid)
                    .setFeedId(String.valueOf(feedDetail.getFeedId()))
                    .setAuthorUid(String.valueOf(feedDetail.getUid()))
                    .setLength(String.valueOf(getTotalDuration() / 1000))
                    .setRecSource(feedDetail.getRecommendIndex())
                    .setEff(isFirstPlayStatistics);

            // The size flag is "1" when compareSign returns 0 and "2" otherwise, the same split
            // the start pingbacks use.
            if (LayoutUtils.compareSign(feedDetail.getVideoWidth(), feedDetail.getVideoHeight()) == 0) {
                builder.setDraftVideoSize("1");
            } else {
                builder.setDraftVideoSize("2");
            }
            builder.report();
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void hideVideoView() {
        videoTextureView.setVisibility(View.GONE);
    }

    public void showVideoView() {
        videoTextureView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取Player
     * load Surface 时初始化
     */
    private void acquirePlayer() {
        // Each position maps to its own pooled wrapper, so neighbouring pages hold separate
        // players; preparePlayer later registers this holder on the wrapper's handler.
        playerSession = playerPool.getPlayerWrapper(position);
        mctoPlayer = playerSession.getPlayer();
        playerListener = playerSession.getHandler();
        playState = stateIdle;
    }

    /**
     * Registers this holder as the callback target before PrepareMovie so that OnPrepared and
     * later events reach it. It runs on surface creation, in startPlayVideo and in the deferred
     * branch of onWifiConnected, preparing movieParams again each time.
     */
    private void preparePlayer() {
        playState = statePreparing;
        FileLogger.logPlay(TAG_PLAY, " preparePlayer mctoPlayer = " + mctoPlayer + " position = " + position);
        if (playerListener != null) {
            FileLogger.logPlay(TAG_PLAY, " preparePlayer mPlayerListener = " + playerListener + " position = " + position);
            playerListener.setCallback(VideoPlayerHolder.this);
        }
        if (mctoPlayer != null) {
            int state = getPlayerState();
            PlayerFlags.getLowBits(state);
            FileLogger.logPlay(TAG_PLAY, "player state is " + PlayerFlags.getLowBits(state) + " core state is " + PlayerFlags.getHighBits(state));
            prepareMovie(movieParams);
        }
    }

    /**
     * Needs both a player and isSurfaceReady, otherwise does nothing. It prepares again, queues
     * the loading animation 500 ms ahead so quick starts skip it, starts the player and sets
     * stateLoading; state code 16 later cancels the animation.
     */
    private void startPlayVideo() {
        if (null != mctoPlayer && isSurfaceReady) {
            FileLogger.logPlay(TAG_PLAY, "startPlayVideo mctoPlayer = " + mctoPlayer + " position = " + position);
            isStopped = false;
            preparePlayer();
            FileLogger.logPlay(TAG_PLAY, "startPlayVideo SHOW_LOADING position is " + position);
            eventHandler.sendEmptyMessageDelayed(MSG_TOGGLE_LOADING_ON, 500);
            startPlayer();
            playState = stateLoading;
        }
    }

    /**
     * Posts to eventHandler so the rotation runs on the main thread after current work, forced so
     * it applies even with auto-rotate off.
     */
    public void syncOrientation() {
        if (isOrientationChanged()) {
            final OrientationHelper.OrientationListener.Direction direction = pageInfo.getScrollDirection();
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyOrientation(direction, true);
                }
            });
        }
    }

    /**
     * Acts only with a player whose state passes isSupportedFlag. Showing wraps the TextureView's
     * SurfaceTexture in a Surface and hands it over only when the core state (low bits) is 2, 8 or
     * 16 and the Surface is valid, then sets zoom and the video rectangle from the view size.
     * Hiding passes null as the window.
     */
    private void setWindow(boolean isShow) {
        FileLogger.logPlay(TAG_PLAY, "setWindow isShow " + isShow + " position is " + position);
        if (mctoPlayer != null && PlayerFlags.isSupportedFlag(getPlayerState())) {
            if (isShow) {
                FileLogger.logPlay(TAG_PLAY, "real setWindow  position is " + position);
                playState = stateWindowReady;
                AppLogger.logDebug("VideoPlayerHolder", PumaPlayer.GetMctoPlayerVersion());
                SurfaceTexture surfaceTexture = videoTextureView.getSurfaceTexture();
                Surface surface = new Surface(surfaceTexture);
                if (mctoPlayer != null) {
                    int playCoreState = PlayerFlags.getLowBits(getPlayerState());
                    if ((playCoreState == 2
                            || playCoreState == 8
                            || playCoreState == 16) && surface.isValid()) {
                        isWindowSet = true;
                        FileLogger.logPlay(TAG_PLAY, "setWindow surface " + surface + " position is " + position);
                        // Synchronized with onSurfaceTextureDestroyed so the surface is not handed
                        // over while the texture is being torn down.
                        synchronized (VideoPlayerHolder.this) {
                            setSurfaceWindow(surface, 3);
                        }
                        MctoPlayerVideoInfo videoInfo = getVideoInfo();
                        if (videoInfo != null) {
                            int ratioFactor = calculateZoomRatio(videoTextureView.getWidth(), videoTextureView.getHeight(), videoInfo.width, videoInfo.height);
                            setZoom(ratioFactor);
                        }
                        setVideoRect(0, 0, videoTextureView.getWidth(), videoTextureView.getHeight());
                        AppLogger.logDebug(TAG, "SetVideoRect(", 0, ",", 0, ",", videoTextureView.getWidth(), ",", videoTextureView.getHeight(), ")");
                    }
                }
            } else {
                FileLogger.logPlay(TAG_PLAYER, " unsetWindow  position is " + position);
                isWindowSet = false;
                synchronized (VideoPlayerHolder.this) {
                    setSurfaceWindow(null, 3);
                }
            }
        }
    }

    /**
     * Compares cross products rather than dividing, so equal aspect ratios give exactly 100, as
     * does a zero video dimension. Otherwise the video is scaled until it covers the view in both
     * directions. Example: view 1080x1920, video 1920x1080: 1080*1080 < 1920*1920, so
     * (1920*1920/1080) = 3413, then 3413*100/1080 = 316, plus 1 gives 317.
     */
    public int calculateZoomRatio(int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
        int zoomRatio = 100;
        if (videoWidth != 0 && videoHeight != 0) {
            if ((screenWidth * videoHeight) < (screenHeight * videoWidth)) {
                zoomRatio = ((screenHeight * videoWidth / videoHeight) * ratioBase / screenWidth) + 1;
            } else if ((screenWidth * videoHeight) > (screenHeight * videoWidth)) {
                // Example: view 1080x608, video 720x1280: 1080*1280 > 608*720, so 1080*1280/720 =
                // 1920, then 1920*100/608 = 315, plus 1 gives 316.
                zoomRatio = ((screenWidth * videoHeight / videoWidth) * ratioBase / screenHeight) + 1;
            }
            FileLogger.logPlay(TAG_PLAY, "screen width = " + screenWidth + " height = " + screenHeight + " ratio = " + zoomRatio);
        }
        return zoomRatio;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLogger.logDebug(TAG, "surfaceCreated, tvId:", movieParams.tvid);
        acquirePlayer();
        preparePlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLogger.logDebug(TAG, "surfaceChanged, tvId:", movieParams.tvid, ", format=", format, ", width=", width, ", height=", height);
        setVideoRect(0, 0, width, height);
        MctoPlayerVideoInfo videoInfo = getVideoInfo();
        if (videoInfo != null) {
            int ratioFactor = calculateZoomRatio(width, height, videoInfo.width, videoInfo.height);
            setZoom(ratioFactor);
        }
    }

    public void bindInteractFeed(FeedDetailEntity entity) {
        interactView.bind(entity);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        FileLogger.logPlay(TAG_PLAY, "surfaceDestroyed, tvId:", movieParams.tvid + " position is " + position + " mctoPlayer = " + mctoPlayer);
        if (mctoPlayer != null && (isStopped == false || isPrepared == true)) {
            int playCoreState = PlayerFlags.getLowBits(getPlayerState());
            if ((playCoreState == 2
                    || playCoreState == 8
                    || playCoreState == 16) && !pageInfo.isPaused()) {
                FileLogger.logPlay(TAG_PLAY, "surfaceDestroyed mctoPlayer.Stop();");
                stopPlayer();
                setWindow(false);
                if (playerListener != null) {
                    playerListener.setCallback(null);
                }
            }

            mctoPlayer = null;
            playerListener = null;
            playerSession = null;
            if (playInfoView != null)
                playInfoView.hideAll();
        } else {
            FileLogger.logPlay(TAG_PLAY, "isStopped =  " + isStopped + " isPrepared = " + isPrepared);
            mctoPlayer = null;
            playerListener = null;
            playerSession = null;
            if (playInfoView != null)
                playInfoView.hideAll();
        }
    }

    /**
     * Statistics go out first, while mctoPlayer is still set and not yet stopped. The flags are
     * reset so neither a late OnPrepared nor the replay Runnable restarts playback. Stop and
     * window detach run only when the state passes isSupportedFlag; the callback is unregistered
     * whenever a listener is held.
     */
    public void stopVideo() {
        FileLogger.logPlay(TAG_PLAY, "stopVideo, tvId:", movieParams.tvid + "position is " + position);
        restartMarquee();
        sendPlayStatistics("", false);
        needStartRightNow = false;
        isStopped = true;
        isInteractShown = false;
        isPrepared = false;
        playButton.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.VISIBLE);

        if (mctoPlayer != null && PlayerFlags.isSupportedFlag(getPlayerState())) {
            stopPlayer();
            eventHandler.removeMessages(MSG_SET_WINDOW);
            setWindow(false);
            playState = stateStopped;
        }

        if (playerListener != null)
            playerListener.setCallback(null);
    }

    public void dismissInteract() {
        interactView.stopShareHint();
    }

    /**
     * Each wrapper below calls the player only when mctoPlayer is set and swallows
     * MctoPlayerInvalidException; value getters fall back to 0 or null, so callers must accept
     * those defaults.
     */
    private void prepareMovie(MctoPlayerMovieParams params) {
        try {
            if (mctoPlayer != null) {
                mctoPlayer.PrepareMovie(params);
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
    }

    private void setSurfaceWindow(Object object, int type) {
        try {
            if (mctoPlayer != null) {
                mctoPlayer.SetWindow(object, type);
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
    }

    private void setZoom(int percent) {
        try {
            if (mctoPlayer != null) {
                mctoPlayer.Zoom(percent);
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
    }

    private MctoPlayerVideoInfo getVideoInfo() {
        try {
            if (mctoPlayer != null) {
                return mctoPlayer.GetVideoInfo();
            }
        } catch (MctoPlayerInvalidException ignored) {

        }

        return null;
    }

    private void setVideoRect(int left, int top, int contentPlayerWidth, int contentPlayerHeight) {
        try {

            if (mctoPlayer != null) {
                mctoPlayer.SetVideoRect(left, top, contentPlayerWidth, contentPlayerHeight);
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
    }

    private void stopPlayer() {
        try {
            if (mctoPlayer != null) {
                mctoPlayer.Stop();
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
    }

    private void startPlayer() {

        try {
            if (mctoPlayer != null) {
                mctoPlayer.Start();
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
    }

    private void resumePlayer() {
        try {
            if (mctoPlayer != null) {
                mctoPlayer.Resume();
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
    }

    private long getPlayTime() {
        try {
            if (mctoPlayer != null) {
                return mctoPlayer.GetTime();
            }
        } catch (MctoPlayerInvalidException ignored) {

        }

        return 0;
    }

    private long getTotalDuration() {
        try {
            if (mctoPlayer != null) {
                return mctoPlayer.GetDuration();
            }
        } catch (MctoPlayerInvalidException ignored) {

        }

        return 0;
    }

    public void resumeLoad() {
        try {
            if (mctoPlayer != null) {
                mctoPlayer.ResumeLoad();
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
    }

    private int getBufferLength() {

        try {
            if (mctoPlayer != null) {
                return mctoPlayer.GetBufferLength();
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
        return 0;
    }

    private void seekTo(long mseconds) {

        try {
            if (mctoPlayer != null) {
                mctoPlayer.SeekTo(mseconds);
            }
        } catch (MctoPlayerInvalidException ignored) {

        }

    }


    private void pausePlayer() {

        try {

            if (mctoPlayer != null) {
                mctoPlayer.Pause();
            }
        } catch (MctoPlayerInvalidException ignored) {

        }
    }

    @Override
    public void OnSeekSuccess(long msec) {
        AppLogger.logDebug(TAG, "OnSeekSuccess : " + msec);
    }

    @Override
    public void OnWaiting(boolean b) {
        if (mctoPlayer != null) {
            if (b) {
                waitingLoadingEnabled = true;
            } else {
                waitingLoadingEnabled = false;
            }
            if (PlayerFlags.isSupportedFlag(getPlayerState())) {
                if (b && playState == stateWaiting) {
                    FileLogger.logPlay(TAG_PLAY, "OnWaiting send SHOW_LOADING_FROM_WAITING position is " + position);
                    eventHandler.sendEmptyMessageDelayed(MSG_TOGGLE_LOADING_ON_FROM_WAITING, 500);
                }
                if (b == false) {
                    FileLogger.logPlay(TAG_PLAY, "OnWaiting remove SHOW_LOADING_FROM_WAITING position is " + position);
                    eventHandler.removeMessages(MSG_TOGGLE_LOADING_ON_FROM_WAITING);
                    eventHandler.sendEmptyMessageDelayed(MSG_TOGGLE_LOADING_OFF_FROM_WAITING, 0);
                }
            }
        }
    }

    /**
     * Returns 0 with no player or on exception; callers pass the value to PlayerFlags, whose low
     * bits are compared with 2, 8 and 16 as the core state.
     */
    private int getPlayerState() {
        try {
            if (mctoPlayer != null)
                return mctoPlayer.GetState();
        } catch (MctoPlayerInvalidException ignored) {

        }
        return 0;
    }

    @Override
    public void OnPlayerStateChanged(int code) {
        AppLogger.logDebug(TAG, "OnPlayerStateChanged, tvId:", movieParams.tvid, ", ", code, ", tvid ", movieParams.tvid);

        // 16: playback started
        if (code == 16) {
            // Sends the start pingback, ends the start-up animation, records the duration and
            // starts progress polling only for videos longer than 15 s. Example: 15900 ms gives
            // 15, not above 15, so no progress; 16000 ms gives 16 and polling starts.
            if (mctoPlayer != null) {
                playState = stateWaiting;
                FileLogger.logPlay(TAG_PLAY, "OnPlayerStateChanged, tvId:", movieParams.tvid + " position is " + position);
                PingbackBuilder builder = PingbackV5Sender.getInstance().
                        createBuilder("").
                        setType("1").
                        setVe(sourceTag).
                        setRpage(sourcePage).
                        setRatio(movieParams.tvid).
                        setFeedId(String.valueOf(feedDetail.getFeedId())).
                        setAuthorUid(String.valueOf(feedDetail.getUid())).
                        setLength(String.valueOf(getTotalDuration() / 1000)).
                        setEff("1");
                if (LayoutUtils.compareSign(feedDetail.getVideoWidth(), feedDetail.getVideoHeight()) == 0)
                    builder.setDraftVideoSize("1");
                else
                    builder.setDraftVideoSize("2");
                if (isFromRecommend())
                    builder.setRecSource(feedDetail.getRecommendIndex());

                builder.report();

                loadingEnabled = false;
                eventHandler.removeMessages(MSG_TOGGLE_LOADING_ON);
                eventHandler.sendEmptyMessage(MSG_TOGGLE_LOADING_OFF);
                durationMs = getTotalDuration();
                if (getTotalDuration() / 1000 > 15)
                    eventHandler.sendEmptyMessage(MSG_TOGGLE_PLAY_PROGRESS_ON);
            }
        }

        // 32: playback completed, replay from the start after a second
        if (code == 32) {
            // Loops playback: progress stops, statistics are reported, the player pauses, and 1 s
            // later, posted on the TextureView and so on the main thread, it seeks to 0 and
            // resumes unless stopVideo or surfaceDestroyed ran in the meantime. The replay is
            // reported as a start pingback with eff "0".
            if (mctoPlayer != null) {
                eventHandler.removeMessages(MSG_TOGGLE_PLAY_PROGRESS_ON);
                eventHandler.sendEmptyMessage(MSG_TOGGLE_PLAY_PROGRESS_OFF);
                if (!isPlayCompleted) {
                    isPlayCompleted = true;
                    sendPlayStatistics("", true);
                } else {
                    sendPlayStatistics("", false);
                }

                pausePlayer();

                AppLogger.logDebug(TAG, "buffer when play complete ", getBufferLength());
                videoTextureView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isStopped && mctoPlayer != null) {
                            seekTo(0);
                            AppLogger.logDebug(TAG, "buffer when play again ", getBufferLength());
                            resumeLoad();
                            resumePlayer();

                            PingbackBuilder builder = PingbackV5Sender.getInstance().
                                    createBuilder("").
                                    setType("1").
                                    setVe(sourceTag).
                                    setRpage(sourcePage).
                                    setRatio(movieParams.tvid).
                                    setFeedId(String.valueOf(feedDetail.getFeedId())).
                                    setAuthorUid(String.valueOf(feedDetail.getUid())).
                                    setLength(String.valueOf(getTotalDuration() / 1000)).
                                    setEff("0");
                            if (LayoutUtils.compareSign(feedDetail.getVideoWidth(), feedDetail.getVideoHeight()) == 0)
                                builder.setDraftVideoSize("1");
                            else
                                builder.setDraftVideoSize("2");
                            if (isFromRecommend())
                                builder.setRecSource(feedDetail.getRecommendIndex());

                            builder.report();
                        }
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void OnVideoRenderAreaChanged(int i, int i1, int i2, int i3) {
    }

    @Override
    public void OnBitStreamChanging(int i, int i1, int i2) {
    }

    @Override
    public void OnBitStreamChanged(int i, int i1) {
    }

    @Override
    public void OnTrialWatching(int i, long l, long l1, String s) {
    }

    @Override
    public void OnShowSubtitle(String s) {
    }

    @Override
    public void OnSubtitleLanguageChanged(int i) {
    }

    @Override
    public void OnStart() {
    }

    @Override
    public void OnError(MctoPlayerError error) {
        final String errorMsg = "Java- OnError: tvId:" + movieParams.tvid + ",code:" + Integer.toString(error.code) + ",response_code:"
                + Integer.toString(error.response_code) + ",server_code:" + error.server_code;

        // Disables the start-up animation and posts MSG_PLAY_ERROR, so the stop and the error
        // layout run on the main thread.
        loadingEnabled = false;
        eventHandler.sendEmptyMessage(MSG_PLAY_ERROR);
    }

    @Override
    public void OnSendPingback(int step, int cdnip) {
    }

    @Override
    public void OnLiveStreamCallback(int type, String content) {
    }

    @Override
    public void OnAudioTrackChanging(MctoPlayerAudioTrackLanguage audioTrackList, MctoPlayerAudioTrackLanguage currentAudioTrack, int status) {
    }

    @Override
    public void OnAudioTrackChanged(MctoPlayerAudioTrackLanguage audioTrackList, MctoPlayerAudioTrackLanguage currentAudioTrack) {
    }

    @Override
    public void OnAdPrepared() {
    }

    @Override
    public void OnPrepared() {
        // Resumes loading and attaches the surface, then under the holder lock marks the player
        // ready and prepared and starts playback if a network callback asked for it earlier.
        // Setting the flags inside the lock pairs with onWifiConnected, which therefore runs
        // wholly before (and defers) or after (and starts).
        playState = statePrepared;
        FileLogger.logPlay(TAG_PLAY, "", movieParams.tvid + " position = " + position + "needStartRightNow = " + needStartRightNow);
        if (mctoPlayer != null) resumeLoad();
        setWindow(true);
        synchronized (VideoPlayerHolder.this) {
            isSurfaceReady = true;
            isPrepared = true;
            if (needStartRightNow) {
                startPlayVideo();
            }
        }
    }

    @Override
    public void OnAdCallback(int i, String s) {
    }

    @Override
    public void OnMctoPlayerCallback(int cmd, String params) {
        AppLogger.logDebug(TAG, "OnMctoPlayerCallback cmd = ", cmd, ", params = ", params);
    }

    @Override
    public void OnGotAudioData(int i, byte[] bytes, int i2, double v, double v1) {
    }

    @Override
    public void OnSnapShot(byte[] bytes, int i, int i2, int i3) {
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; each branch handles one control and the early branches return.
        int id = v.getId();
        if (id == R.id.iv_play_button) {
            resumeFromPlayButton();
            return;
        }
        if (id == R.id.rl_try_refresh) {
            retryPlayback();
            return;
        }
        if (id == R.id.rl_data_size) {
            // Sets the global HW_ENCODE_ENABLED flag, after which retryPlayback and
            // onMobileConnected play on mobile data as on Wi-Fi.
            VideoConfig.HW_ENCODE_ENABLED = true;
            retryPlayback();
            return;
        }
        if (id == R.id.tv_user_name) {
            // Reports a pingback, then asks the host activity to reveal or scroll back, depending
            // on its type.
            PingbackV5Sender.getInstance().createBuilder("act").setType("20").setRseat("").report();
            Activity hostActivity = FragmentUtils.getActivity((Object) activity);
            if (hostActivity instanceof PPQHomeActivity) {
                ((PPQHomeActivity) hostActivity).toggleReveal(true);
            } else if (hostActivity instanceof FeedListActivity) {
                ((FeedListActivity) hostActivity).handleScrollBack(true);
            }
        } else if (id == R.id.player_wrapper) {
            handleTap();
        } else if (id == R.id.input_comment_edittext) {
            // Without login this opens the login flow and stops, so the dialog opens only for
            // logged-in users.
            if (!LoginManager.isLoggedIn()) {
                com.velreren.papaqi.login.account.LoginManager.login(activity, null);
                return;
            }
            PingbackV5Sender.getInstance().createBuilder("act").setType("20").setRseat("cmnt_write_vplay").report();
            // The inline field is hidden while the dialog edits a copy of its text; on dismiss the
            // text and cursor return to commentInputView.
            commentEditText.setVisibility(View.INVISIBLE);
            // The Build.MODEL comparison picks between two dialog layouts.
            if ("".equals(Build.MODEL)) {
                commentDialog = new KeyboardInputDialog(activity, R.style.Transparent, R.layout.comment_input_keyboard);
            } else {
                commentDialog = new KeyboardInputDialog(activity, R.style.Transparent, R.layout.comment_input);
            }
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commentEditText.setVisibility(View.VISIBLE);
                    String content = commentDialog.getInputView().getInputText();
                    int position = commentDialog.getInputView().getEditTextCurPos();
                    commentInputView.setTextAndSelection(content, position);
                    interactView.setVisibility(View.VISIBLE);
                }
            });
            commentDialog.setText(commentEditText.getText().toString(), commentEditText.getSelectionStart());
            commentDialog.getInputView().setFeedId(feedDetail.getFeedId());
            commentDialog.setKeyboardListener(keyboardListener);
            commentDialog.getInputView().setPublishListener(commentPublisher);
            commentDialog.show();
        } else if (id == R.id.horizeontal_mode_button) {
            // expand is the opposite of the button's selected state, which applyOrientation keeps
            // equal to the LEFT direction. With auto-rotate off, a DataReactEvent carrying the
            // feed tag and expand is posted instead of rotating.
            boolean expand = !horizontalModeButton.isSelected();
            if (expand) {
                if (isAutoRotateOff()) {
                    org.teldetix.datareact.DataReactEvent event = new org.teldetix.datareact.DataReactEvent<>("ppq_click_full_screen_orientation_locked");
                    event.setId(pageInfo.getFeedTag());
                    event.setData(expand);
                    org.teldetix.datareact.DataEventBus.post(event);
                } else {
                    applyOrientation(OrientationHelper.OrientationListener.Direction.LEFT, true);
                }
            } else {
                if (isAutoRotateOff()) {
                    org.teldetix.datareact.DataReactEvent event = new org.teldetix.datareact.DataReactEvent<>("ppq_click_full_screen_orientation_locked");
                    event.setId(pageInfo.getFeedTag());
                    event.setData(expand);
                    org.teldetix.datareact.DataEventBus.post(event);
                } else {
                    applyOrientation(OrientationHelper.OrientationListener.Direction.UP, true);
                }
            }
        } else if (id == R.id.material_title_ll) {
            MaterialRes materialRes = feedDetail.getMaterialRes();
            // Opens the material works library only when the feed carries material data.
            if (materialRes != null) {
                PageNavigator.openMaterialWorksLibraryFromPage(activity, materialRes.getResourceId(), "from_feed");
            }
        }
    }

    @Override
    public void onWifiConnected(Context context) {
        // Clears the overlay layouts and shows the video view. Under the holder lock a prepared
        // player starts at once; otherwise preparation is requested and needStartRightNow lets
        // OnPrepared start playback.
        videoTextureView.setVisibility(View.VISIBLE);
        noWifiLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        playErrorLayout.setVisibility(View.GONE);
        FileLogger.logPlay(TAG_PLAY, "networkToWifi startPlayVideo isSurfaceReady ", isSurfaceReady + " position is " + position);
        synchronized (VideoPlayerHolder.this) {
            if (isSurfaceReady) {
                startPlayVideo();
            } else {
                preparePlayer();
                needStartRightNow = true;
            }
        }
    }

    @Override
    public void onNetworkDisconnected(Context context) {
        // Stops playback first, so statistics are sent and flags reset, then shows the no-network
        // layout.
        this.stopVideo();
        noWifiLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        noNetworkText.setText(activity.getString(R.string.no_network));
        playErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onMobileConnected(Context context) {
        // Feeds with a non-zero tvId stop and show the no-Wi-Fi prompt until HW_ENCODE_ENABLED is
        // set; others play as on Wi-Fi.
        if (feedDetail.getTvId() != 0 && !VideoConfig.HW_ENCODE_ENABLED) {
            this.stopVideo();
            thumbnailView.setVisibility(View.VISIBLE);
            noWifiLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            playErrorLayout.setVisibility(View.GONE);
        } else {
            onWifiConnected(context);
        }
    }

    public void setFirstPlay(boolean firstPlay) {
        isFirstPlay = firstPlay;
    }

    public boolean isPortraitVideo() {
        // True when compareSign returns 1, the same comparison applyOrientation and the pingbacks
        // use.
        return LayoutUtils.compareSign(feedDetail.getVideoWidth(), feedDetail.getVideoHeight()) == 1;
    }

    public void checkDownloadGuide() {
        // Shows the download tip only once, then records that in AppPrefs.
        if (!AppPrefs.isDownloadVideoGuideOne()) {
            showDownloadTip();
            AppPrefs.setDownloadVideoGuideOne();
        }
    }

    private void showDownloadTip() {
        if (activity != null) {
            // The bubble is anchored to the share image of the interact view.
            GuideUtils.GuideBubbleBuilder builder = new GuideUtils.GuideBubbleBuilder(activity, 2);
            builder.showRight()
                    .setTextRes(R.string.download_video_guide_tip)
                    .setAnchor(interactView.getShareImage())
                    .setOutsideTouchable(true)
                    .setAnimationStyle(3000)
                    .build();
        }
    }

    /**
     * Shared by the inline input and the keyboard dialog; it sends a top-level comment (id 0) for
     * the current feed.
     */
    class CommentPublisher implements CustomInputView.PublishListener {
        @Override
        public void onPublish(final String content) {
            long feedId = feedDetail.getFeedId();
            long commentId = 0;

            CommentApi.addComment(feedId, commentId, content, new org.velreren.net.callback.ResponseCallback<ResponseEntity<CommentEntity>>() {
                @Override
                public void onResponse(ResponseEntity<CommentEntity> response) {
                    if (response.isSuccess()) {
                        PingbackV5Sender.getInstance()
                                .createBuilder("")
                                .setType("11")
                                .setContentType("")
                                .setDraftCount("0")
                                .report();
                        // When isCommentCloudEnabled is true, the comment is shown at once: inputs
                        // are cleared, the dialog is dismissed or the inline input reset, and a
                        // local entity is appended with the comment count bumped and the interact
                        // view rebound. Otherwise only a toast is shown.
                        if (CloudControlHolder.entity.isCommentCloudEnabled()) {
                            ToastUtils.showToastById(activity, R.string.ppq_comment_publish_success_no_cloud_control, Toast.LENGTH_SHORT);
                            commentInputView.setTextAndSelection("", 0);
                            if (commentDialog.isShowing()) {
                                commentDialog.getInputView().setTextAndSelection("", 0);
                                commentDialog.dismiss();
                            } else {
                                commentInputView.resetPublishingState();
                            }
                            // add comment to list
                            CommentEntity comment = response.getData();
                            // Author fields come from LoginManager and the publish time from the
                            // local clock, with a zero time delta.
                            comment.setUid(NumberUtils.parseLong(LoginManager.getUid()));
                            comment.setUserIcon(LoginManager.getUserIcon());
                            comment.setUserName(LoginManager.getUserName());
                            comment.setFeedId(feedDetail.getFeedId());
                            comment.setPublishTime(System.currentTimeMillis());
                            comment.setPublishTimeToCurrentDelta(0);
                            comments.add(comment);
                            feedDetail.setCommentCount(feedDetail.getCommentCount() + 1);
                            bindInteractFeed(feedDetail);
                        } else {
                            ToastUtils.showToastById(activity, R.string.ppq_comment_publish_success_cloud_control, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // A server rejection shows its message, reports it as a failure pingback
                        // and re-enables the dialog input for another try.
                        ToastUtils.showToast(activity, response.getMessage(), Toast.LENGTH_SHORT);
                        PingbackV5Sender.getInstance()
                                .createBuilder("")
                                .setType("11")
                                .setContentType("")
                                .setFailReason(response.getMessage())
                                .report();
                        commentDialog.getInputView().resetPublishingState();
                    }
                }

                @Override
                public void onErrorResponse(org.velreren.net.error.NetworkFailure error) {
                    // A network failure shows a no-network toast and re-enables the dialog input.
                    ToastUtils.showToastById(activity, R.string.no_network_toast, Toast.LENGTH_SHORT);
                    commentDialog.getInputView().resetPublishingState();
                }
            });
        }
    }

    class CommentKeyboardListener implements KeyboardInputDialog.KeyboardListener {
        @Override
        public void onKeyboardChanged(boolean visible) {
            // Hiding the keyboard closes the dialog and restores the interact view; showing it
            // hides the interact view while typing.
            if (!visible) {
                commentDialog.dismiss();
                interactView.setVisibility(View.VISIBLE);
            } else {
                interactView.setVisibility(View.GONE);
            }
        }
    }
}
