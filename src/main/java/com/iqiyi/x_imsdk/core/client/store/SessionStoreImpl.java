/*
 * Holds the SessionDao behind a service's session store, set through a chained setter that returns
 * this.
 */
package com.iqiyi.x_imsdk.core.client.store;

import com.iqiyi.x_imsdk.core.db.dao.SessionDao;
import com.iqiyi.x_imsdk.core.entity.BusinessSession;

public class SessionStoreImpl<S extends BusinessSession> implements SessionStore<S> {

    private SessionDao<S> sessionDao;

    public SessionStoreImpl<S> withSessionDao(SessionDao<S> sessionDao) {
        this.sessionDao = sessionDao;
        return this;
    }
}
