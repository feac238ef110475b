/*
 * Adds message-specific reads and writes, keyed by the msg_id column, on top of BaseDao.
 * hasMessage queries for a row, updateSendStatus and updateStoreId each set one column, and
 * saveAll inserts in bulk. Each of these goes through BaseDao's query builder, update or
 * insertAll.
 */
package com.iqiyi.x_imsdk.core.db.dao;

import com.iqiyi.x_imsdk.core.db.dao.base.BaseDao;
import com.iqiyi.x_imsdk.core.db.query.clause.Condition;
import com.iqiyi.x_imsdk.core.db.query.clause.WhereClause;
import com.iqiyi.x_imsdk.core.entity.BusinessMessage;

import java.util.List;

public class MessageDao<T extends BusinessMessage> extends BaseDao<T> {

    /**
     * Static, so every MessageDao shares one lock object whatever its type argument; getLock hands
     * it out.
     */
    private static Object lock = new Object();

    public Object getLock() {
        return lock;
    }

    public boolean hasMessage(String clientMsgId) {
        boolean hasMessage = false;
        try {
            T msg = queryBuilder().from(entityClass).where("msg_id", "=", clientMsgId).first();
            hasMessage = msg != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasMessage;
    }

    // only messages sent by the current user are updated
    private int updateByMsgId(String clientMsgId, Condition... values) {
        return update(WhereClause.of("msg_id", "=", clientMsgId).and("is_from_me", "=", 1), values);
    }

    public int updateSendStatus(String clientMsgId, int status) {
        return updateByMsgId(clientMsgId, new Condition("send_status", status));
    }

    public void updateStoreId(String clientMsgId, long storeId) {
        // Unlike updateSendStatus, this matches on msg_id alone, so it also updates messages not
        // sent by the current user.
        update(WhereClause.of("msg_id", "=", clientMsgId), new Condition("store_id", storeId));
    }

    public List<T> saveAll(List<T> mBusinessMessages) {
        return insertAll(mBusinessMessages);
    }
}
