/*
 * Builds and runs a render graph that either previews an edited video on a surface or encodes it
 * to a file, from a Profile, a Producer made by the edit effect, and a Consumer. Calls must follow
 * the order initFactory, buildEditEffect, start, stop; each step first waits briefly for the state
 * it expects. The graph's life is tracked by two fields: mvState, a bit flag per instance, and
 * engineState, a static that is 0 when idle and 1 when built. During file output a Handler polls
 * the consumer position every 30 ms to report progress. OnOutputFinish from the encoder or
 * consumer notifies the caller and tears everything down.
 */
package com.velreren.papaqi.videoeditor;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.iqiyi.video.mediaplayer.DeviceTools;
import com.iqiyi.video.mediaplayer.IOutputFinishListener;
import com.iqiyi.video.mediaplayer.MediaCodecStorage;
import com.iqiyi.video.mediaplayer.VideoEncoder;
import com.iqiyi.video.mveffect.BaseEffect;
import com.iqiyi.video.mveffect.EffectFactory;
import com.velreren.papaqi.PPQApplication;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.FileLogger;

import java.io.File;

import org.briteno.framework.Consumer;
import org.briteno.framework.Factory;
import org.briteno.framework.Producer;
import org.briteno.framework.Profile;

public class VideoComposer implements IOutputFinishListener {

    private Profile profile;
    private Producer producer;
    private Consumer consumer;
    private Context context;

    private BaseEffect effect;
    private String filesDir;
    private String libDir;
    private AssetManager assets;
    private VideoEncoder videoEncoder;
    /** true when composing into an output file, false when previewing. */
    private boolean isOutputProcess = false;
    private IOutputFinishListener finishListener;
    private String outputPath;
    private SurfaceHolder surfaceHolder;

    /**
     * Holds exactly one PREVIEW_* bit at a time, so waitForMvState can test several allowed states
     * with a single mask.
     */
    public int mvState;
    /**
     * Static, so it is shared by every instance: buildEditEffect waits for 0 and sets 1, and stop
     * sets it back to 0. A second graph can only be built after the first is stopped.
     */
    public static int engineState;
    private static Object lock = new Object();
    private int pendingCount = 0;

    /**
     * Starting at -1 means the first computed progress, even 0, counts as a change and is
     * reported.
     */
    private double lastProgress = -1;
    private OutputProgressListener progressListener;

    /**
     * The states are powers of two so they can be OR-ed together; for example READY|START|PAUSE is
     * 4|8|32 = 44.
     */
    private static final int PREVIEW_INIT = 1;
    private static final int PREVIEW_BUILDING = 2;
    private static final int PREVIEW_READY = 4;
    private static final int PREVIEW_START = 8;
    private static final int PREVIEW_END = 16;
    private static final int PREVIEW_PAUSE = 32;

    private static final int MSG_PROGRESS = 4098;
    private int frameWidth = 480;
    private int frameHeight = 480;

    /**
     * Must run before buildEditEffect. The stored filesDir is the default effect path, and assets
     * and libDir are reused when some devices need Factory re-initialised.
     */
    public void initFactory() {
        AssetManager assets = PPQApplication.getInstance().getAssets();
        String filesDir = PPQApplication.getInstance().getFilesDir()
                .getAbsolutePath() + File.separator;
        String libDir = PPQApplication.getInstance().getApplicationInfo().dataDir
                + File.separator + "lib";
        AppLogger.logInfo("VideoComposer", "initFactory");
        this.assets = assets;
        this.filesDir = filesDir;
        this.libDir = libDir;
        mvState = PREVIEW_INIT;
        Factory.Init(assets, filesDir, libDir);
    }

    /**
     * Returns false on null params, when the engine is not idle within about a second, or when the
     * producer or consumer cannot be created. If mvState is not INIT after waiting, resetMvState
     * stops any running graph and the build goes on. On success mvState is READY and engineState
     * is 1.
     */
    public boolean buildEditEffect(EditParams composeParam) {

        if(composeParam == null){
            FileLogger.logCapture("VideoComposer","buildEditEffect composeParam null");
            return false;
        }
        AppLogger.logInfo("VideoComposer", "buildEditEffect " + engineState);
        outputPath = composeParam.outputPath;
        if(!waitForEngineState(0, 1000)) {
            AppLogger.logError("VideoComposer", "invalid engine state " + engineState);
            FileLogger.logCapture("VideoComposer", "buildEditEffect() , invalid engine state ", engineState, "return!");
            return false;
        }
        if(!waitForMvState(PREVIEW_INIT, 1000)) {
            AppLogger.logError("VideoComposer", "invalid MV state " + mvState);
            resetMvState();
        }

        if (composeParam.effectPath == null){
            composeParam.effectPath = filesDir;
        }

        Log.e("shangleilei", "mvcurstate1 " + mvState);
        mvState = PREVIEW_BUILDING;

        String filterJson = composeParam.effectPath;

        if(DeviceTools.needExtraReset()) {
            Factory.Init(assets, filesDir, libDir);
        }
        MediaCodecStorage.updateFileInfo(composeParam.mvModels);
        this.effect = EffectFactory.getInstance().getEditEffect(context, filterJson);
        this.effect.setUseCompositeEffect(composeParam.useCompositeEffect);
        this.profile = this.effect.getProfile();
        this.profile.setFramerate(composeParam.fps, 1);
        this.profile.setWidth(composeParam.width);
        // Halving and doubling rounds the height down to an even number, for example 721 becomes
        // 720. The encoder below gets the same rounded value so both sides agree.
        this.profile.setHeight(composeParam.height / 2 * 2);
        try {
            producer = effect.getEditProducer(composeParam.mvModels, composeParam.reactionModels, composeParam.audioModels);
        } catch (Exception e) {
            FileLogger.logCapture("VideoComposer", "getEditProducer() exception new producer fail ",e.toString());
            AppLogger.logException("VideoComposer", e);
            Log.e("shangleilei", "new producer fail");
            return false;
        }
        if (composeParam.allVideoWithHeadset) {
            setVolume(composeParam.voiceVolume, composeParam.materialVolume);
        } else {
            setVolumeRatio(composeParam.volumeRatio);
        }
        Log.e("shangleilei", "new producer ");
        try {
            // A null outputPath means preview: frames go to the SurfaceHolder set on this object.
            // Otherwise frames go to the hardware encoder's input surface when the device supports
            // it, and to an avformat consumer writing the file directly when it does not.
            if(composeParam.outputPath == null) {
                if(surfaceHolder == null) {
                    AppLogger.logError("VideoComposer", "surface not ready");
                    FileLogger.logCapture("VideoComposer", "surface not ready");
                    return false;
                }
                this.consumer = new Consumer(this.profile, "sdl_preview", surfaceHolder.getSurface());
                updateGlFinishMode();
            } else if (VideoEncoder.deviceSupportHwEncoder()) {
                Log.e("shangleilei", "new consumer mediacodec");
                this.videoEncoder = new VideoEncoder(composeParam.width, composeParam.height / 2 * 2, composeParam.bitrate,
                        composeParam.outputPath,composeParam.audioPath,composeParam.fps);
                // The encoder calls back OnOutputFinish on this object, which in turn notifies
                // finishListener.
                this.videoEncoder.setOnOutputFinishListener(this);
                this.videoEncoder.start();
                this.consumer = new Consumer(this.profile, "media_encoder", this.videoEncoder.getInputSurface());
                updateGlFinishMode();
            } else {
                Log.e("shangleilei", "new consumer avformat");
                this.consumer = new Consumer(this.profile, "avformat", composeParam.outputPath);
                this.consumer.setOnOutputFinishListener(this);
                this.consumer.setInt("bitrate", composeParam.bitrate);
                updateGlFinishMode();
            }
            if(composeParam.reactionPreview != null) {
                consumer.setGlobalProperties("update_land_matrix", 1);
                consumer.setGlobalProperties("scale_x", composeParam.reactionPreview.scaleX);
                consumer.setGlobalProperties("scale_y", composeParam.reactionPreview.scaleY);
                consumer.setGlobalProperties("offset_x", composeParam.reactionPreview.translateX);
                consumer.setGlobalProperties("offset_y", composeParam.reactionPreview.translateY);
            }
        } catch (Exception e) {
            FileLogger.logCapture("VideoComposer", "new conumer fail");
            AppLogger.logException("VideoComposer", e);
            Log.e("shangleilei", "new conumer fail");
            return false;
        }
        Log.e("shangleilei", "new consumer "+consumer);
        // The consumer must exist before its properties are handed over for EGL and before it is
        // connected to the producer.
        Factory.ListenForEgl(this.consumer.get_properties());
        this.consumer.connect(producer);

        // isOutputProcess is set only after the graph is wired, because start reads it to decide
        // whether to post progress messages.
        if(composeParam.outputPath == null) {
            isOutputProcess = false;
        } else {
            isOutputProcess = true;
        }
        Log.e("shangleilei", "mcurstate2 " + mvState);
        mvState = PREVIEW_READY;
        engineState = 1;
        Log.e("shangleilei", "mcurstate3 " + mvState);
        FileLogger.logCapture("VideoComposer", "buildEditEffect done!");
        return true;
    }

    public void setVolume(int srcVolume, int filterVolume) {
        if(effect != null) {
            effect.setVolume(srcVolume, filterVolume);
            AppLogger.logDebug("tag_capture", "VideoComposer", "setVolume ", srcVolume, " ", filterVolume);
        }
    }

    public void setVolumeRatio(int ratio) {
        if(effect != null) {
            effect.setVolumeRatio(ratio);
        }
    }

    /**
     * Polls up to 10 times, sleeping maxWaitTime/10 each time (100 ms for 1000), so the wait is
     * about maxWaitTime. It passes when any bit of state is set in mvState. An interrupted sleep
     * is logged and polling continues.
     */
    private boolean waitForMvState(int state, int maxWaitTime){
        int wc = 0;
        while(wc++ < 10){
            if((mvState & state) != 0){
                break;
            }
            try {
                Thread.sleep(maxWaitTime / 10);//等待1秒左右
            } catch (Exception e) {
                AppLogger.logException("VideoComposer", e);
            }
        }
        return (mvState & state) != 0;
    }

    /**
     * Same polling as waitForMvState, but it needs engineState to equal state exactly.
     */
    private boolean waitForEngineState(int state, int maxWaitTime){
        int wc = 0;
        while(wc++ < 10){
            if(engineState == state){
                break;
            }
            try {
                Thread.sleep(maxWaitTime / 10);//等待1秒左右
            } catch (Exception e) {
                AppLogger.logException("VideoComposer", e);
            }
        }
        return engineState == state;
    }


    /**
     * Only a running or paused graph is stopped, since stop acts only in READY, START or PAUSE. In
     * any other state just the flag is forced back to INIT.
     */
    private void resetMvState() {
        switch(mvState){
            case PREVIEW_START:
            case PREVIEW_PAUSE:
                stop();
                break;
            default:
                break;
        }
        mvState = PREVIEW_INIT;
    }

    /**
     * If the graph is not READY within about a second, it is reset, which may stop it; the null
     * consumer check then prevents starting it.
     */
    public void start() {
        if(!waitForMvState(PREVIEW_READY, 1000)){
            AppLogger.logError("VideoComposer", "invalid MV state " + mvState);
            resetMvState();
        }
        if (consumer == null) {
            AppLogger.logError("VideoComposer", "Null effect, Build first!");
            FileLogger.logCapture("VideoComposer", "start(), Null effect, Build first!");
            return;
        }
        AppLogger.logDebug("VideoComposer", "Start");
        consumer.start();
        // wait until both producer and consumer have advanced past the first frame
        for(int i = 0; i < 40; i ++) {
            if(producer.position() <= 0 || consumer.position() <= 0) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    AppLogger.logException("VideoComposer", e);
                }
            } else {
                break;
            }
        }
        // Progress polling runs only for file output, never for preview.
        if(this.isOutputProcess) {
            progressHandler.sendEmptyMessage(MSG_PROGRESS);
        }
        mvState = PREVIEW_START;
    }


    /**
     * Does nothing unless the graph is fully built and in the READY, START or PAUSE state. It tears down
     * the consumer before the producer and profile, then clears the shared MediaCodecStorage
     * tables.
     */
    public void stop() {
        if((consumer == null) || (producer == null) || (profile == null)){
            return;
        }
        // If none of these states shows up within about a second, the call only logs and leaves
        // the graph as it is.
        if(!waitForMvState(PREVIEW_READY | PREVIEW_START | PREVIEW_PAUSE, 1000)) {
            AppLogger.logError("VideoComposer", "invalid MV state " + mvState);
        } else {
            AppLogger.logInfo("VideoComposer", "stop " + engineState);
            mvState = PREVIEW_END;
            // Dropping queued progress ticks first keeps the handler from polling while the
            // objects are being destroyed.
            progressHandler.removeMessages(MSG_PROGRESS);

            consumer.stop();
            consumer.destroy();
            consumer = null;

            this.effect.closeEditProducer();
            producer.clear();
            producer.destroy();
            profile.destroy();

            this.producer = null;
            this.profile = null;
            this.effect = null;
            if(DeviceTools.needExtraReset()) {
                // Paired with the Factory.Init in buildEditEffect on the same devices.
                Factory.Close();
            }
            // Clears the shared tables that MediaCodecStorage.updateFileInfo filled during
            // buildEditEffect, so the next build starts from empty.
            if(MediaCodecStorage.decoderInfo.size() > 0) {
                MediaCodecStorage.decoderInfo.clear();
            }
            if(MediaCodecStorage.fileInfo.size() > 0) {
                MediaCodecStorage.fileInfo.clear();
            }
            this.isOutputProcess = false;
            AppLogger.logInfo("VideoComposer", "stop isOutputProcess " + isOutputProcess);
            mvState = PREVIEW_INIT;
            engineState = 0;
        }
    }

    /**
     * Reports paused unless the consumer's pause property is 0 and the producer speed is nonzero.
     * Any exception, including a NullPointerException when the graph has not been built, also
     * counts as paused.
     */
    public boolean isPaused() {
        boolean isPaused = true;
        try{
            int pause = consumer.getInt("pause");
            double speed = producer.getSpeed();

            if((pause == 0) && speed != 0) {
                isPaused = false;
            }
        } catch (Exception e){
            AppLogger.logException("VideoComposer", e);
        }

        return isPaused;
    }

    public void setOutputFinishListener(IOutputFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * Only moves START to PAUSE. Nothing here moves PAUSE back to START.
     */
    public int refreshMvState() {
        if((mvState == PREVIEW_START) && isPaused() ) {
            mvState = PREVIEW_PAUSE;
        }
        return mvState;
    }

    /**
     * The caller is notified only when the consumer has reached the last frame. For example, with
     * a length of 300 the position must be at least 299. stop runs either way.
     */
    @Override
    public void OnOutputFinish() {
        FileLogger.logFeedDownload("VideoComposer", "OnOutputFinish1");
        AppLogger.logDebug("VideoComposer" , "OnOutputFinish");
        if(finishListener != null && consumer.position() >= producer.getLength() - 1) {
            AppLogger.logDebug("VideoComposer", "OnOutputFinish is end , consumer: " + consumer.position() + ", producer: " + producer.getLength());
            finishListener.OnOutputFinish();
            FileLogger.logFeedDownload("VideoComposer", "OnOutputFinish2");
        }
        stop();
    }

    /**
     * Static, and sets a global mode on Consumer, so it affects the whole Consumer class and not
     * just this instance's consumer.
     */
    public static void updateGlFinishMode() {
        if (DeviceTools.needGLFinish()) {
            AppLogger.logDebug("VideoComposer", Build.MODEL + ", set finish mode.");
            Consumer.setGlFinishMode(1);
        } else {
            Consumer.setGlFinishMode(0);

        }
    }



    /**
     * Each tick schedules the next one 30 ms later while both producer and consumer exist.
     * Progress is position*100/(playtime-1); for example, position 150 with playtime 301 gives
     * 50.0. The listener hears only changed values, and after every message refreshMvState may
     * move START to PAUSE.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if((producer == null) || (consumer == null)) {
                        return;
                    } else {
                        sendEmptyMessageDelayed(MSG_PROGRESS, 30);
                    }
                    try {
                        int consumerPostion = consumer.position();
                        if(consumerPostion >= 0) {
                            double progress = (double)consumerPostion * 100 / (producer.getPlaytime() - 1);
                            if (progress != lastProgress && progressListener != null) {
                                progressListener.onProgress(progress);
                            }
                            lastProgress = progress;
                        }
                    } catch(Exception e) {
                        AppLogger.logException("VideoComposer", e);
                    }
                    AppLogger.logDebug("VideoComposer", "onOutputProgress = " + lastProgress);
                default:
                    break;
            }
            mvState = refreshMvState();
        }
    };

    /**
     * Receives the percentage computed by progressHandler.
     */
    public interface OutputProgressListener {
        void onProgress(double progress);
    }
}
