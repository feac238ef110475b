package org.velreren.android.corejar.pingback;

import java.util.Map;

public class PingbackBatch extends Pingback {

    private static final long serialVersionUID = 2L;

    /**
     *@deprecated It bypass the new pool, use {@link Pingback#obtainBatch(Map)} instead
     * @param params fix params
     */
    @Deprecated
    public PingbackBatch(Map<String, String> params) {
        // Skips the pool, so recycle() will not return this instance.
        super(null, params, PbSendPolicy.ACCUMULATE, PbBatchSupport.BATCH, PbMethod.POST, false, false);
    }
}
