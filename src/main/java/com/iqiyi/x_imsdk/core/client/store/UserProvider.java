/*
 * Resolves users through a UserDao that is set by a chained setter returning this.
 */
package com.iqiyi.x_imsdk.core.client.store;

import com.iqiyi.x_imsdk.core.db.dao.UserDao;
import com.iqiyi.x_imsdk.core.entity.User;

public class UserProvider implements EntityProvider {

    private UserDao userDao;

    public UserProvider withUserDao(UserDao userDao) {
        this.userDao = userDao;
        return this;
    }

    @Override
    public User findUser(long uid) {
        // Returns null when no DAO is set, which callers cannot tell apart from a lookup that
        // found nothing.
        if (userDao != null) {
            return userDao.findUser(uid);
        }
        return null;
    }
}
