/*
 * Loads the capture button's Lottie animation from the app assets asynchronously and keeps the
 * parsed composition in a static field shared by the process.
 */
package com.velreren.papaqi.capture;

import android.support.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.velreren.papaqi.PPQApplication;

public class CaptureAnimationLoader {

    private static LottieComposition composition;

    public static void loadCaptureAnimation() {
        LottieComposition.Factory.fromAssetFileName(PPQApplication.getInstance(), "capture_btn.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition loadedComposition) {
                // Runs when parsing finishes; the result may be null, and it replaces any earlier
                // value.
                CaptureAnimationLoader.composition = loadedComposition;
            }
        });
    }
}
