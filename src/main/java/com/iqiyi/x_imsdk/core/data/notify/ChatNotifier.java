package com.iqiyi.x_imsdk.core.data.notify;

import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.prefs.CommonPrefs;

import java.util.Map;

/**
 * Keeps, per session, the store id up to which messages were acked (groups) or read (private).
 */
public class ChatNotifier {

    public static void syncAckIds(Map<Long, Long> ackIds) {
        save("com_ack_", ackIds);
    }

    public static void syncReadIds(Map<Long, Long> readIds) {
        save("com_read_", readIds);
    }

    private static void save(String prefix, Map<Long, Long> ids) {
        for (Map.Entry<Long, Long> entry : ids.entrySet()) {
            String key = prefix + entry.getKey();
            long stored = CommonPrefs.getInstance().getLong(AppContext.getContext(), key, 0L);
            if (entry.getValue() > stored) {
                CommonPrefs.getInstance().putLong(AppContext.getContext(), key, entry.getValue());
            }
        }
    }
}
