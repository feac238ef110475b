package com.velreren.papaqi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.hcim.server.ImServer;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.server.PassportServer;
import com.iqiyi.pushsdk.server.PushUploadServer;
import com.iqiyi.sdk.upload.server.UploadServer;
import com.velreren.qyreact.server.PatchServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.ContentApiServer;
import standin.DfpServer;

/**
 * Starts the app as the manifest declares it (its Application, then the launcher), with the
 * stand-in servers that the start reaches on this machine (content API with the pingbacks, IM,
 * React Native patches, passport, device fingerprint, upload, push tokens; each setting points the app at one,
 * before the Application starts); agrees to the user agreement, follows the launcher to the
 * home page, prints what the screen shows and saves it as a PNG (BUILD/launch.png).
 * Not part of the normal test run: mvn -q test -Dtest=LaunchMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain {

    private static ImServer im;
    private static PassportServer passport;
    private static UploadServer upload;
    private static PushUploadServer pushUpload;

    @BeforeClass
    public static void startServers() throws Exception {
        passport = new PassportServer().start();
        System.setProperty("ppq.passport.host", passport.host());
        PassportManager.setServerHost(passport.host());
        ContentApiServer.start();
        // (the property, not ApiUrls: touched before the app has a package, ApiUrls would read the
        // build as a release build)
        System.setProperty("ppq.api.host", ContentApiServer.host());
        System.setProperty("ppq.stats.host", ContentApiServer.host());
        im = new ImServer();
        System.setProperty("hcim.im.host", "127.0.0.1");
        System.setProperty("hcim.im.port", String.valueOf(im.getPort()));
        System.setProperty("hcim.api.host", "127.0.0.1:" + im.getHttpPort());
        System.setProperty("ppq.rnpatch.host", PatchServer.start());
        DfpServer.start();
        System.setProperty("papaqi.dfp.url", DfpServer.url());
        upload = new UploadServer(Files.createTempDirectory("ppq-upload").toFile(), 100L * 1024 * 1024);
        System.setProperty("papaqi.upload.host", upload.start());
        pushUpload = new PushUploadServer().start();
        System.setProperty("pushsdk.upload.host", pushUpload.host());
    }

    @AfterClass
    public static void stopServers() {
        ContentApiServer.stop();
        im.stop();
        PatchServer.stop();
        passport.stop();
        DfpServer.stop();
        upload.stop();
        pushUpload.stop();
    }

    @Test
    public void launch() throws Exception {
        // The launcher is looked up by name, as the system does from the manifest.
        Class<? extends Activity> launcher = Class.forName("com.velreren.papaqi.ui.activity.WelcomeActivity")
                .asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher).setup().get();
        print("launcher", welcome);
        welcome.findViewById(R.id.welcome_agree).performClick();
        Intent next = Shadows.shadowOf(welcome).getNextStartedActivity();
        Class<? extends Activity> home = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(home, next).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        print("screen", screen);
        System.out.println("STAND-INS reached: pingbacks bsc=" + ContentApiServer.pingbackCount("bsc")
                + " qos=" + ContentApiServer.pingbackCount("qos") + ", device fingerprint requests=" + DfpServer.requests());
        save(screen);
    }

    private static void print(String label, Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("LAUNCHED " + label + ": " + activity.getClass().getName() + " shows:" + text);
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void save(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        // The window is copied as a phone draws it (hardware rendering): drawn in software, each
        // feed page's TextureView would blank the page.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), bitmap, result -> System.out.println("SCREEN COPY " + result),
                new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        File out = new File(System.getProperty("ppq.outDir", "target"), "launch.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("SCREENSHOT " + w + "x" + h + " -> " + out.getAbsolutePath());
    }
}
