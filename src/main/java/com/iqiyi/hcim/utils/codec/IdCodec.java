package com.iqiyi.hcim.utils.codec;

import android.text.TextUtils;

/**
 * Ids of the text channel look like "uid@domain/resource" or "groupId/uid"; this takes them apart.
 */
public class IdCodec {

    /** The id part before the domain, e.g. "1001@im.example/android" gives "1001". */
    public static String decodeId(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return "";
        }
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /** Group id and user id of a group sender, e.g. "2001@muc.im/1001" gives ["2001", "1001"]. */
    public static String[] splitIds(String jid) {
        String[] result = new String[]{"", ""};
        if (TextUtils.isEmpty(jid)) {
            return result;
        }
        int slash = jid.indexOf('/');
        result[0] = decodeId(slash < 0 ? jid : jid.substring(0, slash));
        if (slash >= 0) {
            result[1] = jid.substring(slash + 1);
        }
        return result;
    }
}
