/*
 * Receives business messages of one subtype, either one at a time or as a list; a service stores
 * one instance for its message type.
 */
package com.iqiyi.x_imsdk.core.client.callback;

import com.iqiyi.x_imsdk.core.entity.BusinessMessage;

import java.util.List;

public interface MessageListener<T extends BusinessMessage> {

    void onMessage(T msg);

    void onMessages(List<T> msgs);
}
