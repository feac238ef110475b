package com.norvabex.player.shadow;

// Stand-in for the native Puma player engine behind NativeMediaPlayerBridge (JNI): keeps the
// player state as the app reads it (1 initialized, 2 prepared, 16 started, 32 finished, 128
// stopped; while started the high bits tell 1 playing and 2 paused, the 65552 and 131088 that
// VideoPlayerHolder.togglePlayback reads), the movie, the position (it runs with the clock while
// playing) and the commands, and calls the handler back as the engine does. It decodes and
// renders nothing.

import android.content.Context;
import android.os.SystemClock;

import com.norvabex.player.mctoplayer.IMctoPlayerHandler;
import com.norvabex.player.mctoplayer.MctoPlayerAppInfo;
import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.MctoPlayerVideoInfo;
import com.norvabex.player.nativemediaplayer.NativeMediaPlayerBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(NativeMediaPlayerBridge.class)
public class ShadowNativeMediaPlayerBridge {
    private IMctoPlayerHandler handler;
    private int state;
    private int playing;
    private long playingSince;
    private MctoPlayerMovieParams movie;
    private long position;
    private int bitStream;
    private final List<Integer> commands = new ArrayList<>();

    public MctoPlayerMovieParams getMovie() {
        return movie;
    }

    public List<Integer> getCommands() {
        return commands;
    }

    private void setState(int newState) {
        state = newState;
        if (handler != null) {
            handler.OnPlayerStateChanged(newState);
        }
    }

    @Implementation
    protected boolean Initialize(MctoPlayerAppInfo info, Context context) {
        handler = info.handler;
        setState(1);
        return handler != null;
    }

    @Implementation
    protected void PrepareMovie(MctoPlayerMovieParams params) {
        movie = params;
        position = params.start_time > 0 ? params.start_time : 0;
        setState(2);
        if (handler != null) {
            handler.OnPrepared();
        }
    }

    @Implementation
    protected void Start() {
        if (movie == null) {
            return;
        }
        setPlaying(1);
        setState(16);
        if (handler != null) {
            handler.OnStart();
        }
    }

    @Implementation
    protected void Pause() {
        if (state == 16) {
            setPlaying(2);
        }
    }

    @Implementation
    protected void Resume() {
        if (state == 16) {
            setPlaying(1);
        }
    }

    /** 1 playing, 2 paused; the position keeps what was played. */
    private void setPlaying(int newPlaying) {
        position = GetTime();
        playingSince = SystemClock.uptimeMillis();
        playing = newPlaying;
    }

    @Implementation
    protected void Stop() {
        if (movie != null) {
            movie = null;
            setPlaying(0);
            setState(128);
        }
    }

    @Implementation
    protected void SeekTo(long time) {
        position = time;
        playingSince = SystemClock.uptimeMillis();
        if (handler != null) {
            handler.OnSeekSuccess(time);
        }
    }

    @Implementation
    protected long GetTime() {
        return position + (state == 16 && playing == 1 ? SystemClock.uptimeMillis() - playingSince : 0);
    }

    @Implementation
    protected int GetState() {
        return state == 16 ? state | playing << 16 : state;
    }

    @Implementation
    protected void SwitchBitStream(int stream) {
        bitStream = stream;
    }

    @Implementation
    protected int GetCurrentBitStream() {
        return bitStream;
    }

    @Implementation
    protected MctoPlayerVideoInfo GetVideoInfo() {
        MctoPlayerVideoInfo info = new MctoPlayerVideoInfo();
        info.valid = movie != null;
        info.tvid = movie != null ? movie.tvid : "";
        info.bitstream = bitStream;
        return info;
    }

    @Implementation
    protected String InvokeMctoPlayerCommand(int command, String parameter) {
        commands.add(command);
        return "";
    }

    @Implementation
    protected void Release() {
        state = 0;
        movie = null;
        handler = null;
    }
}
