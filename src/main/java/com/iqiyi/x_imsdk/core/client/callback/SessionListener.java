/*
 * Receives a list of business sessions of one subtype, as registered on a service through its
 * setter.
 */
package com.iqiyi.x_imsdk.core.client.callback;

import com.iqiyi.x_imsdk.core.entity.BusinessSession;

import java.util.List;

public interface SessionListener<T extends BusinessSession> {

    void onSessions(List<T> sessions);
}
