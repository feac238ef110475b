package org.velreren.basecore.utils;

import java.io.Closeable;

public class StreamUtils {

    /** Closes the stream, if any, ignoring a failure. */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
            }
        }
    }
}
