/*
 * A fullscreen landscape test activity that plays a video with PumaPlayer on a SurfaceView.
 * onCreate builds appInfo, with this activity as the callback handler, and default movie
 * parameters. Play, or choosing a video from the list screen, runs prepareVideo, which replaces
 * the player and starts playback on the surface. The flags paused, sleeping and wakeOnSurface tie
 * the player to the lifecycle: onPause followed by surfaceDestroyed puts it to sleep, and onResume
 * followed by surfaceChanged rebinds the surface and wakes it. waitLock lets player callback 10
 * wait up to a second for surfaceCreated.
 */
package com.velreren.papaqi.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norvabex.player.mctoplayer.CreatePumaPlayerException;
import com.norvabex.player.mctoplayer.IMctoPlayer;
import com.norvabex.player.mctoplayer.IMctoPlayerHandler;
import com.norvabex.player.mctoplayer.MctoPlayerAppInfo;
import com.norvabex.player.mctoplayer.MctoPlayerAudioTrackLanguage;
import com.norvabex.player.mctoplayer.MctoPlayerError;
import com.norvabex.player.mctoplayer.MctoPlayerMovieParams;
import com.norvabex.player.mctoplayer.PumaPlayer;
import com.velreren.papaqi.R;
import com.velreren.papaqi.player.config.DecoderSettings;
import com.velreren.papaqi.utils.AppLogger;

public class SimplePlayerActivity extends Activity
        implements SurfaceHolder.Callback,
                IMctoPlayerHandler {
    private IMctoPlayer player = null;
    private SurfaceView surfaceView = null;
    MctoPlayerAppInfo appInfo = null;
    /**
     * The same value goes both to DecoderSettings.forType and into the command 11 JSON in
     * prepareVideo.
     */
    private int decoderType = 2;
    MctoPlayerMovieParams movieParams = null;
    /**
     * Set in onPause and cleared in surfaceDestroyed, so only a surface loss after a pause puts
     * the player to sleep.
     */
    boolean paused = false;
    /**
     * True from Sleep until the surface comes back and Wakeup runs.
     */
    boolean sleeping = false;
    /**
     * Set in onResume while sleeping; surfaceChanged wakes the player only when this and sleeping
     * are both true.
     */
    boolean wakeOnSurface = false;
    /**
     * The monitor shared by surfaceCreated (notify) and OnMctoPlayerCallback (wait).
     */
    private Object waitLock = new Object();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, because Android needs
        // requestWindowFeature to be called before any content is set.
        setupWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_player_activity);
        initViews();
        setPlayerParams();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.video);
        surfaceView.getHolder().addCallback(this);
        findViewById(R.id.pbWaiting).setVisibility(View.INVISIBLE);
    }

    private void setPlayerParams() {
        AppLogger.log("SimplePlayerActivity", "setPlayerParams codec_type : " + decoderType);
        appInfo = new MctoPlayerAppInfo();
        // Registers this activity as the IMctoPlayerHandler, so every player callback below
        // arrives here.
        appInfo.handler = this;
        appInfo.settings = DecoderSettings.forType(decoderType);

        movieParams = new MctoPlayerMovieParams();
        // The default movie; onActivityResult later replaces tvid, is_charge, type and filename,
        // but vid keeps this value.
        movieParams.tvid = "776530700";
        movieParams.vid = "8fe5e507529c855f37dfc26b63653f62";
        movieParams.is_charge = true;
        movieParams.type = 1;
        movieParams.filename = "中国有嘻哈之总决赛4强争冠 见证嘻哈王者加冕";
    }

    private void prepareVideo() {
        AppLogger.log("SimplePlayerActivity", "PrepareVideo");
        findViewById(R.id.pbWaiting).setVisibility(View.VISIBLE);
        // The single player field is reused, so the previous instance is released before a new one
        // is created.
        if (player != null) {
            player.Release();
        }

        try {
            player = new PumaPlayer();
        } catch (CreatePumaPlayerException e) {
            e.printStackTrace();
        }
        // The condition reduces to player != null && Initialize(...); if initialization fails, no
        // command, prepare or start is issued.
        if (player != null && (player == null || player.Initialize(appInfo, getApplicationContext()))) {
            // Sends command 11 with one entry for each of six player_source_type values, all with
            // the same decoder_type. With decoderType 2, every entry reads "decoder_type":2.
            player.InvokeMctoPlayerCommand(11,
                    "[{\"player_source_type\":4,\"decoder_type\":" + decoderType + ",\"v_flag\":0}," +
                            "{\"player_source_type\":5,\"decoder_type\":" + decoderType + ",\"v_flag\":0}," +
                            "{\"player_source_type\":6,\"decoder_type\":" + decoderType + ",\"v_flag\":0}," +
                            "{\"player_source_type\":7,\"decoder_type\":" + decoderType + ",\"v_flag\":0}," +
                            "{\"player_source_type\":9,\"decoder_type\":" + decoderType + ",\"v_flag\":0}," +
                            "{\"player_source_type\":11,\"decoder_type\":" + decoderType + ",\"v_flag\":0}]");

            // The order is prepare, bind the surface, set the render rectangle from the view's
            // on-screen position and size, and only then start.
            player.PrepareMovie(movieParams);
            player.SetWindow(surfaceView.getHolder(), 2);
            int[] location = new int[2];
            surfaceView.getLocationOnScreen(location);
            player.SetVideoRect(location[0], location[1], surfaceView.getWidth(), surfaceView.getHeight());
            player.Start();
        }
    }

    /**
     * The button's own label holds the state: "Pause" means playing, so a tap pauses and relabels
     * it, and any other label resumes.
     */
    public void OnResumeClick(View v) {
        Button btnResume = (Button) findViewById(R.id.btnResume);
        if (player == null) {
            return;
        }
        String text = (String) btnResume.getText();
        if (text.equals("Pause")) {
            player.Pause();
            btnResume.setText("Resume");
        } else {
            player.Resume();
            btnResume.setText("Pause");
        }
    }

    public void OnPlayClick(View v) {
        Button btnPlay = (Button) findViewById(R.id.btnPlay);
        // "Stop" is shown only after prepareVideo has run, so the label chooses between stopping
        // and a fresh prepare.
        if (((String) btnPlay.getText()).equals("Stop")) {
            player.Stop();
            btnPlay.setText("Play");
        } else {
            prepareVideo();
            btnPlay.setText("Stop");
        }
    }

    public void OnClickMainLayout(View v) {
        View controlLayer = findViewById(R.id.control_layer);
        if (controlLayer.getVisibility() == View.VISIBLE) {
            controlLayer.setVisibility(View.INVISIBLE);
        } else {
            controlLayer.setVisibility(View.VISIBLE);
        }
    }

    public void OnClickVideoList(View v) {
        Intent selectVideoIntent = new Intent(getApplicationContext(), SelectVideoActivity.class);
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(selectVideoIntent, 0);
    }

    @Override
    protected void onResume() {
        AppLogger.log("SimplePlayerActivity", "onResume");
        super.onResume();

        // Only a player put to sleep in surfaceDestroyed is marked for wake-up; surfaceChanged
        // does the actual wake.
        if (sleeping) {
            wakeOnSurface = true;
        }
    }

    @Override
    protected void onPause() {
        AppLogger.log("SimplePlayerActivity", "onPause");
        super.onPause();

        paused = true;
    }

    @Override
    protected void onDestroy() {
        AppLogger.log("SimplePlayerActivity", "onDestroy");
        super.onDestroy();

        // Stops before releasing.
        if (player != null) {
            player.Stop();
            player.Release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent, such as when the list screen is left without a choice, keeps the
        // current movie and does not replay.
        if (requestCode == 0 && data != null) {
            movieParams.tvid = data.getStringExtra("tvid");
            movieParams.is_charge = data.getBooleanExtra("is_vip", false);
            // Missing extras fall back to type 1 and is_charge false.
            movieParams.type = data.getIntExtra("type", 1);
            movieParams.filename = data.getStringExtra("filename");
            prepareVideo();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        AppLogger.log("SimplePlayerActivity", "SurfaceViewCreated");
        surfaceHolder.setFormat(PixelFormat.RGBA_8888);
        // Wakes a thread blocked in OnMctoPlayerCallback(10). A notify with no waiter is not
        // remembered, so a later wait runs until its timeout.
        synchronized (waitLock) {
            AppLogger.log("SimplePlayerActivity", "waiting end...");
            waitLock.notify();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        AppLogger.log("SimplePlayerActivity", "SurfaceViewChanged");
        // Both flags mean a pause followed by surface loss and then a resume: the player is bound
        // to the new surface and woken, and the flags are cleared so this runs only once.
        if (sleeping && wakeOnSurface) {
            if (player != null) {
                player.SetWindow(surfaceView.getHolder(), 2);
                int[] location = new int[2];
                surfaceView.getLocationOnScreen(location);
                player.SetVideoRect(location[0], location[1], surfaceView.getWidth(), surfaceView.getHeight());
                player.Wakeup();
            }
            sleeping = false;
            wakeOnSurface = false;
        }

        // Runs on every size change, including straight after a wake-up, so the render rectangle
        // follows the view.
        if (player != null) {
            int[] location = new int[2];
            surfaceView.getLocationOnScreen(location);
            player.SetVideoRect(location[0], location[1], surfaceView.getWidth(), surfaceView.getHeight());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        AppLogger.log("SimplePlayerActivity", "SurfaceDestroyed");
        // A surface lost without a preceding onPause leaves the player untouched.
        if (paused) {
            if (player != null) {
                player.Sleep();
            }
            paused = false;
            sleeping = true;
        }
    }

    @Override
    public void OnSeekSuccess(long l) {

    }

    @Override
    public void OnWaiting(final boolean buffering) {
        // runOnUiThread posts the view change to the UI thread, or runs it at once when already
        // there, because views may only be changed on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar pb = (ProgressBar) findViewById(R.id.pbWaiting);
                pb.setVisibility(buffering ? View.VISIBLE : View.INVISIBLE);
                pb.setIndeterminate(true);
                AppLogger.log("SimplePlayerActivity", "OnWaiting " + buffering);
            }
        });

    }

    @Override
    public void OnPlayerStateChanged(int i) {
        AppLogger.log("SimplePlayerActivity", "OnPlayerStateChanged ", i);

    }

    /**
     * These empty overrides exist only to satisfy IMctoPlayerHandler; the events are ignored.
     */
    @Override
    public void OnVideoRenderAreaChanged(int i, int i1, int i2, int i3) {

    }

    @Override
    public void OnBitStreamChanging(int i, int i1, int i2) {

    }

    @Override
    public void OnBitStreamChanged(int i, int i1) {

    }

    @Override
    public void OnTrialWatching(int i, long l, long l1, String s) {

    }

    @Override
    public void OnShowSubtitle(String s) {

    }

    @Override
    public void OnSubtitleLanguageChanged(int i) {

    }

    @Override
    public void OnStart() {

    }

    @Override
    public void OnError(MctoPlayerError mctoPlayerError) {
        // Errors are only logged; the player, buttons and progress bar are left as they are.
        AppLogger.log("SimplePlayerActivity", "Java- OnError: code:" + Integer.toString(mctoPlayerError.code) +
                ",response_code:" + Integer.toString(mctoPlayerError.response_code) +
                ",server_code:" + mctoPlayerError.server_code);
    }

    @Override
    public void OnSendPingback(int i, int i1) {

    }

    @Override
    public void OnLiveStreamCallback(int i, String s) {

    }

    @Override
    public void OnAudioTrackChanging(MctoPlayerAudioTrackLanguage mctoPlayerAudioTrackLanguage, MctoPlayerAudioTrackLanguage mctoPlayerAudioTrackLanguage1, int i) {

    }

    @Override
    public void OnAudioTrackChanged(MctoPlayerAudioTrackLanguage mctoPlayerAudioTrackLanguage, MctoPlayerAudioTrackLanguage mctoPlayerAudioTrackLanguage1) {

    }

    @Override
    public void OnAdPrepared() {

    }

    @Override
    public void OnPrepared() {

    }

    @Override
    public void OnAdCallback(int i, String s) {

    }

    @Override
    public void OnMctoPlayerCallback(int i, String s) {
        if(i == 10) { // wait up to 1s for surfaceCreated to signal the lock
            synchronized (waitLock) {
                // The calling thread blocks for at most 1000 ms, and an interrupt or a timeout
                // simply lets the callback return.
                try {
                    AppLogger.log("SimplePlayerActivity", "wait for 1s");
                    waitLock.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void OnGotAudioData(int i, byte[] bytes, int i1, double v, double v1) {

    }

    @Override
    public void OnSnapShot(byte[] bytes, int i, int i1, int i2) {

    }

    private void setupWindow() {
        // Removes the title, makes the window fullscreen and keeps the screen on during playback.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sensor landscape is requested only when it is not already the requested orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
