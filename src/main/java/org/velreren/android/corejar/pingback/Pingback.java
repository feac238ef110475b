/*
 * Models one analytics pingback: a parameter map together with its URL, send policy, batch
 * support, HTTP method, guarantee flag and scheduling state. The obtain factories take instances
 * from a synchronized pool that holds up to ten and refill them through update. recycle resets an
 * instance and returns it to the pool. Instances made by a constructor or by build keep isFromPool
 * false, so they are never pooled. Parameters are completed lazily: getParams merges the default
 * fields once, and putIfNotContains keeps any value the caller already set. Delay settings switch
 * the send policy, and updateSendTargetTime turns the relative delay into an absolute time.
 */
package org.velreren.android.corejar.pingback;

import static org.velreren.android.corejar.pingback.PingbackManagerConstants.DELAY_IGNORE_TIME;
import static org.velreren.android.corejar.pingback.PingbackManagerConstants.ID_NOT_ASSIGNED;
import static org.velreren.android.corejar.pingback.PingbackManagerConstants.ONE_SECOND;
import static org.velreren.android.corejar.pingback.PingbackManagerConstants.TAG_PREFIX;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.android.analytics.pingback.PingbackInfo;
import org.velreren.basecore.platform.PlatformUtil;
import org.velreren.basecore.utils.StringUtils;

public class Pingback implements Serializable {
    public static final String DEFAULT_URL = "http://pingback-collector.example/v5/alt/act";
    private static final String TAG = TAG_PREFIX + "PingbackClass";
    /**
     * Holds at most ten released instances; acquire returns null when the pool is empty, and
     * obtain then constructs a new instance.
     */
    private static final Pools.Pool<Pingback> PINGBACK_POOL = new Pools.SynchronizedPool<>(10);
    private static final long serialVersionUID = 3049653229296884939L;
    private Map<String, String> mParams;

    /**
     * Only obtain sets this to true, and recycle ignores instances where it is false.
     */
    boolean isFromPool = false;

    /**
     * An empty value makes getDefaultUrl fall back to DEFAULT_URL.
     */
    private String mPingbackUrl = "";
    private boolean mAddDefaultParams = true;
    PbSendPolicy mSendPolicy = PbSendPolicy.ACCUMULATE;
    PbBatchSupport mBatchType = PbBatchSupport.BATCH;
    PbMethod mMethod = PbMethod.GET;

    private boolean mGuarantee;

    /**
     * Absolute wall-clock time in ms at which a delayed pingback is due; it is 0 when the pingback
     * is not delayed.
     */
    long mSendTargetTimeMillis = 0L;
    /**
     * Holds a requested delay only if it is at least DELAY_IGNORE_TIME; otherwise
     * setDelayTimeMillis sets it to 0.
     */
    long mDelayTimeMillis = 0L;
    /**
     * Stays ID_NOT_ASSIGNED (-1) until an id is assigned; update and reset restore it.
     */
    int id = ID_NOT_ASSIGNED;
    int mRetryCount = -1;
    /**
     * Guards getParams so the default params are merged at most once per use of the instance.
     */
    private boolean hasAddedFixedParams;

    /**
     * Creates an immediate, unbatched GET pingback with no parameters and with default params
     * turned off.
     */
    public static Pingback obtainNoBatch(String url) {
        return obtain(url, null, PbSendPolicy.IMMEDIATELY, PbBatchSupport.NO_BATCH, PbMethod.GET, false, false);
    }

    public static Pingback obtainNoBatch(Map<String, String> params, String url) {
        return obtain(url, params, PbSendPolicy.IMMEDIATELY, PbBatchSupport.NO_BATCH, PbMethod.GET, false, false);
    }

    public static Pingback obtainNoBatch(Map<String, String> params, String url, boolean addDefaultParam) {
        return obtain(url, params, PbSendPolicy.IMMEDIATELY, PbBatchSupport.NO_BATCH, PbMethod.GET, false, addDefaultParam);
    }

    /**
     * Creates a batched POST pingback that waits with others. Its empty URL makes getDefaultUrl
     * return DEFAULT_URL, and default params are off.
     */
    public static Pingback obtainBatch(Map<String, String> params) {
        return obtain("", params, PbSendPolicy.ACCUMULATE, PbBatchSupport.BATCH, PbMethod.POST, false, false);
    }

    public static Pingback obtainBatch(Map<String, String> params, boolean addDefaultParam) {
        return obtain("", params, PbSendPolicy.ACCUMULATE, PbBatchSupport.BATCH, PbMethod.POST, false, addDefaultParam);
    }

    /**
     * Creates an immediate GET pingback with default params on; supportBatch decides whether it
     * may join a batch.
     */
    public static Pingback obtain(PbBatchSupport supportBatch) {
        return obtain("", null, PbSendPolicy.IMMEDIATELY, supportBatch, PbMethod.GET, false, true);
    }

    /**
     * Reuses a pooled instance when one is free, and update overwrites every field so nothing from
     * its last use survives; otherwise it constructs a new one. In both cases the instance is
     * marked isFromPool so that recycle can return it. params is stored by reference, so a later
     * addParam or getParams writes into the caller's map.
     */
    public static Pingback obtain(String url, @Nullable Map<String, String> params, PbSendPolicy sendPolicy, PbBatchSupport supportBatch,
                                  PbMethod httpMethod, boolean isImportant, boolean addDefaultParams) {
        Pingback pingback = PINGBACK_POOL.acquire();
        if (pingback == null) {
            PingbackManagerLog.i(TAG, "Create new");
            pingback = new Pingback(url, params, sendPolicy, supportBatch, httpMethod, isImportant, addDefaultParams);
        } else {
            PingbackManagerLog.i(TAG, "Obtained from pool");
            pingback.update(url, params, sendPolicy, supportBatch, httpMethod, isImportant, addDefaultParams);
        }
        pingback.isFromPool = true;
        return pingback;
    }

    /**
     * Only pooled instances are reset and released. After recycle the object must not be used,
     * because a later obtain may hand it out again. A full pool drops the instance, and an
     * IllegalStateException from release means the instance is already in the pool.
     */
    public void recycle() {
        if (isFromPool) {
            reset();
            try {
                if (!PINGBACK_POOL.release(this)) {
                    PingbackManagerLog.i(TAG, "Pool is full.");
                } else {
                    PingbackManagerLog.i(TAG, "Pingback recycled.");
                }
            } catch (IllegalStateException e) {
                PingbackManagerLog.i(TAG, "Already in pool.");
            }
        }
    }

    /**
     * Objects built directly keep isFromPool false, so recycle does nothing for them.
     */
    protected Pingback(String url, @Nullable Map<String, String> params, PbSendPolicy sendPolicy, PbBatchSupport supportBatch,
                       PbMethod httpMethod, boolean isImportant, boolean addDefaultParams) {
        mPingbackUrl = url;
        mParams = params;
        mSendPolicy = sendPolicy;
        mBatchType = supportBatch;
        mMethod = httpMethod;
        mGuarantee = isImportant;
        mAddDefaultParams = addDefaultParams;
    }

    /**
     * Bypasses the pool, so recycle has no effect on the result.
     */
    @Deprecated
    public static Pingback build(PbBatchSupport supportBatch) {
        return new Pingback("", null, PbSendPolicy.IMMEDIATELY, supportBatch, PbMethod.GET, false, true);
    }

    @Deprecated
    public static Pingback build(String url) {
        return new Pingback(url, null, PbSendPolicy.IMMEDIATELY, PbBatchSupport.NO_BATCH, PbMethod.GET, false, true);
    }

    protected Pingback(Map<String, String> params, PbSendPolicy sendPolicy, PbBatchSupport supportBatch, boolean isImportant) {
        this("", params, sendPolicy, supportBatch, PbMethod.GET, isImportant, true);
    }

    /**
     * Creates an insertion-ordered map on the first call, and a repeated key overwrites the
     * earlier value. Returns this so calls can be chained.
     */
    public Pingback addParam(String key, String value) {
        if (mParams == null) {
            mParams = new LinkedHashMap<>();
        }
        mParams.put(key, value);
        return this;
    }

    /**
     * The first call creates the map if needed and merges the default params into it. Later calls
     * return the same map unchanged, so rn and stime keep the time of that first call. The flag is
     * set even when mAddDefaultParams is false, so turning defaults on afterwards has no effect
     * until update or reset.
     */
    final Map<String, String> getParams(Context context) {
        if (!hasAddedFixedParams) {
            if (mParams == null) {
                mParams = new LinkedHashMap<>();
            }
            addDefaultParams(mParams, context);
            hasAddedFixedParams = true;
        }
        return mParams;
    }

    /**
     * Returns DEFAULT_URL when the stored URL is null or empty.
     */
    public String getDefaultUrl() {
        return StringUtils.isEmpty(mPingbackUrl) ? DEFAULT_URL : mPingbackUrl;
    }

    /**
     * Protected hook that subclasses can override. It reads the shared pingback context and fills
     * each default key only if the caller has not already set it. The p1 value depends first on
     * the platform and then on whether the context reports a test environment.
     */
    protected void onAddDefaultParams(@NonNull Context context, @NonNull Map<String, String> params) {
        PingbackInfo pingbackInfo = PingbackManager.getPingbackContext();
        if (PlatformUtil.isAlternatePlatform()) {
            putIfNotContains(params, "p1", "2_21_212");
        } else {
            putIfNotContains(params, "p1", pingbackInfo.isTestEnvironment() ? "2_22_222" : "202_22_222");
        }
        // A single timestamp is read so that rn and stime carry the same value.
        String now = String.valueOf(System.currentTimeMillis());
        putIfNotContains(params, "u", pingbackInfo.getAppVersion());
        putIfNotContains(params, "pu", pingbackInfo.getDeviceModel());
        putIfNotContains(params, "v", pingbackInfo.getChannel());
        putIfNotContains(params, "rn", now);
        putIfNotContains(params, "de", pingbackInfo.getAppKey());
        putIfNotContains(params, "hu", pingbackInfo.getUserId());
        putIfNotContains(params, "mkey", pingbackInfo.getCookie());
        putIfNotContains(params, "stime", now);
        putIfNotContains(params, "mod", pingbackInfo.getDeviceId());
        putIfNotContains(params, "qyidv2", pingbackInfo.getQiyiId());
    }

    /**
     * Returns at once when default params are disabled; getParams always passes a non-null map.
     */
    private void addDefaultParams(Map<String, String> params, Context context) {
        if (!mAddDefaultParams) {
            return;
        }
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        onAddDefaultParams(context, params);
    }

    /**
     * The check uses containsKey, so a key the caller mapped to null also counts as present and is
     * kept.
     */
    private static void putIfNotContains(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }

    public void setGuaranteed(boolean isGuarantee) {
        mGuarantee = isGuarantee;
    }

    boolean isGuaranteed() {
        return mGuarantee;
    }

    /**
     * A delay of DELAY_IGNORE_TIME (1000 ms) or more switches the policy to DELAY. A shorter
     * delay, including 0 or a negative value, clears both time fields and falls back to
     * IMMEDIATELY for NO_BATCH or to ACCUMULATE otherwise. For example, 1500 gives DELAY with 1500
     * ms, while 999 on a BATCH pingback gives ACCUMULATE. The due time itself is set later by
     * updateSendTargetTime.
     */
    void setDelayTimeMillis(long delayTimeMillis) {
        if (delayTimeMillis >= DELAY_IGNORE_TIME) {
            mDelayTimeMillis = delayTimeMillis;
            mSendPolicy = PbSendPolicy.DELAY;
            PingbackManagerLog.i(TAG, "Add delay:", delayTimeMillis, " ms");
        } else {
            if (mBatchType == PbBatchSupport.NO_BATCH) {
                mDelayTimeMillis = 0L;
                mSendTargetTimeMillis = 0L;
                mSendPolicy = PbSendPolicy.IMMEDIATELY;
            } else {
                mDelayTimeMillis = mSendTargetTimeMillis = 0L;
                mSendPolicy = PbSendPolicy.ACCUMULATE;
            }
        }
    }

    /**
     * Multiplies by ONE_SECOND, so 1 second meets the 1000 ms threshold exactly and stays a delay;
     * values above Long.MAX_VALUE / 1000 overflow.
     */
    public void setDelayTimeSeconds(long delayTimeSeconds) {
        setDelayTimeMillis(delayTimeSeconds * ONE_SECOND);
    }

    /**
     * Measures the due time from now: a 5000 ms delay set at time t gives t + 5000, and calling
     * this again moves the target later. Pingbacks that are not delayed get 0.
     */
    void updateSendTargetTime() {
        if (mSendPolicy == PbSendPolicy.DELAY) {
            mSendTargetTimeMillis = System.currentTimeMillis() + mDelayTimeMillis;
            PingbackManagerLog.v(TAG, "Delay target time updated: ", mSendTargetTimeMillis);
        } else {
            mSendTargetTimeMillis = 0;
        }
    }

    /**
     * Choosing GET forces NO_BATCH, while choosing POST leaves the batch type as it was.
     */
    public void setPbMethod(PbMethod pbMethod) {
        mMethod = pbMethod;
        if (mMethod == PbMethod.GET) {
            mBatchType = PbBatchSupport.NO_BATCH;
        }
    }

    /**
     * Setting this to true makes getParams skip onAddDefaultParams entirely.
     */
    protected void setHasAddedFixedParams(boolean hasAddedFixedParams) {
        this.hasAddedFixedParams = hasAddedFixedParams;
    }

    /**
     * Takes effect only before the first getParams call, because the defaults are merged only
     * once.
     */
    public void setAddDefaultParams(boolean addDefaultParams) {
        mAddDefaultParams = addDefaultParams;
    }

    boolean isAddDefaultParams() {
        return mAddDefaultParams;
    }

    @Override
    public String toString() {
        return "Pingback{" +
                "id=" + id +
                ", mSendPolicy=" + mSendPolicy +
                ", mBatchType=" + mBatchType +
                ", mPbMethod=" + mMethod +
                ", mGuarantee=" + mGuarantee +
                ", mAddDefaultParams=" + mAddDefaultParams +
                ", mParams=" + mParams +
                ", mUrl=" + mPingbackUrl +
                '}';
    }

    /**
     * Works like the constructor and also clears the per-use state left over from the instance's
     * last use: retry count, both times, id and the defaults flag. obtain sets isFromPool
     * afterwards.
     */
    private void update(String url, @Nullable Map<String, String> params, PbSendPolicy sendPolicy, PbBatchSupport supportBatch,
                        PbMethod httpMethod, boolean isImportant, boolean addDefaultParams) {
        mPingbackUrl = url;
        mParams = params;
        mSendPolicy = sendPolicy;
        mBatchType = supportBatch;
        mMethod = httpMethod;
        mGuarantee = isImportant;
        mAddDefaultParams = addDefaultParams;

        mRetryCount = -1;
        mSendTargetTimeMillis = 0L;
        mDelayTimeMillis = 0L;
        id = ID_NOT_ASSIGNED;
        hasAddedFixedParams = false;
    }

    /**
     * Restores every field to its initial value before the instance goes back to the pool,
     * dropping the reference to the parameter map. It also clears isFromPool, so a second recycle
     * call on the same object does nothing.
     */
    private void reset() {
        mPingbackUrl = "";
        mParams = null;
        mSendPolicy = PbSendPolicy.ACCUMULATE;
        mBatchType = PbBatchSupport.BATCH;
        mMethod = PbMethod.GET;
        mGuarantee = false;
        mAddDefaultParams = true;

        mRetryCount = -1;
        mSendTargetTimeMillis = 0L;
        mDelayTimeMillis = 0L;
        id = ID_NOT_ASSIGNED;
        hasAddedFixedParams = false;

        isFromPool = false;
    }
}
