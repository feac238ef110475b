package com.velreren.papaqi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.papaqi.config.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.ContentApiServer;

/**
 * Starts the app as the manifest declares it (its Application, then the launcher), with the
 * content-API stand-in on this machine; agrees to the user agreement, follows the launcher to the
 * home page, prints what the screen shows and saves it as a PNG (BUILD/launch.png).
 * Not part of the normal test run: mvn -q test -Dtest=LaunchMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain {

    @Test
    public void launch() throws Exception {
        ContentApiServer.start();
        ApiUrls.setServerHost(ContentApiServer.host());
        try {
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
            save(screen);
        } finally {
            ContentApiServer.stop();
        }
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
        int w = decor.getWidth() > 0 ? decor.getWidth() : 360;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 640;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("ppq.outDir", "target"), "launch.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("SCREENSHOT " + w + "x" + h + " -> " + out.getAbsolutePath());
    }
}
