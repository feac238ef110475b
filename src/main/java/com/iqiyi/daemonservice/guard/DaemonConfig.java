package com.iqiyi.daemonservice.guard;

/**
 * Holds the two process descriptions handed to the strategy. This constructor always leaves
 * callback null.
 */
public class DaemonConfig {
    public final ProcessInfo primary;
    public final ProcessInfo secondary;
    public final DaemonCallback callback;

    public DaemonConfig(ProcessInfo primary, ProcessInfo secondary) {
        this.primary = primary;
        this.secondary = secondary;
        this.callback = null;
    }

    /**
     * Immutable description of one process; dispatch matches packageName by prefix.
     */
    public static class ProcessInfo {
        public final String packageName;
        public final String processName;
        public final String serviceName;

        public ProcessInfo(String packageName, String processName, String serviceName) {
            this.packageName = packageName;
            this.processName = processName;
            this.serviceName = serviceName;
        }
    }

    public interface DaemonCallback {
    }
}
