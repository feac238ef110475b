package com.iqiyi.hcim.utils;

import android.content.Context;

import com.iqiyi.hcim.connector.PacketHeader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers on contexts, arguments and streams.
 */
public class AppContextUtil {

    private static volatile PacketHeader lastKey;

    public static Context getAppContext(Context context) {
        return context == null ? null : context.getApplicationContext();
    }

    public static void checkContext(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null, IM-SDK is not initialized.");
        }
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static String readStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    /** Keeps the header of the last binary packet sent. */
    public static void saveKey(PacketHeader key) {
        lastKey = key;
    }

}
