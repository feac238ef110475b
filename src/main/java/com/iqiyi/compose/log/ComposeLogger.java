package com.iqiyi.compose.log;

/**
 * JNI entry of the compose engine's log: where it writes the log of a compose, and whether it
 * writes one. The engine's library is loaded at application start.
 */
public class ComposeLogger {
    public static native void configure(String logPath, boolean enabled);
}
