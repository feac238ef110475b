/*
 * Lists result categories with numeric codes and carries per-call detail: a detail code, message
 * text and elapsed time. Each constant is a single shared instance, so the setters change global
 * state and return the constant for chaining. Predicates sort a result for the sender's state
 * machine, and the static check helpers throw HcimException carrying a code.
 */
package com.iqiyi.hcim.core.im;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.HcimException;

public enum ResultCode {
    INIT(0),
    BAD_PARAMS(1000),
    HTTP_SERVER_CODE(1001),
    NO_RESPONSE(1002),

    INVALID_STATE(6000),
    PERSISTENT_TIMEOUT(6001),

    UNKNOWN(8000),
    BAD_JSON(8001),
    NULL_CONTEXT(8002);

    private final int code;
    /**
     * -1 means no detail code was set; reportPingback then falls back to the base code.
     */
    private long detailCode = -1;
    private String message;
    private long elapsed;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ResultCode setMessage(String message) {
        this.message = message;
        return this;
    }

    public long getDetailCode() {
        return detailCode;
    }

    public ResultCode setDetailCode(long detailCode) {
        this.detailCode = detailCode;
        return this;
    }

    public long getElapsed() {
        return elapsed;
    }

    public ResultCode setElapsed(long elapsed) {
        this.elapsed = elapsed;
        return this;
    }

    public boolean isHttpSuccessful() {
        // The server answered with detail code 0.
        return HTTP_SERVER_CODE.equals(this) && detailCode == 0;
    }

    public boolean isBadResponseCode() {
        return HTTP_SERVER_CODE.equals(this) && detailCode > 0;
    }

    public boolean isNoResponse() {
        return NO_RESPONSE.equals(this);
    }

    public boolean isOtherException() {
        // True for UNKNOWN, BAD_JSON and NULL_CONTEXT, all at 8000 or above.
        return getCode() >= UNKNOWN.getCode();
    }

    public boolean isBadParams() {
        // True when BAD_PARAMS carries a positive detail, such as the mask set by checkParams.
        return BAD_PARAMS.equals(this) && detailCode > 0;
    }

    public static String checkNotEmpty(String param, ResultCode resultCode) {
        if (TextUtils.isEmpty(param)) {
            throw new HcimException(resultCode);
        }
        return param;
    }

    public static <T> T checkNotNullObject(T param, ResultCode resultCode) {
        if (param == null) {
            throw new HcimException(resultCode);
        }
        return param;
    }

    @SuppressWarnings("UnusedReturnValue,RedundantSuppression")
    public static int checkParams(String... params) {
        // Builds a bitmask with bit i set for each empty param; for example ("a", "", null) gives
        // 0b110 = 6, thrown as BAD_PARAMS with detail 6. Returns 0 when every param is present.
        int flag = 0;
        for (int i = 0; i < params.length; i++) {
            flag |= isEmptyFlag(params[i]) << i;
        }
        if (flag != 0) {
            throw new HcimException(BAD_PARAMS.setDetailCode(flag));
        }
        return flag;
    }

    private static int isEmptyFlag(String param) {
        return TextUtils.isEmpty(param) ? 1 : 0;
    }
}
