package com.iqiyi.x_imsdk.core.db.dao.common;

import com.iqiyi.x_imsdk.core.db.dao.MessageDao;
import com.iqiyi.x_imsdk.core.entity.common.CommonMessageEntity;

/**
 * Messages of the common client, in im_common_message.
 */
public class CommonMessageDao extends MessageDao<CommonMessageEntity> {
}
