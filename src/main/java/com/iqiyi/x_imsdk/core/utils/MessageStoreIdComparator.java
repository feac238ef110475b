/*
 * Orders messages by ascending store id through one stateless shared instance. Any pair where
 * either id is 0 compares as equal.
 */
package com.iqiyi.x_imsdk.core.utils;

import android.support.annotation.NonNull;

import com.iqiyi.hcim.entity.BaseMessage;

import java.util.Comparator;

/**
 * 消息比较器
 *
 */
public class MessageStoreIdComparator implements Comparator{
    private static MessageStoreIdComparator instance = new MessageStoreIdComparator();

    @Override
    public int compare(@NonNull Object lhs, @NonNull Object rhs) {
        // Arguments that are not BaseMessage throw ClassCastException.
        return compareByStoreId((BaseMessage) lhs, (BaseMessage) rhs);
    }

    public static MessageStoreIdComparator getInstance() {
        return instance;
    }

    public int compareByStoreId(@NonNull BaseMessage lhs, @NonNull BaseMessage rhs) {
        long lsid = lhs.getStoreId();
        long rsid = rhs.getStoreId();
        if (lsid != 0 && rsid != 0) {
            // For ids 5 and 9 this returns -4, putting 5 first.
            return (int) (lsid - rsid);
        } else {
            return 0;
        }

    }
}
