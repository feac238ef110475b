/*
 * Shared tuning values for pingback sending: sizes count in units of BODY_SIZE_UNIT bytes, and
 * times are milliseconds built from ONE_SECOND.
 */
package org.velreren.android.corejar.pingback;

public class PingbackManagerConstants {

    public static final int ACCUMULATION_NUM_DEFAULT = 20;
    public static final int BODY_SIZE_LIMIT_DEFAULT = 500;
	static final long ONE_SECOND = 1000;
    static final int ID_NOT_ASSIGNED = -1;
    static final String TAG_PREFIX = "PingbackManager.";
    static final int BODY_SIZE_UNIT = 1024;
    static final String JOB_GROUP = "PINGBACK_MANAGER_JOB_GROUP_ID";
    static final int BODY_SIZE_SCALE_FACTOR = 2;
    static final int RETRY_COUNT_DEFAULT = 3;
    /**
     * Pingback.setDelayTimeMillis treats any delay below this value (1000 ms) as no delay.
     */
    static final long DELAY_IGNORE_TIME = ONE_SECOND;
    static final long DELAY_SECTION = 60 * ONE_SECOND;

    private PingbackManagerConstants() {

    }
}
