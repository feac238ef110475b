/*
 * Adds two operations to the SDK's session DAO: a check for unread sessions among rows with
 * session_type 0, and a reset of unread counts for the chosen sessions.
 */
package com.velreren.papaqi.im;

import com.iqiyi.x_imsdk.core.db.query.clause.Condition;
import com.iqiyi.x_imsdk.core.db.query.clause.WhereClause;
import com.iqiyi.x_imsdk.core.db.query.exception.QueryException;
import com.iqiyi.x_imsdk.core.entity.common.CommonSessionEntity;

import java.util.ArrayList;
import java.util.List;

public class SessionDao extends com.iqiyi.x_imsdk.core.db.dao.SessionDao<CommonSessionEntity> {
    public boolean hasUnreadSessions(){
        List<CommonSessionEntity> sessions = new ArrayList<>();
        try {
            // Any exception leaves sessions as the empty list, so a failed query reports no unread
            // sessions.
            sessions = getDatabase().query(table)
                    .where("session_type", "=", 0)
                    .and("unread_count", ">", 0).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessions.size() > 0;
    }

    public void clearUnreadCount(List<Long> sessionId, int chatType){
        try {
            // Only rows that match both a listed session id and the given chat_type get
            // unread_count set to 0.
            getDatabase().update(table, WhereClause.of("session_id", "in", sessionId)
                    .and("chat_type", "=", chatType),
                    new Condition("unread_count", 0));
        } catch (QueryException e) {
            e.printStackTrace();
        }
    }

}
