/*
 * Captures microphone PCM with AudioRecord and feeds fixed-size chunks, each with its duration in
 * microseconds, to a TextureMovieEncoder. prepare probes for a working recorder and fills
 * AudioConfig, falling back to 44100 Hz 16-bit mono with a 4096-byte buffer when none initializes.
 * startRecord starts the recorder on one thread and a read loop on another; stopRecord ends the
 * loop, joins it and releases the recorder. While AudioBufferManager's loop flag is on, the loop
 * mixes queued chunks into captured samples. Empty, failed or forced-silent reads become zeros
 * paced by sleeping.
 */
package com.iqiyi.video.ppq.camcorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.iqiyi.video.ppq.gles.GlUtil;

import java.io.FileOutputStream;

/**
 * Audio RecorderControl using Java AudioRecord.
 */
public class AudioRecorder implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AudioRecorder";
    /**
     * When true, every chunk sent to the encoder is also written to a dump file opened in
     * startRecord and closed in stopRecord.
     */
    private static boolean mDumpAudio = false;
    private static int[] mSampleRates = new int[]{8000, 11025, 22050, 44100};
    /**
     * findAudioRecord tries every format and channel pair from these lists in order; each list
     * holds one entry.
     */
    private static short[] mAudioFormat = new short[]{AudioFormat.ENCODING_PCM_16BIT,};
    private static short[] mChannelConfig = new short[]{AudioFormat.CHANNEL_IN_MONO,};
    private FileOutputStream mDumpOs;
    private int mSamplerate;
    /**
     * Byte size of each read and of every chunk passed to the encoder, taken from getMinBufferSize
     * or the 4096 fallback.
     */
    private int mRecBufSize;
    private int mPlayBufSize;
    private AudioRecord mAudioRecord;
    private boolean mIsRecording = false;
    private RecordPlayThread mRecordThread;
    private AsyncStartThread mAsyncStartThread;
    private AudioConfig mAudioConfig;
    private boolean mUseStereoChannel = false;
    /**
     * When on, every read is treated as empty and replaced by paced silence.
     */
    private boolean mForceSilent = false;
    private TextureMovieEncoder mEncoder;
    /**
     * Nanotime reference for pacing silent chunks, set when the loop starts and reset after each
     * silent chunk.
     */
    private long mRecordTime;
    /**
     * When on, a read whose first 100 bytes are all zero is dropped without reaching the encoder.
     */
    private boolean mRemoveZeroInput = false;

    private String mAudioRecorderSource = "MIC";

    public static AudioRecorder getInstance() {
        if (mInstance == null) {
            mInstance = new AudioRecorder();
        }
        return mInstance;
    }

    private static AudioRecorder mInstance;

    public int getSampleRate() {
        return mSamplerate;
    }

    public void ForcedStereChannel(boolean on) {
        mUseStereoChannel = on;
    }

    public void setAudioRecorderSource(String src) {
        mAudioRecorderSource = src;
    }

    public void ForcedAudioSilent(boolean on) {
        mForceSilent = on;
    }

    public void removeZeroInput(boolean navie) {
        mRemoveZeroInput = navie;
    }

    /**
     * Probes at 44100 Hz and skips pairs whose minimum buffer size is ERROR_BAD_VALUE. It releases
     * recorders that fail to initialize and logs exceptions before trying the next pair. The first
     * initialized recorder is returned after its settings are copied into the config; otherwise it
     * returns null.
     */
    public AudioRecord findAudioRecord() {
        mSamplerate = 44100;
        // A fresh config is made on every call, even when no recorder is found, so prepare can
        // write fallback values into it.
        mAudioConfig = new AudioConfig();

        for (short format : mAudioFormat) {
            for (short channel : mChannelConfig) {
                try {
                    Log.d(TAG, " findAudioRecord mUseStereoChannel: " + mUseStereoChannel);
                    // The stereo override replaces the list's channel, so the forced setting wins
                    // for every pair.
                    if (mUseStereoChannel) {
                        channel = AudioFormat.CHANNEL_IN_STEREO;
                    }

                    mRecBufSize = AudioRecord.getMinBufferSize(mSamplerate, channel, format);

                    if (mRecBufSize == AudioRecord.ERROR_BAD_VALUE) {
                        continue;
                    }

                    int recordSource = MediaRecorder.AudioSource.MIC;
                    // Any source string other than the two matched here uses MIC.
                    if ("DEFAULT".equals(mAudioRecorderSource)) {
                        Log.i(TAG, "set recorder audo source to DEFAULT");
                        recordSource = MediaRecorder.AudioSource.DEFAULT;
                    } else if ("VOICE_COMMUNICATION".equals(mAudioRecorderSource)) {
                        Log.i(TAG, "set recorder audo source to VOICE_COMMUNICATION");
                        recordSource = 7;
                    } else {
                        Log.i(TAG, "set recorder audo source to MIC");
                        recordSource = MediaRecorder.AudioSource.MIC;
                    }
                    AudioRecord recorder = new AudioRecord(recordSource, mSamplerate,
                            channel, format, mRecBufSize);

                    if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                        mAudioConfig.setSampleRate(mSamplerate);
                        mAudioConfig.setFormat(format);
                        mAudioConfig.setChannelCfg(channel);
                        mAudioConfig.setMinBufSize(mRecBufSize);
                        return recorder;
                    } else {
                        recorder.release();
                    }
                } catch (Exception e) {
                    Log.d("AUDIO", mSamplerate + "Exception, keep trying." + e);
                }
            }
        }
        return null;
    }

    /**
     * Plain holder of the sample rate, channel mask, encoding and minimum buffer size;
     * calcAudioFrameTimeUs reads it to turn byte counts into durations.
     */
    public static class AudioConfig {
        int mSamplerRate;
        int mChannelCfg;
        int mFormat;
        int mMinBufSize;

        public void setSampleRate(int rate) {
            mSamplerRate = rate;
        }

        public int getSampleRate() {
            return mSamplerRate;
        }

        public void setChannelCfg(int cfg) {
            mChannelCfg = cfg;
        }

        public int getChannelCfg() {
            return mChannelCfg;
        }

        public void setFormat(int fmt) {
            mFormat = fmt;
        }

        public int getFormat() {
            return mFormat;
        }

        public void setMinBufSize(int size) {
            mMinBufSize = size;
        }

        public int getMinBufSize() {
            return mMinBufSize;
        }
    }

    public AudioConfig getAudioConfig() {
        return mAudioConfig;
    }

    /**
     * Always returns true. Without a recorder the config gets 44100 Hz, 16-bit mono and a
     * 4096-byte buffer, so the read loop and duration math still work and the loop emits silence.
     */
    public boolean prepare() {
        mAudioRecord = findAudioRecord();
        if (mAudioRecord == null) {
            Log.e(TAG, "AudioRecord initialise failed");

            mAudioConfig.mSamplerRate = 44100;
            mAudioConfig.mFormat = AudioFormat.ENCODING_PCM_16BIT;
            mAudioConfig.mChannelCfg = AudioFormat.CHANNEL_IN_MONO;
            mRecBufSize = 4096;
            mAudioConfig.mMinBufSize = mRecBufSize;
        }
        return true;
    }

    /**
     * Starts recording off the caller's thread; a failing start is only printed.
     */
    class AsyncStartThread extends Thread {
        public void run() {
            try {
                if (mAudioRecord != null) {
                    mAudioRecord.startRecording();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must follow prepare, because the read thread sizes its buffers from mRecBufSize. Returns 0
     * in every case.
     */
    public int startRecord(TextureMovieEncoder encoder) {
        Log.d(TAG, "startRecord!");
        if (mAudioRecord == null) {
            Log.e(TAG, "AudioRecord initialise failed");
        }
        mEncoder = encoder;

        if (mDumpAudio) {
            mDumpOs = GlUtil.dumpFileInit("/sdcard/dumpAudio.pcm");
        }

        // With loop enabled, this true status pairs with the reset to false in stopRecord.
        if (AudioBufferManager.getInstance().isEnabledAudioLoop()) {
            AudioBufferManager.getInstance().setRecordStatus(true);
        }


        mAsyncStartThread = new AsyncStartThread();
        mAsyncStartThread.start();

        mRecordThread = new AudioRecorder.RecordPlayThread();
        // If the read thread dies with an exception, uncaughtException reports the failure to the
        // encoder.
        mRecordThread.setUncaughtExceptionHandler(this);
        // Clears the batch-fill flag so the new loop sends captured audio to the encoder again.
        fillBatchAudioData = false;
        mIsRecording = true;
        mRecordThread.start();
        return 0;
    }

    /**
     * Clearing mIsRecording ends the loop after its current pass. Joining before stop and release
     * means the thread no longer reads from the recorder when it is released.
     */
    public int stopRecord() {
        Log.i("TAG", "audio stopRecord!");
        mIsRecording = false;

        if (mRecordThread != null && mRecordThread.isAlive()) {
            try {
                mRecordThread.join();
            } catch (Exception e) {
            }
        }

        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
        }

        // A false status also empties the shared queue and resets the loop, mute and config in
        // AudioBufferManager.
        if (AudioBufferManager.getInstance().isEnabledAudioLoop()) {
            AudioBufferManager.getInstance().setRecordStatus(false);
        }

        if (mDumpAudio) {
            GlUtil.dumpFileClose(mDumpOs);
        }
        return 0;
    }

    /**
     * Each pass reads up to mRecBufSize bytes and may drop an all-zero read. It may mix queued
     * loop audio in place and substitutes paced silence for empty reads. It then passes the chunk
     * and its duration to the encoder, unless batch filling has taken over.
     */
    class RecordPlayThread extends Thread {
        public void run() {
            Log.d("TAG", "jordan start RUN");
            byte[] buffer = new byte[mRecBufSize];
            byte[] silenceBuffer = new byte[mRecBufSize];
            for (int i = 0; i < mRecBufSize; i++) {
                silenceBuffer[i] = 0;
            }

            AudioBuffer audioBuffer = null;
            int audioBufferSize = 0;

            AudioConfig audioConfig = null;

            // Scratch space for one 16-bit sample split into little-endian bytes.
            byte[] audioBufferByte = new byte[2];

            mRecordTime = System.nanoTime();

            while (mIsRecording) {
                int len = 0;
                if (mAudioRecord != null) {
                    len = mAudioRecord.read(buffer, 0, mRecBufSize);
                }
                // Only the first 100 bytes are checked; a match skips the rest of the pass,
                // including the encoder call.
                if (mRemoveZeroInput && mAudioRecord != null) {
                    boolean all_zero = true;
                    for (int i = 0; i < 100; i++) {
                        if (buffer[i] != 0) {
                            all_zero = false;
                            break;
                        }
                    }
                    if (all_zero) {
                        Log.d(TAG, "discard zero input audio data");
                        continue;
                    }
                }


                if (AudioBufferManager.getInstance().isEnabledAudioLoop()) {
                    // The config is fetched once per run and then kept, so later changes to the
                    // manager's config are not seen until the next start.
                    if (audioConfig == null) {
                        // get the audio config from the audio buffer manager
                        audioConfig = AudioBufferManager.getInstance().getConfigAudio();
                    }

                    // A frame is 2 bytes in mono or 4 bytes in stereo, and i counts frames; for
                    // example, a 4096-byte stereo read gives 1024 frames.
                    int bytesPerSample = 2; // default 16bit
                    if (audioConfig.mChannelCfg == AudioFormat.CHANNEL_IN_STEREO) {
                        bytesPerSample = 4;
                    } else {
                        bytesPerSample = 2;
                    }

                    // bytes of the recorded data not yet mixed
                    int remainingSize = len;
                    short sampleA, sampleB;
                    short samplehfA, samplehfB;
                    // audioBufferSize counts the unread bytes of the current queued chunk, so its
                    // read offset is mLength - audioBufferSize. When it reaches zero, the next
                    // chunk is taken.
                    for (int i = 0; i < len / bytesPerSample; i++) {
                        // get new audio buffer
                        if (audioBufferSize == 0) {
                            // get a new audio buffer
                            audioBuffer = AudioBufferManager.getInstance().getAudioBuffer();
                            // With an empty queue the chunk is null and this frame stays unmixed.
                            if (audioBuffer != null) {
                                audioBufferSize = audioBuffer.mLength;
                            }
                        }

                        if (audioConfig.mChannelCfg == AudioFormat.CHANNEL_IN_STEREO) {
                            if (audioBuffer != null) {
                                // mix audio
                                sampleA = byte2short(audioBuffer.mData[audioBuffer.mLength - audioBufferSize],
                                        audioBuffer.mData[audioBuffer.mLength - audioBufferSize + 1]);
                                audioBufferSize -= 2;
                                sampleB = byte2short(audioBuffer.mData[audioBuffer.mLength - audioBufferSize],
                                        audioBuffer.mData[audioBuffer.mLength - audioBufferSize + 1]);
                                audioBufferSize -= 2;

                                // Captured samples are read at len - remainingSize, which equals
                                // the write offset i * bytesPerSample, so each frame is read
                                // before it is overwritten in place.
                                samplehfA = byte2short(buffer[len - remainingSize],
                                        buffer[len - remainingSize + 1]);
                                remainingSize -= 2;
                                samplehfB = byte2short(buffer[len - remainingSize],
                                        buffer[len - remainingSize + 1]);
                                remainingSize -= 2;

                                // The captured sample is doubled and a third of the queued sample
                                // is added; for example, 1000 and 3000 give 2000 + 1000 = 3000.
                                // The short cast wraps results outside the 16-bit range.
                                samplehfA = (short) (samplehfA * 2 + sampleA / 3);
                                samplehfB = (short) (samplehfB * 2 + sampleB / 3);


                                shortTobyte(samplehfA, audioBufferByte);
                                buffer[i * bytesPerSample + 0] = audioBufferByte[0];
                                buffer[i * bytesPerSample + 1] = audioBufferByte[1];

                                shortTobyte(samplehfB, audioBufferByte);
                                buffer[i * bytesPerSample + 2] = audioBufferByte[0];
                                buffer[i * bytesPerSample + 3] = audioBufferByte[1];
                            }
                        } else if (audioConfig.mChannelCfg == AudioFormat.CHANNEL_IN_MONO) {
                            if (audioBuffer != null) {
                                // mix audio
                                sampleA = byte2short(audioBuffer.mData[audioBuffer.mLength - audioBufferSize],
                                        audioBuffer.mData[audioBuffer.mLength - audioBufferSize + 1]);

                                samplehfA = byte2short(buffer[len - remainingSize],
                                        buffer[len - remainingSize + 1]);
                                remainingSize -= 2;

                                samplehfA = (short) (samplehfA * 2 + sampleA / 3);

                                shortTobyte(samplehfA, audioBufferByte);
                                buffer[i * bytesPerSample + 0] = audioBufferByte[0];
                                buffer[i * bytesPerSample + 1] = audioBufferByte[1];

                                audioBufferSize -= 2;
                            }
                        }
                    }
                }

                // Forced silence discards whatever was read, including any mixing.
                if (mForceSilent) {
                    len = 0;
                }
                long inputTsUs = 0;
                // A non-positive len, from an empty read, an error code, no recorder or forced
                // silence, becomes one full buffer of zeros.
                if (len <= 0) {
                    System.arraycopy(silenceBuffer, 0, buffer, 0, mRecBufSize);
                    len = mRecBufSize;

                    //when read silence buffer, sleep 
                    inputTsUs = calcAudioFrameTimeUs(len, mAudioConfig);
                    // The thread sleeps for the chunk's play time minus the time elapsed since the
                    // reference, capped at one second, so silence comes at about real-time pace.
                    // For example, 4096 bytes of 16-bit mono at 44100 Hz is 46439 us; with 10000
                    // us elapsed, it sleeps 36 ms.
                    long duration = inputTsUs - (System.nanoTime() - mRecordTime) / 1000;
                    if (duration > 1000000) duration = 1000000;
                    if (duration > 0) {
                        try {
                            // Dividing by 1000 turns microseconds into the milliseconds that sleep
                            // expects.
                            Thread.sleep(duration / 1000);
                        } catch (Exception e) {
                        }
                    }
                    mRecordTime = System.nanoTime();
                } else {
                    inputTsUs = calcAudioFrameTimeUs(len, mAudioConfig);
                }

                if (mDumpAudio) {
                    GlUtil.dumpFileFrame(mDumpOs, buffer, len);
                }

                // While batch filling is active, captured chunks are dropped so they do not
                // interleave with the silent batch chunks.
                if (!fillBatchAudioData) {
                    mEncoder.handleAudioAvailable(buffer, len, inputTsUs);
                }
            }
            Log.d("TAG", "run stop");
        }
    }

    /**
     * Bytes times one million are divided by the sample rate, then halved for stereo and halved
     * again for 16-bit, truncating at each step. For example, 4096 bytes of 16-bit stereo at 44100
     * Hz gives 92879, then 46439, then 23219 us.
     */
    public static long calcAudioFrameTimeUs(int size, AudioConfig cfg) {
        long audioFrameTimeUs = 0;
        audioFrameTimeUs = 1000000L * size / cfg.getSampleRate();

        if (cfg.getChannelCfg() == AudioFormat.CHANNEL_IN_STEREO) {
            audioFrameTimeUs /= 2;
        }
        if (cfg.getFormat() == AudioFormat.ENCODING_PCM_16BIT) {
            audioFrameTimeUs /= 2;
        }
        return audioFrameTimeUs;
    }

    /**
     * Duration of one full chunk of mRecBufSize bytes under the current config.
     */
    public long getFilledAudioLength() {
        return calcAudioFrameTimeUs(mRecBufSize, mAudioConfig);
    }

    private byte[] silentBufForBatchFilling = null;
    private boolean fillBatchAudioData = false;

    /**
     * Sends one zero chunk of mRecBufSize bytes with its duration straight to the encoder. It sets
     * the flag that stops the read loop from forwarding captured audio until the next startRecord.
     * The zero buffer is allocated once and reused.
     */
    public void fillBatchAudioData() {
        long inputTsUs = 0;
        inputTsUs = calcAudioFrameTimeUs(mRecBufSize, mAudioConfig);
        fillBatchAudioData = true;
        if (silentBufForBatchFilling == null) {
            silentBufForBatchFilling = new byte[mRecBufSize];
        }
        mEncoder.handleAudioAvailable(silentBufForBatchFilling, mRecBufSize, inputTsUs);
    }

    /**
     * Writes the sample little-endian, low byte first.
     */
    public void shortTobyte(short res, byte[] abyte0) {
        abyte0[0] = (byte) (res >>> 0 & 0xff);
        abyte0[1] = (byte) (res >>> 8 & 0xff);
    }

    /**
     * Reads a little-endian 16-bit sample, masking so the low byte does not sign-extend. For
     * example, bytes 0xFF,0x00 give 255 and 0x00,0x80 give -32768.
     */
    public short byte2short(byte byte0, byte byte1) {
        return (short) ((byte0 & 0xFF) | ((byte1 << 8) & 0xFF00));
    }

    /**
     * Runs when the read thread dies with an exception; it logs the error and tells the encoder
     * that the recorder failed.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "Record Thread catch" + thread + " exception: " + ex);
        mEncoder.onAudioRecorderFailed();
    }

}
