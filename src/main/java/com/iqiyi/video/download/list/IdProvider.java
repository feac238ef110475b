/*
 * Maps an item to its string id, which ItemList uses to match entries.
 */
package com.iqiyi.video.download.list;

public interface IdProvider<T> {
    String getId(T t);
}
