/*
 * Implements CountProvider over a MessageDao and a client helper, both set through chained
 * setters. countByStatus writes the given state as the send status of the matching message and
 * returns the int that the DAO's update reports.
 */
package com.iqiyi.x_imsdk.core.client.store;

import com.iqiyi.x_imsdk.core.client2.BaseClientHelper;
import com.iqiyi.x_imsdk.core.db.dao.MessageDao;
import com.iqiyi.x_imsdk.core.entity.BusinessMessage;

public class MessageCounter<M extends BusinessMessage> implements CountProvider<M> {

    private MessageDao<M> messageDao;
    private BaseClientHelper config;

    public MessageCounter<M> withMessageDao(MessageDao<M> messageDao) {
        this.messageDao = messageDao;
        return this;
    }

    public MessageCounter<M> withConfig(BaseClientHelper config) {
        this.config = config;
        return this;
    }

    @Override
    public int countByStatus(String clientMsgId, int state) {
        // Without a DAO nothing is written and 0 is returned.
        if (messageDao != null) {
            return messageDao.updateSendStatus(clientMsgId, state);
        }
        return 0;
    }
}
