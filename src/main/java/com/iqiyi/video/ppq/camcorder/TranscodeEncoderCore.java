package com.iqiyi.video.ppq.camcorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The encoder of the hardware transcoder: frames are drawn into the input surface, each drawn
 * frame's time is handed in (the encoded frame is written with it), and the decoded audio is re-encoded.
 */
public class TranscodeEncoderCore extends VideoEncoderCore {

    public TranscodeEncoderCore(int width, int height, int bitRate, AudioRecorder.AudioConfig audioConfig, File outputFile,
                                FileOutputStream videoStream, FileOutputStream audioStream, EncFrameCallback callback)
            throws IOException {
        super(width, height, bitRate, audioConfig, outputFile, videoStream, audioStream, callback);
    }

    public void addVideoPts(long presentationTimeUs) {
        queuePts(presentationTimeUs);
        drainVideo(false);
    }

    public void fillAudioBuf(byte[] pcm, int size, long presentationTimeUs) {
        feedAudio(pcm, size, presentationTimeUs);
    }
}
