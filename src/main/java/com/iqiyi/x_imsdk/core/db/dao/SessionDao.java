package com.iqiyi.x_imsdk.core.db.dao;

import com.iqiyi.x_imsdk.core.chat.ChatHandler;
import com.iqiyi.x_imsdk.core.db.dao.base.BaseDao;
import com.iqiyi.x_imsdk.core.db.query.clause.Condition;
import com.iqiyi.x_imsdk.core.db.query.clause.WhereClause;
import com.iqiyi.x_imsdk.core.entity.BusinessMessage;
import com.iqiyi.x_imsdk.core.entity.BusinessSession;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;
import com.iqiyi.x_imsdk.core.utils.CacheChecker;
import com.iqiyi.x_imsdk.core.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The static lock serialises the session find-then-insert/update in addMessage across all
 * instances.
 */
public class SessionDao<T extends BusinessSession> extends BaseDao<T> {

    private static Object lock = new Object();

    public Object getLock() {
        return lock;
    }

    /**
     * Only rows with session_type 0 are loaded; result order follows the hash set, not the table.
     */
    public List<T> loadSessions() {
        // Deduplication relies on the entity's equals and hashCode.
        Set<T> set = new HashSet();
        List<T> list = new ArrayList<T>();
        List<T> deletes = new ArrayList<T>();
        try {
            List<T> sessions = queryBuilder().from(entityClass).where("session_type", "=", 0).list();
            if (sessions != null && sessions.size() > 0) {
                for (T session : sessions) {
                    // duplicated rows are collected and removed from the table below
                    if (!set.add(session)) {
                        deletes.add(session);
                        DebugLog.debug("SessionDao", "duplicated sessionId = " + session.getSessionId() + ", rowId = " + session.getId());
                    }
                }
                list.addAll(set);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Deleting by session id and chat type also removes the row that was kept, so the table
        // can lose that session while the returned list still holds it.
        if (deletes.size() > 0)
            deleteSessions(deletes);
        return list;
    }

    private void deleteSessions(List<T> deletes) {
        if (deletes != null && deletes.size() > 0) {
            for (T session : deletes) {
                int deleteRowId = deleteBySessionId(session.getSessionId(), session.getChatType());
                if (deleteRowId > 0) {
                    DebugLog.info("SessionDao", "deleteSessionRows: delete one session rowID = " + deleteRowId);
                }
            }
        }
    }

    /**
     * Returns the delete result, which deleteSessions logs as a row id when positive.
     */
    public int deleteBySessionId(long sessionId, int chatType) {
        return delete(WhereClause.of("session_id", "=", sessionId).and("chat_type", "=", chatType));
    }

    /**
     * Returns the stored session, or null when the message is hidden, the entity can't be built,
     * or it is not newer than the stored one.
     */
    public T addMessage(BusinessMessage entity) {
        T mBusinessSession = null;
        if (!entity.isShow()) {
            DebugLog.warn("SessionDao", "addMessage itype:" + entity.getItype() + ", showType: " + entity.getShowType());
        } else {
            try {
                mBusinessSession = entityClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            mBusinessSession.setMsg(entity);
            mBusinessSession.setDate(entity.getDate());
            mBusinessSession.setSessionId(entity.getSessionId());
            mBusinessSession.setChatType(entity.getChatType());
            mBusinessSession.setMessageId(entity.getMessageId());
            mBusinessSession.setContent(ChatHandler.fetchGroupMemberInfos(entity));
            // Cached sessions get type 1, which loadSessions skips.
            mBusinessSession.setSessionType(CacheChecker.isCached(mBusinessSession.getSessionId()) ? 1 : 0);
            if (entity.getAtList() != null && entity.getAtList().contains(String.valueOf(UserInfoUtils.getUid()))) {
                mBusinessSession.setAtMe("【有人@我】");
            }
            mBusinessSession.setSenderId(entity.getSenderId());
            DebugLog.debug("SessionDao", "addMessage start " + mBusinessSession.getSessionId());
            // Find and write must be atomic, or two messages for a new session would each insert a
            // row.
            synchronized (getLock()) {
                T dbBusinessSession = findSession(entity.getSessionId(), entity.getChatType());
                if (dbBusinessSession == null) {
                    // Any of these conditions means no unread increment: type 21, own message,
                    // cloud store, or a nonzero store status.
                    mBusinessSession.setUnreadCount(
                            entity.getItype() == 21 ||
                                    entity.isFromMe() ||
                                    entity.isFromCloudStore() ||
                                    entity.getStoreStatus() != 0 ? 0 : 1);
                    insert(mBusinessSession);
                } else if (mBusinessSession.getDate() > dbBusinessSession.getDate()) {
                    // Reusing the row id and name and icon keeps the update on the existing row.
                    mBusinessSession.setId(dbBusinessSession.getId());
                    mBusinessSession.setName(dbBusinessSession.getName());
                    mBusinessSession.setIcon(dbBusinessSession.getIcon());
                    // Keeps an earlier mention flag unless this message sets a new one.
                    if ("".equals(mBusinessSession.getAtMe())) {
                        mBusinessSession.setAtMe(dbBusinessSession.getAtMe());
                    }
                    // A negative stored count is treated as 0, e.g. -2 plus one new message gives
                    // 1.
                    int unReadCount = dbBusinessSession.getUnreadCount();
                    mBusinessSession.setUnreadCount((unReadCount < 0 ? 0 : unReadCount) +
                            (entity.getItype() == 21 ||
                                    entity.isFromMe() ||
                                    entity.isFromCloudStore() ||
                                    entity.getStoreStatus() != 0 ? 0 : 1));

                    update(mBusinessSession);
                } else { // 消息比数据库中的还旧,就不更新Session表了
                    mBusinessSession = null;
                }
            }
        }
        return mBusinessSession;
    }

    /**
     * Null when not found or when the query throws.
     */
    public T findSession(long sessionId, int chatType) {
        T session = null;
        try {
            session = queryBuilder().from(entityClass).where("session_id", "=", sessionId).and("chat_type", "=", chatType).first();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }

    /**
     * Errors are swallowed, so a failed reset leaves the count unchanged without notice.
     */
    public void clearUnread(long sessionId, int chatType) {
        try {
            queryBuilder().update(entityClass, WhereClause.of("session_id", "=", sessionId).and("chat_type", "=", chatType), new Condition("unread_count", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
