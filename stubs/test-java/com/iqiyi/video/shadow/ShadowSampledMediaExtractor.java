package com.iqiyi.video.shadow;

// Stand-in for the device's media demuxer behind MediaExtractor's sample walk: Robolectric's
// extractor serves a track's sample data but leaves getSampleTime native (always 0), so a walk
// "while (getSampleTime() >= 0) advance()" never ends. Here each byte of the track's sample data is
// one sample, 1/30 s apart: advance() moves to the next one and getSampleTime() is -1 past the last.
// Selecting the track that is already selected is allowed, as on a device.

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;

@Implements(MediaExtractor.class)
public class ShadowSampledMediaExtractor extends ShadowMediaExtractor {

    @Override
    @Implementation
    protected boolean advance() {
        boolean more = super.advance();
        if (more) {
            readSampleData(ByteBuffer.allocate(1), 0);
        }
        return more;
    }

    @Override
    @Implementation
    protected void selectTrack(int index) {
        try {
            if ((int) field("selectedTrackIndex").get(this) != index) {
                super.selectTrack(index);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected long getSampleTime() {
        try {
            int track = (int) field("selectedTrackIndex").get(this);
            if (track < 0) {
                return -1;
            }
            int position = ((int[]) field("trackSampleReadPositions").get(this))[track];
            Object info = ((List<?>) field("tracks").get(this)).get(track);
            Field data = info.getClass().getDeclaredField("sampleData");
            data.setAccessible(true);
            return position < ((byte[]) data.get(info)).length ? position * 1000000L / 30 : -1;
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = ShadowMediaExtractor.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
