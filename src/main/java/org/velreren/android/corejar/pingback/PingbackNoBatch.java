package org.velreren.android.corejar.pingback;

import java.util.Map;

/**
 * Constructors bypass the pool; use Pingback.obtainNoBatch instead.
 */
@Deprecated
public class PingbackNoBatch extends Pingback {
    private static final long serialVersionUID = 1L;

    public PingbackNoBatch(Map<String, String> params, String url) {
        // The short form adds no default params.
        this(params, url, false);
    }

    /**
     *@deprecated It bypass the new pool, use {@link Pingback#obtainNoBatch(Map, String, boolean)} instead
     * @param params fix params
     * @param url pingback url
     * @param addDefaultParam whether to add default params
     */
    @Deprecated
    public PingbackNoBatch(Map<String, String> params, String url, boolean addDefaultParam) {
        super(url, params, PbSendPolicy.IMMEDIATELY, PbBatchSupport.NO_BATCH, PbMethod.GET, false, addDefaultParam);
    }
}
