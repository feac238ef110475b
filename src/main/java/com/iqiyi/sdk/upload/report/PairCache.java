package com.iqiyi.sdk.upload.report;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File id and upload url handed out for a local file path, kept until that file is uploaded; an
 * empty pair (the lookup failed) is not kept, so the next upload asks again.
 */
public class PairCache {
    private static final Map<String, String[]> pairs = new ConcurrentHashMap<>();

    public static String[] get(String path) {
        return pairs.get(path);
    }

    public static void put(String path, String fileId, String uploadUrl) {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(uploadUrl)) {
            pairs.remove(path);
        } else {
            pairs.put(path, new String[]{fileId, uploadUrl});
        }
    }

    public static void remove(String path) {
        pairs.remove(path);
    }
}
