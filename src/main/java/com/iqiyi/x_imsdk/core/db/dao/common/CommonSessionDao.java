package com.iqiyi.x_imsdk.core.db.dao.common;

import com.iqiyi.x_imsdk.core.db.dao.SessionDao;
import com.iqiyi.x_imsdk.core.entity.common.CommonSessionEntity;

/**
 * Sessions of the common client, in im_common_session.
 */
public class CommonSessionDao extends SessionDao<CommonSessionEntity> {
}
