package com.velreren.qyreact.modules.viewshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Native module that draws the view of a React tag into a PNG file in the cache folder and
 * resolves with the file's path.
 */
public class RNViewShotModule extends ReactContextBaseJavaModule {

    public RNViewShotModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNViewShot";
    }

    @ReactMethod
    public void takeSnapshot(final int reactTag, final Promise promise) {
        final File file = new File(getReactApplicationContext().getCacheDir(), "viewshot_" + reactTag + "_" + System.currentTimeMillis() + ".png");
        getReactApplicationContext().getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    promise.resolve(capture(nativeViewHierarchyManager.resolveView(reactTag), file));
                } catch (IOException | RuntimeException e) {
                    promise.reject(e);
                }
            }
        });
    }

    /**
     * Writes the view's drawing into the file; a view that has not been laid out has nothing to
     * draw.
     */
    static String capture(View view, File file) throws IOException {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            throw new IOException("view has no size");
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bitmap.recycle();
        return file.getAbsolutePath();
    }
}
