/*
 * Looks up a single User by uid through BaseDao's query builder.
 */
package com.iqiyi.x_imsdk.core.db.dao;

import com.iqiyi.x_imsdk.core.db.dao.base.BaseDao;
import com.iqiyi.x_imsdk.core.entity.User;

public class UserDao extends BaseDao<User> {

    public User findUser(long uid) {
        User user = null;
        try {
            user = queryBuilder().from(entityClass).where("uid", "=", uid).first();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
}
