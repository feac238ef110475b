/*
 * Extends the SDK's message DAO with queries over message rows selected by session id: marking
 * sessions read, finding a store_id to anchor paging, and loading 20-row pages. getLatestStoreId
 * and loadMessages catch QueryException themselves and fall back to 0 or an empty list, so that
 * exception never reaches their callers.
 */
package com.velreren.papaqi.im;

import com.iqiyi.x_imsdk.core.db.query.clause.Condition;
import com.iqiyi.x_imsdk.core.db.query.clause.WhereClause;
import com.iqiyi.x_imsdk.core.db.query.exception.QueryException;
import com.iqiyi.x_imsdk.core.entity.common.CommonMessageEntity;
import com.iqiyi.x_imsdk.core.entity.model.BaseModel;
import com.iqiyi.x_imsdk.core.entity.model.ModelFactory;
import com.velreren.papaqi.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends com.iqiyi.x_imsdk.core.db.dao.MessageDao<CommonMessageEntity> {

    public void markSessionRead(long sessionId){
        // Sets read_status to true on every row whose session_id equals the given id, including
        // rows that are already read.
        update(
                WhereClause.of("session_id", "=", sessionId),
                new Condition("read_status", true)
        );
    }

    public void markSessionsRead(List<Long> sessionIdList){
        // Same update for several sessions in one statement through an in clause.
        update(
                WhereClause.of("session_id", "in", sessionIdList),
                new Condition("read_status", true)
        );
    }

    /**
     * Returns the store_id of the first row ordered by store_id, or 0 when the list is null or
     * empty, when no row matches, or when the query throws QueryException.
     */
    public long getLatestStoreId(List<Long> sessionIdList){
        long storeId = 0;
        if(!CollectionUtils.isEmpty(sessionIdList)) {
            try {
                CommonMessageEntity entity = getDatabase().query(table)
                        .where("session_id", "in", sessionIdList)
                        .orderBy("store_id", true).first();
                if(entity != null) {
                    storeId = entity.getStoreId();
                }
            } catch (QueryException e) {
                e.printStackTrace();
            }
        }
        return storeId;
    }

    public List<CommonMessageEntity> loadMessages(List<Long> sessionIdList, int page, long storeId){
        List<CommonMessageEntity> messages = new ArrayList<>();
        if(!CollectionUtils.isEmpty(sessionIdList)) {
            try {
                // Counting first lets sessions with no rows return the empty list without running
                // the paged query.
                int count = (int) getDatabase().query(table).where("session_id", "in", sessionIdList).count();
                if(count > 0) {
                    // pages of 20 messages
                    int offset = 20 * page;
                    // Page is zero-based: page 0 skips nothing, page 2 skips 40 rows and returns
                    // rows 41 to 60 in date order. Rows whose store_id is above the passed value
                    // are excluded, so passing the result of getLatestStoreId keeps rows stored
                    // later out of every page.
                    messages = getDatabase().query(table)
                            .where("session_id", "in", sessionIdList)
                            .and("store_id", "<=", storeId)
                            .orderBy("date", true)
                            .offset(offset).limit(20).list();
                    if(!CollectionUtils.isEmpty(messages)){
                        for (CommonMessageEntity msg : messages) {
                            // Parses the body according to the message's itype into a media model;
                            // when the factory returns null the message is left without one.
                            BaseModel model = ModelFactory.create(msg.getItype(), msg.getBody());
                            if(model != null) {
                                msg.setMediaModel(model);
                            }
                        }
                    }
                }
            } catch (QueryException e) {
                // A QueryException from count or list leaves messages as the empty list created at
                // the start.
                e.printStackTrace();
            }
        }
        return messages;
    }

}
