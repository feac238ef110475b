/*
 * Builds a new MP4 from the video track of one file and the audio track of another, copying
 * compressed samples without re-encoding. joinVideo first opens each input only to read its track
 * format, adds both formats to a MediaMuxer and starts it. It then reopens the inputs and
 * interleaves samples by presentation time. Audio comes from the audio file first; when that file
 * ends, the video file's own audio track continues, shifted to start just after the last
 * audio-file sample. Copying stops when the video track runs out, and selectTrack locates tracks
 * by MIME prefix for both passes.
 */
package com.iqiyi.video.ppq.camcorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(18)
public class VideoAudioJoiner {
    private final String TAG = "VideoJoiner";

    /**
     * Internal tags for which source the copy loop just read; they are mapped to the muxer's own
     * track indices only when a sample is written.
     */
    private int AUDIOTRACKTAB = 0;
    private int VIDEOTRACKTAB = 1;

    private MediaFormat mAudioFormat;
    private MediaFormat mVideoFormat;

    private String mVideoFileName;
    private String mAudioFileName;
    private String mOutFileName;

    private MediaMuxer mMuxer;
    private int mOutVideoTrackIndex;
    private int mOutAudioTrackIndex;

    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * One 1 MiB buffer is reused for every compressed sample, so each sample lives in it only
     * until it is handed to the muxer.
     */
    private ByteBuffer mReadBuf;

    private boolean mMuxerInitialized;

    public VideoAudioJoiner(String videoFileName, String audioFileName,
                            String outFileName) {
        mVideoFileName = videoFileName;
        mAudioFileName = audioFileName;
        mOutFileName = outFileName;
        final int READ_BUF_SIZE = 1024 * 1024;
        mReadBuf = ByteBuffer.allocate(READ_BUF_SIZE);
    }

    /**
     * Returns false when either input lacks the wanted track or the output cannot be created;
     * input open failures are printed and processing continues.
     */
    public boolean joinVideo() {
        boolean isVideoAvailable = false, isAudioAvailable = false;

        //get video format fps etc
        MediaExtractor videoExtractor = new MediaExtractor();
        try {
            videoExtractor.setDataSource(mVideoFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This first extractor only yields the track format; it is released right away and samples
        // are copied later through fresh extractors.
        int videoTrackIndex = selectTrack(videoExtractor, "video/");
        if (videoTrackIndex < 0) {
            Log.e(TAG, "No video track found in " + mVideoFileName);
        } else {
            videoExtractor.selectTrack(videoTrackIndex);
            mVideoFormat = videoExtractor.getTrackFormat(videoTrackIndex);

            isVideoAvailable = true;
        }
        videoExtractor.release();

        //get audio format
        MediaExtractor audioExtractor = new MediaExtractor();
        try {
            Log.e(TAG, " mAudioFileName: " + mAudioFileName);
            audioExtractor.setDataSource(mAudioFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int audioTrackIdx = selectTrack(audioExtractor, "audio/");
        if (audioTrackIdx < 0) {
            Log.e(TAG, "No audio track found in " + mAudioFileName);
        } else {
            audioExtractor.selectTrack(audioTrackIdx);
            mAudioFormat = audioExtractor.getTrackFormat(audioTrackIdx);

            isAudioAvailable = true;
        }
        audioExtractor.release();

        // Both formats are needed before the muxer is built, because MediaMuxer takes every track
        // through addTrack before start and refuses new tracks afterwards.
        if (!isAudioAvailable || !isVideoAvailable) {
            Log.e(TAG, "No audio or video track found");
            return false;
        }

        //生成输出文件
        try {
            // The format argument 0 is MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4, so the output
            // is an MP4 container.
            mMuxer = new MediaMuxer(mOutFileName, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        //设置输出视频文件的codec, format etc
        if (isVideoAvailable)
            mOutVideoTrackIndex = mMuxer.addTrack(mVideoFormat);
        if (isAudioAvailable)
            mOutAudioTrackIndex = mMuxer.addTrack(mAudioFormat);

        // From here on samples can be written through the indices addTrack returned.
        mMuxer.start();

        //将video写入mOutFileName
        MediaExtractor videoFileVideoExtractor = new MediaExtractor();
        try {
            videoFileVideoExtractor.setDataSource(mVideoFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fresh extractors are opened because the probing ones were released; each starts at the
        // beginning of its file.
        videoFileVideoExtractor.selectTrack(selectTrack(videoFileVideoExtractor, "video/"));

        MediaExtractor videoFileAudioExtractor = new MediaExtractor();
        try {
            videoFileAudioExtractor.setDataSource(mVideoFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the video file has no audio track, selectTrack returns -1, no track is selected and
        // reads from it report end of stream.
        int videoFileAudioTrackIdx = selectTrack(videoFileAudioExtractor, "audio/");
        if (videoFileAudioTrackIdx >= 0) {
            videoFileAudioExtractor.selectTrack(videoFileAudioTrackIdx);
        }

        MediaExtractor audioFileExtractor = new MediaExtractor();
        try {
            audioFileExtractor.setDataSource(mAudioFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioFileExtractor.selectTrack(selectTrack(audioFileExtractor, "audio/"));

        boolean videoExtractorDone = !isVideoAvailable;
        // Latest presentation times, in microseconds, written to the video and audio outputs;
        // their gap decides which source the loop reads next.
        long endVideoPts = 0L;
        long endAudioPtsVideoAudio = 0L;
        // Offset added to fallback audio timestamps; it stays 0 while samples come from the audio
        // file.
        long addAudioPtsAudioFile = 0L;
        // Shifted timestamp of the last audio sample written, used to place the fallback audio
        // after it.
        long ptsAudioFile = 0L;
        // True while audio comes from the audio file; false once it has ended and the video file's
        // audio track takes over.
        boolean isAudioFromMp3 = true;
        boolean audioExtractorDone = false;
        while (!videoExtractorDone) {
            MediaExtractor extractor;
            int trackIndex;
            long sampleTime;
            // write video once audio is more than 0.05s ahead of it or all audio is used up
            if (!videoExtractorDone && (audioExtractorDone || endAudioPtsVideoAudio - endVideoPts > 50000/*0.05s*/)) {
                trackIndex = VIDEOTRACKTAB;
                extractor = videoFileVideoExtractor;
            } else {
                // Audio is read while it is at most 50,000 us ahead: with video at 1,000,000 and
                // audio at 1,040,000 the gap is 40,000, so this branch runs; after an audio sample
                // at 1,060,000 the gap is 60,000 and video is read next.
                trackIndex = AUDIOTRACKTAB;
                extractor = audioFileExtractor;

                if (!isAudioFromMp3) {
                    extractor = videoFileAudioExtractor;
                }
            }

            // Resets the position so the extractor fills the buffer from offset 0.
            mReadBuf.rewind();
            int readSize = extractor.readSampleData(mReadBuf, 0);
            // A negative size means the chosen source has no more samples; the loop itself ends
            // only when this happens on the video side.
            if (readSize < 0) {
                if (trackIndex == VIDEOTRACKTAB) {
                    videoExtractorDone = true;
                } else if (trackIndex == AUDIOTRACKTAB) {
                    // End of the fallback track means all audio is used; end of the audio file
                    // instead switches to the fallback with an offset of the last timestamp plus
                    // 10 ms, so a last audio-file time of 3,000,000 us gives 3,010,000 and a
                    // fallback sample at 0 is written at 3,010,000.
                    if (!isAudioFromMp3) {
                        audioExtractorDone = true;
                    }
                    /* audio file ended, continue with the audio of the video file */
                    addAudioPtsAudioFile = ptsAudioFile + 10000;//10ms
                    isAudioFromMp3 = false;
                }
                // If the fallback audio also runs out, only video is written from then on.
                continue;
            }

            sampleTime = extractor.getSampleTime();
            if (trackIndex == VIDEOTRACKTAB) {
                endVideoPts = sampleTime;
            } else {
                // Shifting by the current offset keeps both audio sources on one rising timeline
                // in the single output audio track.
                ptsAudioFile = addAudioPtsAudioFile + sampleTime;
                endAudioPtsVideoAudio = ptsAudioFile;
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.offset = 0;
            info.size = readSize;
            if (trackIndex == VIDEOTRACKTAB)
                info.presentationTimeUs = sampleTime;
            else
                info.presentationTimeUs = endAudioPtsVideoAudio;

            // Carries the extractor's key frame mark into the muxer's info; a new BufferInfo
            // starts with no flags set.
            if ((extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                info.flags |= MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            // Rewinds again so the muxer reads the sample from the start of the buffer.
            mReadBuf.rewind();
            int toTrackIndex = (trackIndex == VIDEOTRACKTAB) ? mOutVideoTrackIndex : mOutAudioTrackIndex;
            Log.i(TAG, String.format("write sample track %d, size %d, pts %d",
                    toTrackIndex, readSize,
                    info.presentationTimeUs));
            mMuxer.writeSampleData(toTrackIndex, mReadBuf, info);
            // Only the extractor just read moves on; the other sources stay on their next unread
            // sample.
            extractor.advance();
        }
        // Audio still unread when the video ends is not copied, since the loop runs only until the
        // video track is exhausted.
        videoFileVideoExtractor.release();
        videoFileAudioExtractor.release();
        audioFileExtractor.release();
        if (mMuxer != null) {
            try {
                // stop comes before release; if either throws, the error is only logged and the
                // method still returns true.
                mMuxer.stop();
                mMuxer.release();
            } catch (Exception e) {
                Log.e(TAG, "Muxer close error. No data was written");
            }

            mMuxer = null;
        }

        Log.i(TAG, "video join finished");
        return true;
    }

    /**
     * Gives the first track whose MIME type starts with the prefix, so "video/avc" matches
     * "video/"; gives -1 when nothing matches or the file has no tracks.
     */
    private int selectTrack(MediaExtractor extractor, String mimeName) {
        final int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimeName)) {
                return i;
            }
        }

        return -1;
    }
}
