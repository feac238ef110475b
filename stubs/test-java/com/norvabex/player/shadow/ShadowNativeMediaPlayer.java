package com.norvabex.player.shadow;

// Stand-in for the native side of the Puma player (libmcto_media_player, JNI): gives each
// NativeMediaPlayer a handle and accepts its context. The other natives answer plainly.

import android.content.Context;

import com.norvabex.player.nativemediaplayer.NativeMediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

@Implements(NativeMediaPlayer.class)
public class ShadowNativeMediaPlayer {
    private static final AtomicLong handles = new AtomicLong();

    @Implementation
    protected long native_CreateNativeMediaPlayer() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected boolean native_SetContext(long player, Context context) {
        return player != 0 && context != null;
    }
}
