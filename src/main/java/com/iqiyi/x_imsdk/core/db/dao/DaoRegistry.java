/*
 * Process-wide static UserDao and ConfigDao instances, created when the class is initialized.
 */
package com.iqiyi.x_imsdk.core.db.dao;

public class DaoRegistry {

    public static UserDao userDao = new UserDao();
    public static ConfigDao configDao = new ConfigDao();
}
