package com.facebook.common.soloader;

// Stand-in for Fresco's old SoLoaderShim (fbcore before 1.5), which React Native 0.44's
// FrescoModule hands its native-library loader to; the Fresco used here no longer has it. It
// passes each library name on to the handler that was set.

public class SoLoaderShim {

    public interface Handler {
        void loadLibrary(String libraryName);
    }

    private static volatile Handler sHandler = new Handler() {
        @Override
        public void loadLibrary(String libraryName) {
            System.loadLibrary(libraryName);
        }
    };

    public static void setHandler(Handler handler) {
        if (handler == null) {
            throw new NullPointerException("Handler cannot be null");
        }
        sHandler = handler;
    }

    public static void loadLibrary(String libraryName) {
        sHandler.loadLibrary(libraryName);
    }
}
