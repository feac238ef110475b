/*
 * Hosts a TextureView video player with a play/pause button, elapsed and total time labels, and an
 * end-of-clip mask. createPlayer reads the clip's size and length, then builds an IjkVideoPlayer
 * on the TextureView's surface and sets a transform that fits the frame inside the view; the
 * surface must exist by then. startPlay, pausePlay and seekPlayer drive the player, keep the
 * started and materialEnded flags, run the Ticker that refreshes the time label, and report to the
 * ReactionPlayerCallback, which must be set before they run. Most view changes are posted to the
 * UI thread, and the control bar auto-hides three seconds after play starts or the playing view is
 * touched.
 */
package com.velreren.papaqi.capture.reaction;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.video.ijkplayer.IjkVideoPlayer;
import com.velreren.papaqi.R;
import com.velreren.papaqi.statistics.PingbackV5Sender;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.utils.OnTickListener;
import com.velreren.papaqi.utils.OrientationHelper;
import com.velreren.papaqi.utils.Ticker;
import com.velreren.papaqi.utils.TimeUtils;
import com.velreren.papaqi.videocapture.util.CameraUtils;

import java.io.File;
import java.io.IOException;

public class ReactionCapturePlayer extends RelativeLayout implements View.OnClickListener,
        OnTickListener {

    private static final String TAG = "ReactionCapturePlayer";

    /**
     * Overlay whose visibility gates dispatchTouchEvent: touches reveal the control bar only while
     * this is not VISIBLE, and startPlay hides it.
     */
    private RelativeLayout rlMaterialWindow;
    private RelativeLayout rlMaterialBar;
    private RelativeLayout rlMaterialBarLeft;
    private TextureView playerSurfaceView;
    private View endingMaskView;
    private TextView materialPlayEndTextView;
    private LinearLayout controlBar;
    private LinearLayout playerTimeBar;
    private ImageView playButton;
    private TextView currentTimeView;
    private TextView durationView;

    private ReactionPlayerCallback playerCallback;

    /**
     * System.nanoTime of the last surface tap taken while enabled; onClick compares against it to
     * spot double taps.
     */
    private long lastClickTime;

    /**
     * True once the current player has been started from 0 or fake-started by seekPlayer, so later
     * plays resume instead of restarting; release and createPlayer clear it.
     */
    private boolean started = false;
    /**
     * Gates taps on the button and surface and the touch-driven showing of the control bar;
     * written only through setEnable.
     */
    private boolean enabled = false;
    /**
     * Set when the player reports completion; while true startPlay does nothing and
     * setControlBarVisibility keeps the bar hidden. In this class only setMaterialEnded clears it.
     */
    private boolean materialEnded = false;
    /**
     * Reports to this view's onTick; startPlay starts it, while pausePlay and completion stop it.
     */
    private Ticker progressTimer = new Ticker(this);
    /**
     * Clip length read in createPlayer, 0 when the clip's parameters could not be read; formatted
     * into the total-time label.
     */
    protected long totalPts;
    private IjkVideoPlayer ijkPlayer;
    private IjkVideoPlayer.PlayerCallback ijkPlayerListener;
    /**
     * Frame size used for the TextureView transform; left from the previous clip when parameters
     * could not be read.
     */
    private int videoWidth;
    private int videoHeight;
    //平铺播放结束状态动画
    private Animation materialPlayEndAnim;
    /**
     * Shared by startPlay and dispatchTouchEvent through postDelayed; pausePlay removes pending
     * runs so a paused bar stays visible.
     */
    private Runnable hideControlBarTask = new Runnable() {
        @Override
        public void run() {
            if (controlBar != null) {
                controlBar.setVisibility(INVISIBLE);
            }
        }
    };

    public ReactionCapturePlayer(Context context) {
        super(context);
        initView(context);
    }

    public ReactionCapturePlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReactionCapturePlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ReactionCapturePlayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflates the layout with this view as parent, so the lookups below find its children; the
     * bar starts hidden, and taps on the play button and on the video surface both go to onClick.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reaction_capture_player_layout,this);
        currentTimeView = (TextView) findViewById(R.id.tv_player_current_time);
        currentTimeView.setText(TimeUtils.formatTime(0));
        durationView = (TextView) findViewById(R.id.tv_player_duration);
        playerTimeBar = (LinearLayout) findViewById(R.id.rl_player_time);
        controlBar = (LinearLayout) findViewById(R.id.ll_player_control_bar);
        playButton = (ImageView) findViewById(R.id.iv_play_button);
        controlBar.setVisibility(INVISIBLE);
        playButton.setOnClickListener(this);
        rlMaterialWindow = (RelativeLayout) findViewById(R.id.rl_material_window);
        //左右平铺标题
        rlMaterialBar = (RelativeLayout) findViewById(R.id.rl_material_bar);
        rlMaterialBarLeft = (RelativeLayout) findViewById(R.id.rl_material_bar_left);

        playerSurfaceView = (TextureView) findViewById(R.id.player_surface_view);
        endingMaskView = findViewById(R.id.v_player_ending_mask);

        materialPlayEndTextView = (TextView) findViewById(R.id.ppq_material_play_end_text_view);

        playerSurfaceView.setOnClickListener(this);

        // Built once here and handed to every IjkVideoPlayer that createIjkPlayer makes.
        ijkPlayerListener = new IjkVideoPlayer.PlayerCallback() {
            @Override
            public void onRenderStart() {
            }

            @Override
            public void onCompletion() {
                // Set first so startPlay is refused from now on; the mask animation is posted to
                // the UI thread, and its end listener then calls showEndState(true).
                materialEnded = true;
                FileLogger.logCapture(TAG,"ijkplayer endOfVideo() totalPts ");
                endingMaskView.post(new Runnable() {
                    @Override
                    public void run() {
                        endingMaskView.startAnimation(materialPlayEndAnim);
                    }
                });
                if (ijkPlayer != null) {
                    AppLogger.logDebug("tag_capture","ijkplayer pausePlay "
                            ,System.nanoTime()," pts " ,ijkPlayer.getPosition());
                    //stop timer watchdog
                    progressTimer.stop();
                    //show replay button
                    playButton.post(new Runnable() {
                        @Override
                        public void run() {
                            playButton.setSelected(false);
                            controlBar.setVisibility(INVISIBLE);
                        }
                    });
                }
                // Blocks further taps and hides the bar, then tells the callback the end was
                // reached with the play button hidden.
                setEnable(false);
                if (playerCallback != null) {
                    playerCallback.onEndStateChanged(false,true);
                }
            }

            @Override
            public void onRelease() {

            }
        };
        materialPlayEndTextView.setVisibility(GONE);
        // Played on the mask when the clip completes; when it ends, showEndState(true) shows the
        // mask and the end text.
        materialPlayEndAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ppq_material_paly_end_anim);
        materialPlayEndAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showEndState(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Keeps the mask at the animation's last frame instead of snapping back.
        materialPlayEndAnim.setFillAfter(true);
    }

    @Override
    public void onClick(View v) {
        // Both cases act only while enabled and a player exists; each toggle also sends a
        // statistics event whose method field tells a button click from a double tap.
        switch (v.getId()) {
            case R.id.iv_play_button:
                if (enabled && ijkPlayer != null) {
                    if (ijkPlayer.isPaused()) {
                        new PingbackV5Sender().setCategory("act").setType("20")
                                .setAction("matplay_on").setMthd("click").send();
                        startPlay(true);
                    } else {
                        new PingbackV5Sender().setCategory("act").setType("20")
                                .setAction("matplay_off").setMthd("click").send();
                        pausePlay(true);
                    }
                }
                break;
            case R.id.player_surface_view:
                if (enabled && ijkPlayer != null) {
                    long curClick = System.nanoTime();
                    // Nanoseconds to milliseconds: taps at 0 ns and 150,000,000 ns give 150 ms,
                    // which counts as a double tap.
                    long duration = (curClick - lastClickTime) / 1000000;
                    AppLogger.logDebug(TAG,"onClick player_surface_view curClick ",curClick," lastClick ",lastClickTime);
                    if (duration < 200) {    //双击事件
                        if (ijkPlayer.isPaused()) {
                            new PingbackV5Sender().setCategory("act").setType("20")
                                    .setAction("matplay_on").setMthd("dbclk").send();
                            startPlay(true);
                        } else {
                            new PingbackV5Sender().setCategory("act").setType("20")
                                    .setAction("matplay_off").setMthd("dbclk").send();
                            pausePlay(true);
                        }
                    }
                    // Updated on every tap, so in a quick run of taps each tap after the first
                    // toggles play again.
                    lastClickTime = curClick;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While playing, a touch also schedules the hide three seconds later; while paused no hide
        // is scheduled and the bar stays.
        if (enabled) {
            if(rlMaterialWindow.getVisibility() != VISIBLE) {
                if (ijkPlayer != null && ijkPlayer.isPaused()) {
                    // Player paused
                    controlBar.setVisibility(VISIBLE);
                } else if (ijkPlayer != null && !ijkPlayer.isPaused()) {
                    // Player started, auto hide the bar later
                    controlBar.setVisibility(VISIBLE);
                    controlBar.postDelayed(hideControlBarTask, 3000);
                }
            }
        }
        // Always passes the event on, so the clicks handled in onClick still arrive.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on the UI thread via post; false hides the text and mask as INVISIBLE, while the
     * centring rule and the 0.8 mask alpha are applied either way.
     */
    public void showEndState(final boolean showEndMask){
        materialPlayEndTextView.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams layoutParams = (LayoutParams)materialPlayEndTextView.getLayoutParams();
                layoutParams.addRule(CENTER_IN_PARENT);
                materialPlayEndTextView.setLayoutParams(layoutParams);
                materialPlayEndTextView.setVisibility(showEndMask? VISIBLE:INVISIBLE);
                endingMaskView.setAlpha(0.8f);
                endingMaskView.setVisibility(showEndMask? VISIBLE:INVISIBLE);
            }
        });
    }

    /**
     * The surface this listener learns about is the one createIjkPlayer wraps in a Surface.
     */
    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener){
        if(playerSurfaceView != null){
            playerSurfaceView.setSurfaceTextureListener(listener);
        } else {
            FileLogger.logCapture(TAG,"setSurfaceTextureListener mPlayerSurfaceView is null!");
        }
    }

    /**
     * Writes only the flag; views change the next time setControlBarVisibility or
     * checkIfEndOfVideo runs.
     */
    public void setMaterialEnded(boolean endState){
        materialEnded = endState;
    }

    /**
     * Needs the TextureView's SurfaceTexture to exist and the view to be laid out, since the
     * transform uses getWidth and getHeight.
     */
    private void createIjkPlayer(File srcPath) {
        FileLogger.logCapture(TAG,"createIjkPlayer() ",srcPath.getAbsolutePath());
        try {
            // If the constructor throws, ijkPlayer keeps its earlier value, which is null when
            // reached through createPlayer, and no transform is set.
            ijkPlayer = new IjkVideoPlayer(
                    srcPath, new Surface(playerSurfaceView.getSurfaceTexture()), ijkPlayerListener,true);
            ijkPlayer.setLooping(true);
            Matrix matrix = new Matrix();
            // Ratio of view size to frame size along each side; the smaller one becomes the fit
            // scale.
            float wratio = getWidth() / (float)videoWidth;
            float hratio = getHeight() / (float)videoHeight;

            //preset，矩阵是右乘的，所以先pre的先执行
            matrix.preTranslate((getWidth()-videoWidth)/2,(getHeight()-videoHeight)/2);
            matrix.preScale((float)videoWidth/getWidth(),(float)videoHeight/getHeight());
            //scale to fit，长边充满剧于中
            if(wratio >= hratio){
                matrix.postScale(hratio,hratio,getWidth()/2,getHeight()/2);
            } else {
                matrix.postScale(wratio,wratio,getWidth()/2,getHeight()/2);
            }

            //锁定view size，填充或裁剪视频
            playerSurfaceView.setTransform(matrix);
        } catch (IOException e) {
            FileLogger.logCapture(TAG,"createIjkPlayer() io exception !");
            e.printStackTrace();
        }
        FileLogger.logCapture(TAG,"[createIjkPlayer done " + Thread.currentThread().getName());
    }

    /**
     * False while no player exists; otherwise the player's own prepared state.
     */
    public boolean getPreparedStatus(){
        return ijkPlayer != null && ijkPlayer.isPrepared();
    }
    /**
     * Requires a set playerCallback; notify is passed unchanged to onStartRequested.
     */
    public void startPlay(boolean notify) {
        FileLogger.logCapture(TAG,
                "startPlay , started = ", started,
                "ijkPlayer status = " ,ijkPlayer == null ? "null"
                        : ijkPlayer.isPrepared(),
                "curPts = ", ijkPlayer == null ? "null" : ijkPlayer.getPosition(),
                " totalPts "
                );

        // No effect without a player or once the clip has ended.
        if (ijkPlayer != null && !materialEnded) {
            //record start or resume 事件
            if (started) {    //not the first time
                ijkPlayer.resumePlay();
                AppLogger.logDebug("tag_capture","ijkplayer resumePlay "
                        ,System.nanoTime()," pts " ,ijkPlayer.getPosition());
            } else {    //first time
                ijkPlayer.startPlay(0);
                AppLogger.logDebug("tag_capture","ijkplayer startPlay "
                        ,System.nanoTime(),", pts " ,ijkPlayer.getPosition());
                started = true;
            }
            progressTimer.start();
            // Hiding the overlay window lets touches reveal the control bar again.
            setMaterialWindowVisibility(false);
            playButton.post(new Runnable() {
                @Override
                public void run() {
                    // The selected state marks the button as playing; pausePlay and completion
                    // clear it.
                    playButton.setSelected(true);
                }
            });
            playerCallback.onStartRequested(notify);

            setControlBarVisibility(!isMaterialEnded());
            // Auto-hide three seconds after starting.
            controlBar.postDelayed(hideControlBarTask, 3000);
        }
    }

    /**
     * With no player only the bar is affected: it is shown unless materialEnded, and any pending
     * auto-hide is removed.
     */
    public void pausePlay(boolean notify) {
        if (ijkPlayer != null) {
            ijkPlayer.pausePlay();
            AppLogger.logDebug("tag_capture","ijkplayer pausePlay "
                    ,System.nanoTime()," pts " ,ijkPlayer.getPosition());
            //stop timer watchdog
            progressTimer.stop();
            playButton.setSelected(false);
            playerCallback.onPlayStateChanged(notify);
        }
        setControlBarVisibility(true);
        controlBar.removeCallbacks(hideControlBarTask);
        FileLogger.logCapture(TAG,
                "pausePlay , started = ", started,
                "ijkPlayer status = " ,ijkPlayer == null ? "null"
                        :ijkPlayer.isPrepared(),
                "curPts = ", ijkPlayer == null ? "null" : ijkPlayer.getPosition(),
                " totalPts "
        );
    }

    /**
     * Requires a created player.
     */
    public long getCurrentPts(){
        return ijkPlayer.getPosition();
    }

    /**
     * No player counts as paused.
     */
    public boolean isPaused(){
        return ijkPlayer == null || ijkPlayer.isPaused();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Clears started so the next player starts from 0; materialEnded and the views are left as
     * they are.
     */
    public void release(){
        started = false;

        if (ijkPlayer != null) {
            ijkPlayer.release();
            ijkPlayer = null;
        }
    }

    /**
     * Releases any existing player first, reads the clip's size and length, then builds the new
     * player; the TextureView surface must already be available.
     */
    public void createPlayer(String videoPath){
        FileLogger.logCapture(TAG,"createPlayer() ",videoPath);
        if (ijkPlayer != null){
            FileLogger.logCapture(TAG,"createPlayer() ijkPlayer != null , release!");
            ijkPlayer.release();
            ijkPlayer = null;
            started = false;
        }

        // Index 0 is read as width, 1 as height and 2 as total length.
        int[] result = CameraUtils.getOrientedVideoParameters(videoPath);
        if(result == null) {
            // On null only totalPts is reset; the frame size and the total-time label keep their
            // previous values.
            totalPts = 0;
            FileLogger.logCapture(TAG,"getVideoInfo == null");
        }else {
            totalPts = result[2];
            videoWidth = result[0];
            videoHeight = result[1];
            setPlayerTotalTimeText("/"+ TimeUtils.formatTime(totalPts));
        }
        createIjkPlayer(new File(videoPath));
    }

    @Override
    public void onTick(int progress) {
        if (ijkPlayer != null && !ijkPlayer.isPaused()) {
            //update playing time text
            currentTimeView.post(new Runnable() {
                @Override
                public void run() {
                    if (ijkPlayer != null) {
                        currentTimeView.setText(TimeUtils.formatTime(ijkPlayer.getPosition()));
                    }
                }
            });
        }
    }
    /**
     * Requires a player. Before any start, the player is fake-started at pts and started is set,
     * so the next startPlay resumes from there rather than restarting at 0.
     */
    public void seekPlayer(long pts) {
        FileLogger.logCapture(TAG,"seekPlayer() ",pts, started);
        if(started){
            //正常播放场景
            ijkPlayer.seekTo(pts);
        }else{
            //codec 初始参数设置场景
            started = true;
            ijkPlayer.prepareFakeStart(true,pts);
        }
        // The end state comes from materialEnded; pts is only logged.
        checkIfEndOfVideo(pts);
    }

    /**
     * Always reports showEndState true, with hidePlayBtn equal to materialEnded, and shows or
     * hides the end mask to match.
     */
    private void checkIfEndOfVideo(long currentPts){
        FileLogger.logCapture(TAG,"checkIfEndOfVideo currentPts",currentPts);
        if(isMaterialEnded()) {
            playerCallback.onEndStateChanged(true, true);
            showEndState(true);
        } else {
            playerCallback.onEndStateChanged(true, false);
            showEndState(false);
        }
    }

    public boolean isMaterialEnded(){
        return materialEnded;
    }

    /**
     * True when the player is prepared and either paused or never started; a prepared player that
     * is started and playing gives false.
     */
    public boolean isReactionReady() {
        FileLogger.logCapture(TAG,"isReactionReady() ijkPlayer = ", ijkPlayer,
                " ijkPlayer.getPreparedStatus() ", ijkPlayer == null? "null" :ijkPlayer.isPrepared(),
                "ispaused ", ijkPlayer == null? "null" : isPaused(),
                " isStarted", isStarted());

        return (ijkPlayer != null && ijkPlayer.isPrepared())&&(isPaused() || !isStarted());
    }

    public void setPlayerCallback(ReactionPlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Tells whether the SurfaceTexture that createPlayer needs exists yet.
     */
    public boolean isSurfaceAvailable() {
            return playerSurfaceView.isAvailable();
    }

    private RelativeLayout getRlMaterialBar() {
        return rlMaterialBar;
    }
    private RelativeLayout getRlMaterialBarLeft() {
        return rlMaterialBarLeft;
    }


    private TextView getmMaterialPlayEndTv() {
        return materialPlayEndTextView;
    }

    private ImageView getPlayBtn() {
        return playButton;
    }
    private LinearLayout getRlPlayerTime(){
        return playerTimeBar;
    }


    /**
     * Lays out the controls for a turned view, then rotates, scales and shifts this whole view;
     * afterwards the title bar, end text and control bar are scaled back so they keep their
     * on-screen size.
     */
    public void applyOrientationLayout(int rotation, OrientationHelper.OrientationListener.Direction direction, final float scaleX, final float scaleY,final int materialBarTransY,  final int topTransY) {

        // Zero duration makes animateEnter apply its targets at once; its end listener still does
        // the follow-up work.
        final long duration = 0;
        // Hidden until the enter animation ends, so it does not show at the old scale.
        getRlMaterialBar().setVisibility(View.GONE);
        //缩放播放控件
        controlBar.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams tmpLLParam = (LinearLayout.LayoutParams) playerTimeBar.getLayoutParams();
        tmpLLParam.gravity = Gravity.CENTER_HORIZONTAL;
        playerTimeBar.setLayoutParams(tmpLLParam);

        tmpLLParam = (LinearLayout.LayoutParams) playButton.getLayoutParams();
        tmpLLParam.gravity = Gravity.CENTER_HORIZONTAL;
        playButton.setLayoutParams(tmpLLParam);

        // LEFT moves the bar to the bottom-right and the title bar to bottom-centre; every other
        // direction uses top-left and top-centre. Opposing rules are removed first so old ones
        // cannot conflict.
        if(direction == OrientationHelper.OrientationListener.Direction.LEFT){
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) controlBar.getLayoutParams();
            rlParams.removeRule(ALIGN_PARENT_LEFT);
            rlParams.removeRule(ALIGN_PARENT_TOP);
            rlParams.addRule(ALIGN_PARENT_BOTTOM);
            rlParams.addRule(ALIGN_PARENT_RIGHT);
            controlBar.setLayoutParams(rlParams);
            rlParams = (RelativeLayout.LayoutParams) getRlMaterialBar().getLayoutParams();
            rlParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rlParams.addRule(CENTER_HORIZONTAL);
            rlParams.addRule(ALIGN_PARENT_BOTTOM);
            rlParams.removeRule(ALIGN_PARENT_TOP);
            getRlMaterialBar().setLayoutParams(rlParams);
        }else {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) controlBar.getLayoutParams();
            rlParams.removeRule(ALIGN_PARENT_BOTTOM);
            rlParams.removeRule(ALIGN_PARENT_RIGHT);
            rlParams.addRule(ALIGN_PARENT_LEFT);
            rlParams.addRule(ALIGN_PARENT_TOP);
            controlBar.setLayoutParams(rlParams);
            rlParams = (RelativeLayout.LayoutParams) getRlMaterialBar().getLayoutParams();
            rlParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            rlParams.addRule(CENTER_HORIZONTAL);
            rlParams.addRule(ALIGN_PARENT_TOP);
            rlParams.removeRule(ALIGN_PARENT_BOTTOM);
            getRlMaterialBar().setLayoutParams(rlParams);
        }
        // In both cases the left title part loses its parent-left alignment.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRlMaterialBarLeft().getLayoutParams();
        layoutParams.removeRule(ALIGN_PARENT_LEFT);
        getRlMaterialBarLeft().setLayoutParams(layoutParams);

        // The horizontal shift stays 0; only topTransY, the rotation and the scales move this
        // view.
        ReactionAnimations.animateEnter(this,0, topTransY, rotation, scaleX, scaleY, duration, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                ReactionCapturePlayer.this.post(new Runnable() {
                    @Override
                    public void run() {
                        getRlMaterialBar().setVisibility(View.VISIBLE);
                        //底部播放控件按比例缩放，保持原来大小
                        float materialY = 1/scaleY;
                        float materialX = 1/scaleX;

                        ReactionAnimations.animateScale(getRlMaterialBar(),materialX,  materialY, 0);
                        ReactionAnimations.animateScale(getmMaterialPlayEndTv(),materialX,  materialY, 0);
                        ReactionAnimations.animateScale(controlBar,materialX,  materialY, 0);
                        //顶部标题移动到底
                        ReactionAnimations.animateTranslation(getRlMaterialBar(), 0, materialBarTransY, 0);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Also shows or hides the bar, which materialEnded can still keep hidden.
     */
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
        setControlBarVisibility(enabled);
    }

    /**
     * Posted so the text is set on the UI thread.
     */
    private void setPlayerTotalTimeText(final String text) {
        durationView.post(new Runnable() {
            @Override
            public void run() {
                durationView.setText(text);
            }
        });
    }

    /**
     * materialEnded is read when the posted task runs, not when this is called, so an end reached
     * in between still keeps the bar hidden.
     */
    public void setControlBarVisibility(final boolean show) {
        controlBar.post(new Runnable() {
            @Override
            public void run() {
                controlBar.setVisibility( show && !isMaterialEnded() ? VISIBLE: INVISIBLE);
            }
        });
    }
    /**
     * INVISIBLE rather than GONE keeps the space in the layout; dispatchTouchEvent checks this
     * visibility.
     */
    public void setMaterialWindowVisibility(final boolean show) {
        rlMaterialWindow.post(new Runnable() {
            @Override
            public void run() {
                rlMaterialWindow.setVisibility(show ? VISIBLE : INVISIBLE);
            }
        });
    }
    /**
     * Same pattern as the window: posted, and INVISIBLE when hidden.
     */
    public void setMaterialTitleVisibility(final boolean show) {
        rlMaterialBar.post(new Runnable() {
            @Override
            public void run() {
                rlMaterialBar.setVisibility(show ? VISIBLE : INVISIBLE);
            }
        });
    }

}
