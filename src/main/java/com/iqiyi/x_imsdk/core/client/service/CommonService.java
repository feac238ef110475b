/*
 * Wires a concrete service for common sessions and messages by building each store over a freshly
 * created DAO. One CommonClientHelper instance is both the service config and the message
 * counter's config, so the two share its state. Each service gets its own DAO objects, not the
 * static ones in DaoRegistry.
 */
package com.iqiyi.x_imsdk.core.client.service;

import com.iqiyi.x_imsdk.core.client.store.DaoWrapper;
import com.iqiyi.x_imsdk.core.client.store.MessageCounter;
import com.iqiyi.x_imsdk.core.client.store.SessionStoreImpl;
import com.iqiyi.x_imsdk.core.client.store.UserProvider;
import com.iqiyi.x_imsdk.core.client2.CommonClientHelper;
import com.iqiyi.x_imsdk.core.db.dao.ConfigDao;
import com.iqiyi.x_imsdk.core.db.dao.UserDao;
import com.iqiyi.x_imsdk.core.db.dao.common.CommonMessageDao;
import com.iqiyi.x_imsdk.core.db.dao.common.CommonSessionDao;
import com.iqiyi.x_imsdk.core.entity.common.CommonMessageEntity;
import com.iqiyi.x_imsdk.core.entity.common.CommonSessionEntity;

public class CommonService extends BaseService<CommonSessionEntity, CommonMessageEntity> {

    public CommonService() {
        CommonClientHelper client = new CommonClientHelper();
        // Must run before any setTag call, which dereferences config.
        setConfig(client);
        sessionStore = new SessionStoreImpl<CommonSessionEntity>().withSessionDao(new CommonSessionDao());
        messageStore = new MessageCounter<CommonMessageEntity>().withConfig(client).withMessageDao(new CommonMessageDao());
        entityLookup = new UserProvider().withUserDao(new UserDao());
        marker = new DaoWrapper().withDao(new ConfigDao());
    }
}
