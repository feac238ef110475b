package com.iqiyi.passportsdk.internal;

import com.iqiyi.passportsdk.utils.PassportUtils;

/**
 * Prepares account values (phone numbers, user names) for sending. They are sent as they are: the
 * passport server's decryption key is not part of this app, so no encryption is applied here.
 */
public final class ParamSigner {
    private ParamSigner() {
    }

    public static String sign(String value) {
        return value == null ? "" : value;
    }

    public static String encode(String value) {
        return PassportUtils.encode(sign(value));
    }
}
