/*
 * Empty contract that lets a service hold DaoWrapper as its marker.
 */
package com.iqiyi.x_imsdk.core.client.store;

public interface Marker {
}
