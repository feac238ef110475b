/*
 * Compares two items of one type to decide their order.
 */
package com.iqiyi.video.download.task;

public interface TaskComparator<T> {

    int compare(T first, T second);
}
