package com.iqiyi.x_imsdk.core.client2;

import com.iqiyi.x_imsdk.core.db.dao.MessageDao;
import com.iqiyi.x_imsdk.core.db.dao.SessionDao;
import com.iqiyi.x_imsdk.core.db.dao.common.CommonMessageDao;
import com.iqiyi.x_imsdk.core.db.dao.common.CommonSessionDao;
import com.iqiyi.x_imsdk.core.entity.common.CommonMessageEntity;
import com.iqiyi.x_imsdk.core.entity.common.CommonSessionEntity;

/**
 * The helper of the common client: its messages and sessions are stored in the common tables.
 */
public class CommonClientHelper extends BaseClientHelper<CommonSessionEntity, CommonMessageEntity> {

    private final CommonMessageDao messageDao = new CommonMessageDao();
    private final CommonSessionDao sessionDao = new CommonSessionDao();

    @Override
    protected CommonMessageEntity newMessage() {
        return new CommonMessageEntity();
    }

    @Override
    protected MessageDao<CommonMessageEntity> getMessageDao() {
        return messageDao;
    }

    @Override
    protected SessionDao<CommonSessionEntity> getSessionDao() {
        return sessionDao;
    }
}
