/*
 * Maps BusinessMessage onto table im_common_message via @Table, adding no members.
 */
package com.iqiyi.x_imsdk.core.entity.common;

import com.iqiyi.x_imsdk.core.db.orm.annotation.Table;
import com.iqiyi.x_imsdk.core.entity.BusinessMessage;

@Table(name = "im_common_message")
public class CommonMessageEntity extends BusinessMessage {

}
