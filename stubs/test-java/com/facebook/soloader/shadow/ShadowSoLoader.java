package com.facebook.soloader.shadow;

// Stand-in for SoLoader, the loader of React Native's native libraries (.so files), which do not
// exist on this JVM: init and loadLibrary succeed and load nothing. The bridge's own native
// methods answer 0/null/false, since com.facebook.react is in instrumentedPackages.

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }

    @Implementation
    protected static void loadLibrary(String shortName) {
    }
}
