/*
 * Hands runnables to the shared single-thread pingback executor, which it fetches once on first
 * use; a failed submission is rethrown in debug builds and otherwise logged and reported as
 * PM_JobRejected.
 */
package org.velreren.android.corejar.pingback;

class JobUtils {
    private static PingbackExecutor sExecutor;

    private JobUtils() {

    }

    static void post(Runnable runnable) {
        if (sExecutor == null) {
            sExecutor = PingbackExecutor.getInstance();
        }
        try {
            sExecutor.execute(runnable);
        } catch (Exception e) {
            if (PingbackManagerLog.isDebug()) {
                throw e;
            } else {
                PingbackManagerLog.w("PingbackManagerJob", e);
                PingbackBizExceptionUtils.report("PM_JobRejected", "", e, true);
            }
        }
    }
}
