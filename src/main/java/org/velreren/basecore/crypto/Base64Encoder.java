package org.velreren.basecore.crypto;

import android.util.Base64;

public class Base64Encoder {

    /**
     * flags are those of android.util.Base64 (2 = NO_WRAP).
     */
    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }
}
