package com.iqiyi.x_imsdk.core.client2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.x_imsdk.core.chat.ChatHandler;
import com.iqiyi.x_imsdk.core.client.ImManager;
import com.iqiyi.x_imsdk.core.client.service.BaseService;
import com.iqiyi.x_imsdk.core.db.dao.MessageDao;
import com.iqiyi.x_imsdk.core.db.dao.SessionDao;
import com.iqiyi.x_imsdk.core.entity.BusinessMessage;
import com.iqiyi.x_imsdk.core.entity.BusinessSession;
import com.iqiyi.x_imsdk.core.entity.base.CommonMessage;
import com.iqiyi.x_imsdk.core.entity.model.ModelFactory;
import com.iqiyi.x_imsdk.core.json.IMJsonParser;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;
import com.iqiyi.x_imsdk.core.utils.DebugLog;
import com.iqiyi.x_imsdk.core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Turns the SDK's messages into this client's stored messages: converts and filters them, saves
 * them with their sessions and tells the client's listeners on the main thread.
 */
public abstract class BaseClientHelper<S extends BusinessSession, M extends BusinessMessage> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String clientId;

    protected abstract M newMessage();

    protected abstract MessageDao<M> getMessageDao();

    protected abstract SessionDao<S> getSessionDao();

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * The body is the JSON the sender wrote (itype, msg, nickname, ...). A group message belongs
     * to the group's session, a private one to the other user's.
     */
    public M toBusinessMessage(BaseMessage message) {
        M result = newMessage();
        String body = message.getBody();
        result.setMessageId(message.getMessageId());
        result.setBody(body);
        result.setDate(message.getDate());
        result.setFrom(message.getFrom());
        result.setTo(message.getTo());
        result.setStoreId(message.getStoreId());
        result.setStoreStatus(message.getStoreStatus());
        result.setSendStatus(message.getSendStatus());
        result.setEncryptType(message.getEncryptType());
        result.setFromCloudStore(message.isFromCloudStore());
        result.setAtList(message.getAtList());
        result.setHint(message.getHint());
        result.setBusiness(message.getBusiness());
        String itype = IMJsonParser.parseItype(body);
        result.setItype(TextUtils.isEmpty(itype) ? BusinessMessage.ITYPE_TEXT : result.getItype(itype));
        result.setContent(IMJsonParser.parseMsg(body));
        result.setSenderNick(IMJsonParser.parseNickname(body));
        result.setMinVersion(IMJsonParser.parseMinVersion(body));
        result.setMaxVersion(IMJsonParser.parseMaxVersion(body));
        result.setExtraMsg(IMJsonParser.parseExtraMsg(body));
        result.setShowType(IMJsonParser.parseShowType(body));
        long from = NumberUtils.parseLong(message.getFrom());
        boolean fromMe = from == UserInfoUtils.getUid();
        result.setSenderId(from);
        result.setFromMe(fromMe);
        if (message.isFromGroup()) {
            result.setChatType(1);
            result.setSessionId(NumberUtils.parseLong(message.getGroupId()));
        } else {
            result.setChatType(0);
            result.setSessionId(fromMe ? NumberUtils.parseLong(message.getTo()) : from);
        }
        result.setMediaModel(ModelFactory.create(result.getItype(), body));
        return result;
    }

    /** Null for a message this client must not show (unsupported version, other platform, not for this user). */
    public CommonMessage filterMessage(BaseMessage message) {
        String body = message.getBody();
        if (ChatHandler.isVersionUnsupported(body) || ChatHandler.isNonAndroidPlatform(body)
                || ChatHandler.isUserExcluded(body)) {
            DebugLog.info("BaseClientHelper", "filterMessage, skip " + message.getMessageId());
            return null;
        }
        return toBusinessMessage(message);
    }

    @SuppressWarnings("unchecked")
    public void handleMessageList(List<CommonMessage> messages) {
        final List<M> saved = new ArrayList<>();
        final List<S> sessions = new ArrayList<>();
        MessageDao<M> messageDao = getMessageDao();
        SessionDao<S> sessionDao = getSessionDao();
        synchronized (messageDao.getLock()) {
            // a message delivered again is stored, counted and reported once
            for (CommonMessage message : messages) {
                if (!messageDao.hasMessage(message.getMessageId())) {
                    saved.add((M) message);
                }
            }
            messageDao.saveAll(saved);
        }
        if (saved.isEmpty()) {
            return;
        }
        // oldest first, so each session ends on its newest message and counts every new one
        Collections.sort(saved);
        for (M message : saved) {
            S session = sessionDao.addMessage(message);
            if (session != null) {
                sessions.add(session);
            }
        }
        final BaseService<S, M> service = ImManager.getSession(clientId);
        if (service == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (service.getMessageListener() != null) {
                    service.getMessageListener().onMessages(saved);
                }
                if (service.getSessionListener() != null && !sessions.isEmpty()) {
                    service.getSessionListener().onSessions(sessions);
                }
            }
        });
    }

    public void handleOfflineMessages(boolean isGroup, Map<Long, List<BaseMessage>> messages) {
        List<CommonMessage> list = new ArrayList<>();
        for (List<BaseMessage> sessionMessages : messages.values()) {
            for (BaseMessage message : sessionMessages) {
                CommonMessage converted = filterMessage(message);
                if (converted != null) {
                    list.add(converted);
                }
            }
        }
        DebugLog.debug("BaseClientHelper", "handleOfflineMessages, group: " + isGroup + ", count: " + list.size());
        if (!list.isEmpty()) {
            handleMessageList(list);
        }
    }
}
