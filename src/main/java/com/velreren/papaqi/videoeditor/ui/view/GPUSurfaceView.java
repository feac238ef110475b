/*
 * Hosts a drawing surface and drives a media pipeline in which a producer built from an effect
 * feeds a consumer that either previews onto this surface or exports to a file. The usual order is
 * initFactory, then buildEditEffect, then start, then pause, resume or seek as needed, then stop.
 * The mvState bits gate each step: 0x01 is set by initFactory and stop, 0x02 during a build, 0x04
 * once built, 0x08 by start and resume, 0x20 by pause and 0x10 during teardown. The static
 * engineState goes from 0x00 to 0x01 when a build completes and back to 0x00 in stop. A Handler
 * polls the consumer position every 30 ms and reports percentages to a ProgressListener. Finish
 * events from the encoder or consumer arrive at OnOutputFinish and are forwarded only once the
 * last frame is reached.
 */
package com.velreren.papaqi.videoeditor.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.iqiyi.video.mediaplayer.DeviceTools;
import com.iqiyi.video.mediaplayer.IOutputFinishListener;
import com.iqiyi.video.mediaplayer.MediaCodecStorage;
import com.iqiyi.video.mediaplayer.VideoEncoder;
import com.iqiyi.video.mveffect.BaseEffect;
import com.iqiyi.video.mveffect.EffectFactory;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;
import com.velreren.papaqi.videoeditor.EditParams;
import com.velreren.papaqi.videoeditor.callback.EditorCallback;

import org.briteno.framework.Consumer;
import org.briteno.framework.Factory;
import org.briteno.framework.Producer;
import org.briteno.framework.Profile;

/**
 * Registers itself as the holder callback, and as the finish listener of the hardware encoder or
 * the file-writing consumer.
 */
public class GPUSurfaceView extends SurfaceView implements SurfaceHolder.Callback, IOutputFinishListener {
    /**
     * Created by buildEditEffect and set to null by stop; the filter and beauty setters use it
     * without a null check, so they need a built pipeline.
     */
    private BaseEffect effect;
    private Context context;
    private Producer producer;
    private Profile profile;
    /**
     * Static, so it is shared by every instance: a second view cannot build until the first one's
     * stop resets it to 0x00.
     */
    public static int engineState; // 控制引擎状态
    private AssetManager assets;
    private String resourcePath;
    private String tempPath;
    /**
     * True only for a build with an outputPath. It chooses which progress message start posts and
     * keeps surfaceDestroyed from stopping an export.
     */
    private boolean outputProcessing = false;
    private ProgressListener videoProgressListener;
    private Consumer consumer;
    private VideoEncoder encoder;
    private IOutputFinishListener outputFinishListener;
    private EditorCallback surfaceCreatedListener;
    VideoFormatListener videoFormatListener;

    //标记位
    private int playbackFlags = 0;
    /**
     * Shared by both progress messages. A value is reported only when it differs from this one,
     * and stop does not reset it.
     */
    private double lastProgress = -1;
    /**
     * Set in surfaceCreated; a preview build fails while it is still null.
     */
    private SurfaceHolder surfaceHolder;
    public int mvState;  // MV生成过程的当前状态

    /**
     * Static, so seeks from all instances are serialized on one lock.
     */
    private static Object seekLock = new Object();
    private int defaultWidth = 480;
    private int defaultHeight = 480;


    /**
     * Each constructor calls initView, so every instance listens to its own holder.
     */
    public GPUSurfaceView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public GPUSurfaceView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GPUSurfaceView(final Context context) {
        super(context);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLogger.logDebug("GpuSurfaceView", "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.logDebug("GpuSurfaceView", "onDetachedFromWindow");
    }

    /**
     * Registering this view as the holder callback is what makes surfaceCreated supply
     * surfaceHolder, which preview builds need.
     */
    private void initView(Context context) {
        this.context = context;
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Polls 10 times at timeout/10 ms each. With timeout 1000 that is 100 ms steps and about 1 s
     * in total. The state is a bit mask, so callers may OR several states together, as stop does
     * with 0x04 | 0x08 | 0x20. A timeout below 10 makes the sleep 0 and the loop spins.
     */
    private boolean waitForMvState(int state, int timeout) {

        boolean stateSetting = false;

        for (int i = 0; i < 10; i++) {

            if ((mvState & state) != 0) {
                stateSetting = true;
                break;
            }

            try {
                Thread.sleep((long) (timeout / 10));
            } catch (Exception e) {
                AppLogger.logException("GpuSurfaceView", e);
            }
        }

        // Checks once more after the last sleep, so a state reached during the tenth sleep still
        // counts.
        return (mvState & state) != 0 ? true : stateSetting;

    }

    /**
     * Uses the same ten-step polling as waitForMvState, but it tests equality rather than a shared
     * bit, so the state must match exactly.
     */
    private boolean waitForEngineState(int state, int timeout) { // 控制引擎状态

        boolean stateSetting = false;

        for (int i = 0; i < 10; i++) {

            if (engineState == state) {
                stateSetting = true;
                break;
            }

            try {
                Thread.sleep((long) (timeout / 10));
            } catch (Exception e) {
                AppLogger.logException("GpuSurfaceView", e);
            }
        }

        return (engineState == state) ? true : stateSetting;

    }

    /**
     * From playing (0x08) or paused (0x20) it first calls stop, which releases the whole pipeline.
     * From any other value it only overwrites mvState with 0x01 and releases nothing.
     */
    private void resetMvState() {

        switch (mvState) {

            case 0x08:
            case 0x20:
                stop();
        }

        mvState = 0x01;

    }

    /**
     * Must run before buildEditEffect: the stored paths become the default effect path and are
     * reused whenever a build re-initializes the factory.
     */
    public void initFactory(AssetManager assets, String resourcePath, String tempPath) {
        AppLogger.logInfo("GpuSurfaceView", "initFactory");
        this.assets = assets;
        this.resourcePath = resourcePath;
        this.tempPath = tempPath;
        mvState = 0x01;
        Factory.Init(this.assets, this.resourcePath, this.tempPath);
    }

    /**
     * Returns false for null params, for an engine still busy after about 1 s, for a failed
     * producer or consumer, or for a preview requested before the surface exists. Once mvState is
     * 0x02, those failure returns leave it at 0x02, so the next build's wait times out and
     * resetMvState puts it back to 0x01.
     */
    public boolean buildEditEffect(EditParams composeParams) {
        if (null == composeParams) {
            FileLogger.logCapture("GpuSurfaceView", "compose param null");
            return false;
        }

        AppLogger.logInfo("GpuSurfaceView", "buildEditEffect " + engineState);

        // Waits for 0x00, which means no pipeline is built or the previous one has gone through
        // stop.
        if (!waitForEngineState(0x00, 1000)) { // 控制引擎状态
            AppLogger.logError("GpuSurfaceView", "invalid engine state " + engineState);
            return false;
        }


        // Unlike the engine check, a wrong MV state is not fatal: it is reset and the build goes
        // on.
        if (!waitForMvState(0x01, 1000)) {
            AppLogger.logError("GpuSurfaceView", "invalid MV state " + mvState);
            resetMvState();
        }

        if (null == composeParams.effectPath) {
            composeParams.effectPath = resourcePath;
        }

        Log.e("devuser", "mvcurstate1 " + mvState);
        mvState = 0x02;

        // On devices that need it, the factory is re-initialized for each build; this pairs with
        // the Factory.Close call in stop.
        if (DeviceTools.needExtraReset()) {

            Factory.Init(assets, resourcePath, tempPath);

        }

        // Fills the shared MediaCodecStorage file info, which stop clears again.
        MediaCodecStorage.updateFileInfo(composeParams.mvModels);

        effect = EffectFactory.getInstance().getEditEffect(context, composeParams.effectPath);
        effect.setUseCompositeEffect(composeParams.useCompositeEffect);
        profile = effect.getProfile();
        profile.setFramerate(composeParams.fps, 1);
        profile.setWidth(composeParams.width);
        // Integer division rounds an odd height down to an even one, for example 721 / 2 * 2 =
        // 720. The width is passed through unchanged.
        profile.setHeight(composeParams.height / 2 * 2);

        try {
            producer = effect.getEditProducer(composeParams.mvModels, composeParams.reactionModels, composeParams.audioModels);
        } catch (Exception e) {
            AppLogger.logException("GpuSurfaceView", e);
            Log.e("devuser", "new producer fail");
            return false;
        }

        // With a headset, voice and material get separate volumes; otherwise a single ratio is
        // used. Both calls go through the effect created above.
        if (composeParams.allVideoWithHeadset) {
            setVolume(composeParams.voiceVolume, composeParams.materialVolume);
        } else {
            setVolumeRatio(composeParams.volumeRatio);
        }
        AppLogger.logDebug("GpuSurfaceView", "buildEditEffect setVolumeRatio ", composeParams.volumeRatio);


        Log.e("devuser", "new producer ");

        try {
            // A null outputPath selects live preview on this view's surface; any other value
            // selects export to that path.
            if (null == composeParams.outputPath) { // USE SDL
                if (surfaceHolder == null) {
                    AppLogger.logError("GpuSurfaceView", "surface not ready");
                    return false;
                }

                consumer = new Consumer(profile, "sdl_preview", surfaceHolder.getSurface());
                applyGlFinishMode();
            } else {
                // The encoder is started before the consumer is created so that its input surface
                // exists for the consumer to render into. The encoder then reports completion to
                // this view.
                if (VideoEncoder.deviceSupportHwEncoder()) {
                    Log.e("devuser", "new consumer mediacodec");

                    encoder = new VideoEncoder(composeParams.width, composeParams.height,
                            composeParams.bitrate, composeParams.outputPath, composeParams.audioPath,
                            composeParams.fps);
                    encoder.setOnOutputFinishListener(this);
                    encoder.start();

                    consumer = new Consumer(profile, "media_encoder", encoder.getInputSurface());
                } else {
                    // Without hardware encoding, the consumer writes the file itself and reports
                    // completion directly.
                    Log.e("devuser", "new consumer avformat");
                    consumer = new Consumer(profile, "avformat", composeParams.outputPath);
                    consumer.setOnOutputFinishListener(this);
                    consumer.setInt("bitrate", composeParams.bitrate);
                }
                applyGlFinishMode();
            }

            // Pushes the reaction layer's scale and offset into the consumer as global properties.
            if (composeParams.reactionPreview != null) {
                consumer.setGlobalProperties("update_land_matrix", 1);

                consumer.setGlobalProperties("scale_x", composeParams.reactionPreview.scaleX);
                consumer.setGlobalProperties("scale_y", composeParams.reactionPreview.scaleY);
                consumer.setGlobalProperties("offset_x", composeParams.reactionPreview.translateX);
                consumer.setGlobalProperties("offset_y", composeParams.reactionPreview.translateY);
            }
        } catch (Exception e) {
            AppLogger.logException("GpuSurfaceView", e);
            Log.e("devuser", "new conumer fail");
            return false;
        }

        Log.e("devuser", "new consumer " + consumer);

        // Reached only once a consumer exists; it is handed to the factory and then wired to the
        // producer.
        Factory.ListenForEgl(consumer.get_properties());

        consumer.connect(producer);

        if (composeParams.outputPath == null) {
            outputProcessing = false;
        } else {
            outputProcessing = true;
        }

        Log.e("devuser", "mcurstate2 " + mvState);
        // Both states move forward only after every step has succeeded, so start and the seeks see
        // 0x04 only for a complete pipeline.
        mvState = 0x04;
        engineState = 0x01; // 控制引擎状态

        Log.e("devuser", "mcurstate3 " + mvState);

        return true;
    }

    /**
     * Needs a built pipeline: effect is null before buildEditEffect and after stop.
     */
    public void setBeautyFilterLevel(int level) {
        effect.setBeautyFilterLevel(level);
    }

    /**
     * The three null checks together stand for "built"; when nothing is built this returns 0
     * instead of asking the effect.
     */
    public long getPlayDuration() {
        if (consumer == null || producer == null || profile == null) {
            return 0;
        }
        return effect.getPlayDuration();
    }

    /**
     * Silently ignored when nothing is built.
     */
    public void setPlayDuration(long duration) {
        if (consumer == null || producer == null || profile == null) {
            return;
        }
        effect.setPlayDuration(duration);
    }

    /**
     * Silently ignored when nothing is built.
     */
    public void setPlayStartTime(long startProgress) {
        if (consumer == null || producer == null || profile == null) {
            return;
        }
        effect.setPlayStartTime(startProgress);
    }

    /**
     * The producer's "eof" property decides what happens at the last frame: with "loop" it plays
     * again, with "pause" it halts there.
     */
    public void setPlayLoop(boolean isLoop) {
        if (consumer == null || producer == null || profile == null) {
            return;
        }

        AppLogger.logInfo("GpuSurfaceView", "set loop " + isLoop);

        if (isLoop) {
            producer.set("eof", "loop");
        } else {
            producer.set("eof", "pause");
        }
    }

    /**
     * If called twice, the second call finds mvState at 0x08, the wait times out and resetMvState
     * calls stop. That nulls consumer, so this returns at the null check and leaves the pipeline
     * released.
     */
    public void start() {
        if (!waitForMvState(0x04, 1000)) { // 0x04MV生成过程的当前状态
            AppLogger.logError("GpuSurfaceView", "invalid MV state " + mvState);
            resetMvState();
        }
        if (consumer == null) {
            AppLogger.logError("GpuSurfaceView", "Null effect, Build first!");
            return;
        }
        AppLogger.logDebug("GpuSurfaceView", "Start");
        consumer.start();

        //wait consumer ready
        for (int i = 0; i < 40; i++) {
            if (producer.position() > 0 && consumer.position() > 0) {
                break;
            }
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                AppLogger.logException("GpuSurfaceView", e);
            }
        }

        // Preview polls with 0x1001, which calls onPlayProgress; export polls with 0x1002, which
        // calls onPauseProgress.
        if (!outputProcessing) {
            progressHandler.sendEmptyMessage(0x1001);
        } else {
            progressHandler.sendEmptyMessage(0x1002);
        }

        mvState = 0x08;
    }

    /**
     * Only acts while built, playing or paused. Any other state just logs and leaves everything as it is.
     * On success it releases consumer, encoder, producer, profile and effect in this order, clears the
     * shared codec caches, and frees the engine for the next build.
     */
    public void stop() {
        // Returns without logging when nothing is built.
        if (consumer == null || producer == null || profile == null) {
            return;
        }

        if (!waitForMvState(0x04 | 0x08 | 0x20, 1000)) {
            AppLogger.logError("GpuSurfaceView", "invalid MV state " + mvState);
        } else {
            AppLogger.logInfo("GpuSurfaceView", "stop " + engineState);

            // 0x10 matches none of the states that seek and start accept, so they stay out while
            // teardown runs.
            mvState = 0x10;

            //stop playback
            progressHandler.removeMessages(0x1001);
            progressHandler.removeMessages(0x1002);

            consumer.stop();
            consumer.destroy();

            consumer = null;
            // The encoder is stopped only after the consumer has stopped and been destroyed.
            if (encoder != null) {
                encoder.stop();
                encoder = null;
            }
            effect.closeEditProducer();
            producer.clear();
            producer.destroy();
            profile.destroy();
            producer = null;
            profile = null;
            effect = null;

            // Pairs with the per-build Factory.Init on the same devices.
            if (DeviceTools.needExtraReset()) {
                Factory.Close();
            }

            // Clears the shared codec caches that buildEditEffect filled, so the next build starts
            // from empty ones.
            if (MediaCodecStorage.decoderInfo.size() > 0) {
                MediaCodecStorage.decoderInfo.clear();
            }

            if (MediaCodecStorage.fileInfo.size() > 0) {
                MediaCodecStorage.fileInfo.clear();
            }

            outputProcessing = false;

            AppLogger.logInfo("GpuSurfaceView", "stop isOutputProcess " + outputProcessing);

            mvState = 0x01;
            engineState = 0x00;
        }
    }

    /**
     * Refreshes mvState first. It assumes consumer exists whenever producer does, and on an
     * exception it returns with the state unchanged.
     */
    public void pause() {
        mvState = this.getCurrentState();
        if (producer == null) {
            return;
        }

        AppLogger.logDebug("GpuSurfaceView", "pause ");

        try {
            consumer.pause();
            setAllAudioOff(true);
        } catch (Exception e) {
            AppLogger.logException("GpuSurfaceView", e);
            return;
        }
        // Only the 0x1001 poll is cancelled, so an export keeps polling while paused.
        mvState = 0x20;
        progressHandler.removeMessages(0x1001);
    }

    /**
     * Acts only from 0x20. The speed is set back to 1.0 because isPaused also treats speed 0 as
     * paused.
     */
    public void resume() {
        mvState = this.getCurrentState();
        if (mvState != 0x20 || producer == null) {
            return;
        }
        AppLogger.logDebug("GpuSurfaceView", "resume ");
        try {
            producer.setSpeed(1.0);
            consumer.resume();
            setAllAudioOff(false);
        } catch (Exception e) {
            AppLogger.logException("GpuSurfaceView", e);
            return;
        }
        mvState = 0x08;
        // Always posts 0x1001, so progress after a resume goes to onPlayProgress.
        progressHandler.sendEmptyMessage(0x1001);
    }

    /**
     * Reports paused when the consumer's "pause" property is non-zero or the producer speed is 0.
     * When nothing is built, the resulting exception is caught and true is returned.
     */
    public boolean isPaused() {
        boolean paused = true;
        try {
            if (consumer.getInt("pause") == 0 && producer.getSpeed() != 0) {
                paused = false;
            } else {
                paused = true;
            }
        } catch (Exception e) {
            AppLogger.logException("GpuSurfaceView", e);
        }
        return paused;
    }

    /**
     * Maps a 0–100 percentage onto frames 0 to duration − 1. For example, duration 301 and 50 give
     * round(50 × 300 / 100) = 150. The frame is not clamped, so 120 gives 360.
     */
    public void seekToProgress(double newProgress) {
        if (consumer == null || producer == null || profile == null) {
            return;
        }
        if (mvState == 0x08 || mvState == 0x20 || mvState == 0x04) {
            synchronized (seekLock) {
                AppLogger.logInfo("GpuSurfaceView", "seekToProgress " + newProgress);
                int duration = producer.getPlaytime();
                int curFrame = (int) Math.round(newProgress * 1.0 * (duration - 1) / 100);
                try {
                    // A started or paused pipeline seeks through the consumer; a pipeline that is
                    // built but not started seeks the producer directly.
                    if (mvState == 0x08 || mvState == 0x20) {
                        consumer.seek(curFrame);
                    } else {
                        producer.seek(curFrame);
                    }
                } catch (Exception e) {
                    AppLogger.logException("GpuSurfaceView", e);
                    return;
                }
            }
        }
    }

    public void seekToTime(long newTime) {
        if (consumer == null || producer == null || profile == null) {
            return;
        }
        if (mvState == 0x08 || mvState == 0x20 || mvState == 0x04) {
            synchronized (seekLock) {
                AppLogger.logInfo("GpuSurfaceView", "seekToTime " + newTime);
                int duration = producer.getPlaytime();
                // Converts milliseconds to frames: 2500 ms at 30 fps gives round(75.0) = 75. The
                // result is then clamped to the range 0 to duration − 1.
                int newFrame = Math.round(newTime * profile.fps() / 1000f);
                if (newFrame < 0) {
                    newFrame = 0;
                } else if (newFrame > duration - 1) {
                    newFrame = duration - 1;
                }
                try {
                    if (mvState == 0x08 || mvState == 0x20) {
                        consumer.seek(newFrame);
                    } else {
                        producer.seek(newFrame);
                    }
                } catch (Exception e) {
                    AppLogger.logException("GpuSurfaceView", e);
                    return;
                }
            }
        }
    }


    /**
     * 获取进度值
     */
    public double getCurProgress() {
        // Inverse of seekToProgress: position 150 with duration 301 gives 150 × 100 / 300 = 50.0.
        // It returns 0 when nothing is built or when a call throws. The division is
        // floating-point, so a duration of 1 gives Infinity or NaN rather than an exception.
        if (consumer == null || producer == null || profile == null) {
            return 0;
        }
        double tmpProgress = 0.0;
        try {
            int duration = producer.getPlaytime();
            // 算出来的progress统一用浮点类型表示
            tmpProgress = consumer.position() * 100.0 / (duration - 1);
            AppLogger.logInfo("GpuSurfaceView", "getCurProgress " + tmpProgress);
        } catch (Exception e) {
            AppLogger.logException("GpuSurfaceView", e);
        }
        return tmpProgress;
    }


    /**
     * Has no null checks, so it needs a built pipeline. Frame 75 at 30 fps gives 75 × 1000 / 30 =
     * 2500 ms.
     */
    public long getCurTime() {
        long tmpTime = (long) (consumer.position() * 1000 / profile.fps());
        AppLogger.logInfo("GpuSurfaceView", "getCurTime " + tmpTime);
        return tmpTime;
    }


    /**
     * Ignored before a build; buildEditEffect calls it right after creating the effect.
     */
    public void setVolume(int left, int right) {
        if (effect != null) {
            effect.setVolume(left, right);
            AppLogger.logDebug("tag_capture", "GpuSurfaceView", "setVolume ", left, " ", right);
        }
    }

    public void setVolumeRatio(int percent) {
        if (effect != null) {
            effect.setVolumeRatio(percent);
        }
    }


    /**
     * Sets the consumer's "mute" property to 1 or 0, and does nothing when there is no consumer.
     */
    public void setAllAudioOff(boolean offAudio) {
        Consumer localConsumer = consumer;
        try {
            if (localConsumer != null) {
                if (offAudio) {
                    consumer.setInt("mute", 1);
                } else {
                    consumer.setInt("mute", 0);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("GpuSurfaceView", e);
        }
    }

    //为滤镜提供数据的方法
    public void setFilterIntensity(double value) {
        effect.setIntensity(value);
    }

    public void setFilteredBrightness(double value) {
        effect.setFilteredBrightness(value);
    }

    public void setFilteredContrast(double value) {
        effect.setFilteredContrast(value);
    }

    public void setDefaultBrightness(double value) {
        effect.setDefaultBrightness(value);
    }

    public void setDefaultSaturation(double value) {
        effect.setDefaultSaturation(value);
    }

    public void setDefaultContrast(double value) {
        effect.setDefaultContrast(value);
    }

    public void setOnOutputFinishListener(IOutputFinishListener listener) {
        this.outputFinishListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        AppLogger.logInfo("GpuSurfaceView", " surfaceChanged  width " + width + " height " + height);
    }


    /**
     * Keeps the holder whose surface a preview build renders into, then notifies the editor
     * callback.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLogger.logInfo("GpuSurfaceView", " surfaceCreated ");
        surfaceHolder = holder;
        if (surfaceCreatedListener != null) {
            surfaceCreatedListener.onStart();
        }
    }


    /**
     * A preview pipeline is stopped because its surface is going away. An export keeps running
     * because it renders into the encoder or writes the file instead.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLogger.logInfo("GpuSurfaceView", " surfaceDestroyed ");
        if (!outputProcessing) {
            stop();
        }
        if (surfaceCreatedListener != null) {
            surfaceCreatedListener.onStop();
        }
    }

    /**
     * Has no methods; a listener set through setVideoFormatListener is only stored.
     */
    public static interface VideoFormatListener {
    }


    public ProgressListener getmVideoProgressListener() {
        return videoProgressListener;
    }

    public void setmVideoProgressListener(ProgressListener listener) {
        this.videoProgressListener = listener;
    }

    public EditorCallback getOnSurfaceCreatedListener() {
        return surfaceCreatedListener;
    }

    public void setOnSurfaceCreatedListener(EditorCallback listener) {
        this.surfaceCreatedListener = listener;
    }

    /**
     * Changes 0x08 to 0x20 when the engine reports paused, so a pipeline that halted without
     * pause() shows as paused. It never changes 0x20 back to 0x08.
     */
    public int getCurrentState() {
        if (mvState == 0x08) {
            if (isPaused()) {
                mvState = 0x20;
            }
        }
        return mvState;
    }

    /**
     * 视频播放过程进度监听器
     */
    public static interface ProgressListener {
        void onPlayProgress(double progress);

        /**
         * 输出过程中发送的进度消息
         *
         * @param progress
         */
        void onPauseProgress(double progress);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the view. Each message re-posts itself every 30 ms until producer or
     * consumer is null or stop removes it.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0x1001: {
                    if (producer == null ||
                            consumer == null) {
                        return;
                    }

                    // Re-posted before the position is read, so an exception below does not end
                    // the polling.
                    sendEmptyMessageDelayed(0x1001, 30);


                    if (videoProgressListener != null) {
                        double progress;
                        try {
                            int total = producer.getPlaytime();
                            int curFrame;
                            curFrame = consumer.position();
                            if (curFrame >= 0) {
                                // Same scale as getCurProgress: frame 150 of 301 gives 50.0.
                                progress = curFrame * 100.0 / (total - 1);
                                if (progress != lastProgress) {
                                    videoProgressListener.onPlayProgress(progress);
                                }
                                lastProgress = progress;
                                AppLogger.logDebug("GpuSurfaceView", "videoProgress ", progress);
                            }
                        } catch (Exception e) {
                            AppLogger.logException("GpuSurfaceView", e);
                        }
                    }
                    break;
                }
                case 0x1002: {
                    if (producer == null ||
                            consumer == null) {
                        return;
                    }
                    sendEmptyMessageDelayed(0x1002, 30);
                    if (videoProgressListener != null) {
                        try {
                            int total = producer.getPlaytime();
                            int curFrame = consumer.position();
                            if (curFrame >= 0) {
                                double progress = curFrame * 100.0 / (total - 1);
                                if (progress != lastProgress) {
                                    videoProgressListener.onPauseProgress(progress);
                                }
                                lastProgress = progress;
                            }
                        } catch (Exception e) {
                            AppLogger.logException("GpuSurfaceView", e);
                        }
                    }
                    break;
                }
            }
            // Runs on every tick, so a pipeline that halts itself is seen as 0x20 within about 30
            // ms.
            mvState = getCurrentState();
        }

    };

    public void setVideoFormatListener(VideoFormatListener videoFormatListener) {
        this.videoFormatListener = videoFormatListener;
    }

    /**
     * Forwards only when the consumer has reached the last frame. For example, a producer length
     * of 300 needs a position of at least 299; earlier finish events are dropped.
     */
    @Override
    public void OnOutputFinish() {
        AppLogger.logDebug("GpuSurfaceView", "OnOutputFinish");
        if (outputFinishListener != null) {
            if (consumer.position() >= producer.getLength() - 1) {
                AppLogger.logDebug("GpuSurfaceView", "OnOutputFinish is end , consumer: " + consumer.position() + ", producer: " + producer.getLength());
                outputFinishListener.OnOutputFinish();
            }
        }
    }


    /**
     * Static and applied to the Consumer class as a whole, not to one consumer. buildEditEffect
     * calls it after creating each consumer, choosing mode 1 or 0 from the device check.
     */
    public static void applyGlFinishMode() {
        if (DeviceTools.needGLFinish()) {
            AppLogger.logDebug("GpuSurfaceView", Build.MODEL + ", set finish mode.");
            Consumer.setGlFinishMode(1);
        } else {
            Consumer.setGlFinishMode(0);
        }
    }


}
