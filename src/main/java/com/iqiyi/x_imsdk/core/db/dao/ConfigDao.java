/*
 * DAO for Group entities that takes all its storage behaviour from BaseDao and adds nothing.
 */
package com.iqiyi.x_imsdk.core.db.dao;

import com.iqiyi.x_imsdk.core.db.dao.base.BaseDao;
import com.iqiyi.x_imsdk.core.entity.Group;

public class ConfigDao extends BaseDao<Group> {
}
