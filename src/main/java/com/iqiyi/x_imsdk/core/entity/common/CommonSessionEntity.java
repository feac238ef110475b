/*
 * Maps BusinessSession onto table im_common_session via @Table, adding no members.
 */
package com.iqiyi.x_imsdk.core.entity.common;

import com.iqiyi.x_imsdk.core.db.orm.annotation.Table;
import com.iqiyi.x_imsdk.core.entity.BusinessSession;

@Table(name = "im_common_session")
public class CommonSessionEntity extends BusinessSession {

}
