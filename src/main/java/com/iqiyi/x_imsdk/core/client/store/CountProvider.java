/*
 * Contract that takes a client message id and a state and returns an int; MessageCounter
 * implements it over a MessageDao.
 */
package com.iqiyi.x_imsdk.core.client.store;

import com.iqiyi.x_imsdk.core.entity.BusinessMessage;

public interface CountProvider<M extends BusinessMessage> {

    int countByStatus(String clientMsgId, int state);
}
