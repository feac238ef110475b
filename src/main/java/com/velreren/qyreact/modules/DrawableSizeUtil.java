/*
 * Looks up a drawable resource by name in the current Activity's package and resolves its
 * intrinsic height and width to JS. The promise is rejected when there is no Activity or no
 * drawable of that name.
 */
package com.velreren.qyreact.modules;

import android.graphics.drawable.Drawable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class DrawableSizeUtil extends ReactContextBaseJavaModule {

    public DrawableSizeUtil(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DrawableSizeUtil";
    }

    @ReactMethod
    public void getDrawableSize(String name, Promise promise) {
        Drawable drawable = loadImageFromDrawable(name);
        if (drawable != null) {
            WritableMap props = new WritableNativeMap();
            // getIntrinsicHeight and getIntrinsicWidth return -1 for drawables with no intrinsic
            // size, and that value is passed to JS unchanged.
            props.putInt("height", drawable.getIntrinsicHeight());
            props.putInt("width", drawable.getIntrinsicWidth());
            promise.resolve(props);
        } else {
            promise.reject("error");
        }
    }

    private Drawable loadImageFromDrawable(String imageUrl) {
        Drawable drawable = null;
        if (getCurrentActivity() != null) {
            int id = getCurrentActivity().getResources().getIdentifier(imageUrl, "drawable", getCurrentActivity().getPackageName());
            // getIdentifier returns 0 when no drawable has that name, which this test treats as
            // not found.
            if (id > 0) {
                drawable = getCurrentActivity().getResources().getDrawable(id);
            }
        }
        return drawable;
    }

}
