/*
 * Adapts a ConfigDao to the Marker contract, set through a chained setter that returns this.
 */
package com.iqiyi.x_imsdk.core.client.store;

import com.iqiyi.x_imsdk.core.db.dao.ConfigDao;

public class DaoWrapper implements Marker {

    private ConfigDao dao;

    public DaoWrapper withDao(ConfigDao dao) {
        this.dao = dao;
        return this;
    }
}
