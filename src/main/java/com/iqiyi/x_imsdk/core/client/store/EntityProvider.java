/*
 * Looks up a User by numeric id; UserProvider implements it over a UserDao.
 */
package com.iqiyi.x_imsdk.core.client.store;

import com.iqiyi.x_imsdk.core.entity.User;

public interface EntityProvider {

    User findUser(long uid);
}
