/*
 * Plays a single video file through IjkMediaPlayer onto a caller-supplied Surface and reports
 * render start and completion to a PlayerCallback. The constructor first probes the file with
 * MediaExtractor for its video size and audio format. setupPlayer then builds the player and
 * prepares it asynchronously; seekTo and startPlay act on the player only after onPrepared has set
 * prepared. A fake start (prepareFakeStart followed by startPlay, or by preparation finishing)
 * plays muted from the stored position until the first frame renders, then pauses and restores the
 * volume, which leaves that frame on screen. Audio settings live in the shared AudioBufferManager
 * singleton, which is filled with defaults the first time no config exists.
 */
package com.iqiyi.video.ijkplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.iqiyi.video.ppq.camcorder.AudioBufferManager;
import com.iqiyi.video.ppq.camcorder.AudioRecorder;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoPlayer {

    private final int audioBufferSize = 1000 * 64;
    private long startNanoTime;
    private long elapsedOffset;
    private boolean looping;
    private File videoFile;
    private int videoWidth, videoHeight;
    private int audioChannels, audioSampleRate;
    private MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
    private Surface surface;
    private volatile boolean audioReady;
    private volatile boolean videoReady;
    private volatile boolean startPending;
    private long videoFrameCount;
    private long audioFrameCount;
    /**
     * Records whether pausePlay has run since the last start; pausePlay and resumePlay check it so
     * that neither repeats its call on the player.
     */
    private volatile boolean paused;
    private byte[] audioBuffer;
    private Object lock = new Object();
    private PlayerCallback callback;
    private boolean enableAudio;
    private boolean audioLoopEnabled = false;
    private boolean legacyMi2s = false;
    /**
     * The last position given to startPlay, seekTo or prepareFakeStart; onPrepared starts from it
     * when a fake start is pending.
     */
    private long seekPosition;
    private long lastSeekTime = 0;
    private boolean pendingSeek;
    private boolean released = false;
    private IjkMediaPlayer mediaPlayer = null;
    /**
     * Set only by onPrepared and cleared by setupPlayer; it gates seekTo and the actual start
     * inside startPlay.
     */
    private boolean prepared = false;
    /**
     * When true, playback runs muted and pauses at the first rendered frame; the info listener
     * clears it.
     */
    private boolean fakeStartPlay = false;
    private int retryCount = 10;

    /**
     * Throws IOException if the extractor cannot open the file, and RuntimeException if the file
     * has no video track; in both cases no player is created.
     */
    public IjkVideoPlayer(File file, Surface surface, PlayerCallback callback, boolean enableAudio) throws IOException {
        videoFile = file;
        this.surface = surface;
        this.callback = callback;
        this.enableAudio = enableAudio;
        fakeStartPlay = false;
        audioBuffer = new byte[audioBufferSize];

        Log.i("IjkPlayer",String.format("IjkPlayer %s\n", file.getAbsolutePath()));

        // Prep the extractor, which will give us the formats.
        MediaExtractor extractor = null;
        // The extractor is used only to read track formats, and the finally block releases it even
        // when the no-video check throws.
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(file.toString());
            final int videoTrackIndex = findTrackIndex(extractor, "video/");
            if (videoTrackIndex < 0) {
                throw new RuntimeException("No video track found in " + videoFile);
            }
            extractor.selectTrack(videoTrackIndex);
            MediaFormat videoFormat = extractor.getTrackFormat(videoTrackIndex);
            this.videoWidth = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            this.videoHeight = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            Log.d("IjkPlayer", "Video size is " + videoWidth + "x" + videoHeight);

            // An audio track is optional; without one, audioChannels and audioSampleRate stay 0.
            final int audioTrackIndex = findTrackIndex(extractor, "audio/");
            if (audioTrackIndex >= 0) {
                extractor.selectTrack(audioTrackIndex);
                MediaFormat audioFormat = extractor.getTrackFormat(audioTrackIndex);
                this.audioChannels = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                this.audioSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            } else {
                Log.d("IjkPlayer", "No audio track found in " + videoFile);
            }
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }

        // Runs after probing, so the player starts out with the probed size; onPrepared later
        // overwrites width and height with the values the player reports.
        setupPlayer();

        pendingSeek = false;
        legacyMi2s = isLegacyMi2s();
    }

    /**
     * Field initializers run before the constructor body, so this listener and the other two
     * already exist when setupPlayer registers them.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Log.e("IjkPlayer", "receive OnPreparedListener callback");
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            prepared = true;

            // Covers a fake start that was requested before preparation finished. startPlay could
            // not start the player at that point, so playback begins here from the stored
            // position.
            if(fakeStartPlay) {
                startPlay(seekPosition);
            }
        }
    };

    /**
     * Reports completion and then release, in that order; the player itself is not released here.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Log.e("IjkPlayer", "receive OnCompletionListener callback");
            if(callback != null) {
                callback.onCompletion();
                callback.onRelease();
            }
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    Log.e("IjkPlayer", "receive video rendering start callback");
                    if(callback != null) {
                        callback.onRenderStart();
                    }

                    // Ends a fake start at its first rendered frame. Pausing leaves that frame
                    // shown, the volume goes back to full, and clearing the flag lets later resume
                    // and start calls play with sound.
                    if(fakeStartPlay) {
                        Log.e("IjkPlayer", "pause play for fake start play");
                        pausePlay();
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        fakeStartPlay = false;
                    }

                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Clears prepared, so that seekTo and startPlay wait for this new preparation. The
     * start-on-prepared option is 0, so preparation only reports through onPrepared, and playback
     * waits for startPlay.
     */
    private void setupPlayer() {
        prepared = false;
        retryCount = 10;
        mediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnCompletionListener(completionListener);

        try {
            // A failure to set the source is printed, and setup carries on to setSurface and
            // prepareAsync.
            mediaPlayer.setDataSource(videoFile.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setSurface(surface);

        // Returns at once; onPrepared is called later, when preparation completes.
        mediaPlayer.prepareAsync();
    }

    private boolean isLegacyMi2s() {
        // True only for the MI 2S model on API levels below JELLY_BEAN_MR2 (18).
        return Build.MODEL.equalsIgnoreCase("MI 2S") && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public long getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Returns false without doing anything before preparation or after release. The player is
     * muted before the seek and stays muted until a later startPlay, resumePlay or the end of a
     * fake start sets the volume again.
     */
    public boolean seekTo(long position) {
        if(!prepared || mediaPlayer == null) {
            return false;
        }

        Log.e("IjkPlayer", "do really seekTo");

        seekPosition = position;
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.seekTo(seekPosition);

        return true;
    }

    /**
     * Only records the flag and the position; nothing happens until startPlay or onPrepared acts
     * on them. It always returns true.
     */
    public boolean prepareFakeStart(boolean enable, long position) {
        fakeStartPlay = enable;
        seekPosition = position;

        return true;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setLooping(boolean loop) {
        looping = loop;
    }

    /**
     * The audio config is shared through the AudioBufferManager singleton. Defaults of stereo,
     * 44100 Hz and 16-bit PCM, together with the loop setting, are installed only when no config
     * exists yet.
     */
    public void setupAudio() {
        AudioRecorder.AudioConfig audioConfig = AudioBufferManager.getInstance().getConfigAudio();
        if(audioConfig == null) {
            audioConfig = new AudioRecorder.AudioConfig();
            audioConfig.setChannelCfg(AudioFormat.CHANNEL_IN_STEREO); //双声道
            audioConfig.setSampleRate(44100); // 44.1k的采样率
            audioConfig.setFormat(AudioFormat.ENCODING_PCM_16BIT); // 16位PCM编码
            AudioBufferManager.getInstance().configAudio(audioConfig);
            // 添加是否循环
            AudioBufferManager.getInstance().enableAudioLoop(audioLoopEnabled);
            Log.e("IjkPlayer", "create audio enable audio loop " + audioLoopEnabled);
        }

        // Keeps a fake start silent even before startPlay sets the volume.
        if(fakeStartPlay) {
            mediaPlayer.setVolume(0, 0);
        }
    }

    /**
     * Resets the counters and the pause state and records the position whether or not the player
     * is ready. Before preparation nothing starts here; if fakeStartPlay is set, onPrepared calls
     * this method again once the player is ready.
     */
    public void startPlay(long position) {
        Log.e("IjkPlayer", "do startPlay " + position);

        audioFrameCount = 0;
        videoFrameCount = 0;
        startPending = false;
        paused = false;
        videoReady = false;
        audioReady = false;
        elapsedOffset = 0;
        seekPosition = position;

        startNanoTime = System.nanoTime();

        setupAudio();

        if(mediaPlayer != null && prepared) {
            if(fakeStartPlay) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }

            // Seeks to the stored position before start, so that playback begins there.
            mediaPlayer.seekTo(seekPosition);
            mediaPlayer.start();
        }
    }

    public void pausePlay() {
        Log.e("IjkPlayer", "do pausePlay");

        // Calls pause on the player only once per pause. paused becomes true even when the player
        // has already been released.
        if(!paused && mediaPlayer != null) {
            mediaPlayer.pause();
        }

        paused = true;
    }

    /**
     * Sets mediaPlayer to null, so the null checks in seekTo, startPlay, pausePlay and resumePlay
     * skip the player from then on.
     */
    public void release() {
        if(mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void resumePlay() {
        Log.e("IjkPlayer", "do resumePlay");

        // Restarts the player only if it was paused here; it stays muted while a fake start is
        // still pending.
        if(paused && mediaPlayer != null) {
            if(fakeStartPlay) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1.0f, 1.0f);
            }
            mediaPlayer.start();
        }

        // Recreates the default audio config if the shared AudioBufferManager no longer holds one.
        AudioRecorder.AudioConfig audioConfig = AudioBufferManager.getInstance().getConfigAudio();
        if(audioConfig == null) {
            setupAudio();
        }

        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Searches the media file's tracks for the first one that matches the given mime-type prefix. Returns the track
     * index, or -1 if no match was found.
     */
    private int findTrackIndex(MediaExtractor extractor, String mimeTypePrefix) {
        // Scans the tracks in index order. With an audio track at index 0 and a video track at
        // index 1, the prefix video/ yields 1.
        final int trackCount = extractor.getTrackCount();

        for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(mimeTypePrefix)) {
                return trackIndex;
            }
        }

        return -1;
    }

    /**
     * On completion, onCompletion and then onRelease are called; onRenderStart is called whenever
     * the player reports video rendering start.
     */
    public interface PlayerCallback {
        void onRenderStart();
        void onCompletion();
        void onRelease();
    }
}
