/*
 * Receives, screens and dispatches chat messages for the current user. Offline sync packets are
 * grouped by session, kept only when their business matches the requested one, and passed to the
 * session's client helper under the shared read lock. Live messages take a longer path.
 * onMessageReceive filters each message on a worker thread and posts it to MsgReceiveThread. That
 * thread buffers messages in pendingMessages by recipient and flushes the buffer about a second
 * later, in per-business batches. startReceiveThread must have run first, or getHandler waits
 * forever. The remaining static helpers sync ack/read points, check version, platform and receiver
 * rules, and format message previews.
 */
package com.iqiyi.x_imsdk.core.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.MessageRecord;
import com.iqiyi.hcim.entity.MessageSyncInfo;
import com.iqiyi.hcim.entity.SyncPacket;
import com.iqiyi.x_imsdk.core.AppContext;
import com.iqiyi.x_imsdk.core.client.ImManager;
import com.iqiyi.x_imsdk.core.client.service.BaseService;
import com.iqiyi.x_imsdk.core.client2.BaseClientHelper;
import com.iqiyi.x_imsdk.core.data.notify.ChatNotifier;
import com.iqiyi.x_imsdk.core.json.IMJsonParser;
import com.iqiyi.x_imsdk.core.entity.BusinessMessage;
import com.iqiyi.x_imsdk.core.entity.base.CommonMessage;
import com.iqiyi.x_imsdk.core.user.UserInfoUtils;
import com.iqiyi.x_imsdk.core.utils.DebugLog;
import com.iqiyi.x_imsdk.core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHandler {

    /**
     * Single looper thread that owns the live-message buffer; it is started once through
     * startReceiveThread and reused afterwards.
     */
    private static MsgReceiveThread receiveThread = new MsgReceiveThread();

    /**
     * Live messages waiting for the next flush, keyed by recipient id. In the shown code it is
     * read and written only on MsgReceiveThread, inside ReceiveHandler and flushPendingMessages.
     * The HashSet drops a message equal to one already buffered for that recipient.
     */
    private static Map<String, Set<CommonMessage>> pendingMessages = new HashMap<>();

    /**
     * 接受离线的消息
     */
    public static void handleOfflineMessages(String businessType, boolean isGroup,
            Map<Long, List<BaseMessage>> messages) {
        // An empty map ends here, so the helper is never called with nothing to process.
        if (messages.size() <= 0) {
            DebugLog.error("ChatHandler",
                    "verifyAndHandleOfflineMessages: message list is empty!");
            return;
        }

        // Takes the recipient from the first message of the first non-empty list whose recipient
        // is non-null; if none has one, to stays null and isWrongUser rejects the whole batch.
        String to = null;
        for (Map.Entry<Long, List<BaseMessage>> entry : messages.entrySet()) {
            List<BaseMessage> list = entry.getValue();

            if (list != null && list.size() > 0) {
                to = list.get(0).getTo();
                if (to != null) {
                    break;
                }
            }
        }

        // The user check and the hand-off both run under the same read lock, so no writer can
        // switch the current user between the check and the dispatch.
        AppContext.getLock().readLock().lock();
        try {
            // 保证处理消息时id不发生变化
            if (!isWrongUser(to)) {
                // The session is looked up by business type, and only a non-null client helper
                // receives the batch.
                BaseClientHelper service = ImManager.getSession(businessType).getConfig();
                if (service != null) {
                    service.handleOfflineMessages(isGroup, messages);
                }
            } else {
                DebugLog.error("ChatHandler", "verifyAndHandleOfflineMessages: user not match");
            }

        } finally {
            AppContext.getLock().readLock().unlock();
        }

    }

    /**
     * 处理所有的离线群消息列表
     */
    public static void processGroupOfflineMessages(String uid, SyncPacket allSyncPackets,
            String businessType) {

        // A missing packet or a missing group list is treated as nothing to sync.
        if (allSyncPackets == null || allSyncPackets.getGroupMessages() == null) {
            DebugLog.debug("ChatHandler", "processGroupOfflineMessages empty");
            return;
        }
        List<MessageSyncInfo> allMessageSyncInfo = new ArrayList<>();
        allMessageSyncInfo.addAll(allSyncPackets.getGroupMessages());
        Map<Long, List<BaseMessage>> allUserMessage = new HashMap<>();
        for (MessageSyncInfo everyMessageSyncInfo : allMessageSyncInfo) {
            // Group batches are keyed by the sync info's cursor, while private batches are keyed
            // by its uid.
            long sessionId = everyMessageSyncInfo.getCursor();
            // 将消息按照用户id放在向消息中心分发．
            List<MessageRecord> list = everyMessageSyncInfo.getMessages();
            if (list == null || list.size() == 0) {
                continue;
            }

            DebugLog.debug("ChatHandler", "processGroupOfflineMessages sessionId:" + sessionId
                    + ", list size: " + list.size());

            BaseMessage baseMessage = list.get(0).getMessage();
            // Only the first record's business is compared, so one group's whole list is accepted
            // or skipped together.
            if (baseMessage != null && businessType.equals(baseMessage.getBusiness())) {
                // 当前组的消息的属性相同并且和出去拉消息指定的businessType是相同的．
                List<BaseMessage> everyList = new ArrayList<>();
                for (MessageRecord message : list) {
                    BaseMessage transferMessage = message.getMessage();
                    // With an empty uid every record is skipped, the map stays empty and
                    // handleOfflineMessages is not called.
                    if (transferMessage == null || TextUtils.isEmpty(uid)) {
                        continue;
                    }

                    // Each message's recipient is overwritten with uid, so the user check in
                    // handleOfflineMessages compares the uid passed in here against the current
                    // user.
                    transferMessage.setTo(uid);
                    transferMessage.setStoreStatus(message.getStatus());
                    transferMessage.setFromCloudStore(false);
                    everyList.add(transferMessage);

                }
                if (everyList.size() > 0) {
                    allUserMessage.put(sessionId, everyList);
                }
            } else {
                // Used only for the log; an empty string stands in when the first record carries
                // no message.
                String tmpBusinessType = baseMessage != null ? baseMessage.getBusiness() : "";
                DebugLog.debug("ChatHandler", "processGroupOfflineMessages sessionId: ", sessionId,
                        "businessType not match: ", tmpBusinessType);

            }
        }
        if (allUserMessage.size() > 0) {
            handleOfflineMessages(businessType, true, allUserMessage);
        }

    }

    /**
     * 处理所有的离线单聊消息
     */
    public static void processPrivateOfflineMessages(SyncPacket allPrivateMessage,
            String businessType) {

        if (allPrivateMessage == null || allPrivateMessage.getPrivateMessages() == null) {
            DebugLog.debug("ChatHandler", "processPrivateOfflineMessages empty");
            return;
        }
        List<MessageSyncInfo> allMessageSyncInfo = new ArrayList<>();
        allMessageSyncInfo.addAll(allPrivateMessage.getPrivateMessages());
        Map<Long, List<BaseMessage>> allUserMessage = new HashMap<>();
        for (MessageSyncInfo everyMessageSyncInfo : allMessageSyncInfo) {
            // Private batches are keyed by the peer uid, unlike the cursor key used for groups.
            long sessionId = everyMessageSyncInfo.getUid();
            // 将消息按照用户id放在向消息中心分发．
            List<MessageRecord> list = everyMessageSyncInfo.getMessages();
            if (list == null || list.size() == 0) {
                continue;
            }

            DebugLog.debug("ChatHandler", "processPrivateOfflineMessages sessionId:", sessionId,
                    ", list size: ", list.size());
            BaseMessage message = list.get(0).getMessage();
            // As in the group path, the first record's business decides for the whole list.
            if (message != null && businessType.equals(message.getBusiness())) {
                // 当前组的消息的属性相同并且和出去拉消息指定的businessType是相同的．
                List<BaseMessage> everyList = new ArrayList<>();
                for (MessageRecord eachMessage : list) {
                    BaseMessage baseMessage = eachMessage.getMessage();
                    baseMessage.setFromCloudStore(false);

                    everyList.add(baseMessage);
                }
                // Unlike the group path, the recipient is not rewritten here, so
                // handleOfflineMessages checks the recipient the messages already carry.
                allUserMessage.put(sessionId, everyList);

            } else {
                String tmpBusinessType = message != null ? message.getBusiness() : "";
                DebugLog.debug("ChatHandler", "processPPPrivateOfflineMessages sessionId: ",
                        sessionId,
                        "businessType not match: ", tmpBusinessType);
            }
        }

        if (allUserMessage.size() > 0) {
            handleOfflineMessages(businessType, false, allUserMessage);
        }
    }

    public static void notifyMessageSent(BaseMessage message) {
        BaseService baseService = ImManager.getSession(message.getBusiness());
        if (baseService != null && baseService.getMessageListener() != null) {
            // The raw message is converted by the session config's toBusinessMessage before it
            // reaches the listener; nothing is notified when there is no session or no listener.
            baseService.getMessageListener().onMessage(
                    baseService.getConfig().toBusinessMessage(message));
        }
    }

    public static boolean updateSendStatus(BaseMessage message) {
        boolean updated = false;
        BaseService baseService = ImManager.getSession(message.getBusiness());
        if (baseService != null) {
            String tid = message.getMessageId();
            // Success is judged by the store's countByStatus for this message id and send status:
            // any positive count returns true, and zero or no session returns false and logs an
            // error.
            int changeRow = baseService.getMessageStore()
                    .countByStatus(tid, message.getSendStatus());
            if (changeRow > 0) {
                updated = true;
            }
        }
        if (!updated) {
            DebugLog.error("ChatHandler",
                    "onMessageSent updateSendStatus fail:" + message.getBody() + ", sendStatus:"
                            + message.getSendStatus()
                            + ", businessType:" + message.getBusiness());
        }
        return updated;
    }

    /**
     * 判断消息的接收方是否不是当前用户
     */
    public static boolean isWrongUser(String from) {
        // Returns false only when the given id equals the current uid as a string. Null or any
        // other value returns true and logs the discard.
        String userId = String.valueOf(UserInfoUtils.getUid());
        if (from != null && from.equals(userId)) {
            return false;
        } else {
            DebugLog.info("ChatHandler", "discard message to " + from + ", current User is "
                    + userId);
            return true;
        }
    }

    public static void startReceiveThread() {
        // Starts the thread only if it is not already running.
        if (!receiveThread.isAlive()) {
            DebugLog.info("ChatHandler", "msgReceiveThread not statted yet, will start");
            receiveThread.start();
        }
    }

    private static void flushPendingMessages() {
        if (pendingMessages == null || pendingMessages.size() <= 0) {
            return;
        }
        for (final Map.Entry<String, Set<CommonMessage>> pending : pendingMessages.entrySet()) {
            Set<CommonMessage> pendingList = pending.getValue();

            List<CommonMessage> messages;
            // Regroups one recipient's buffered set by business, because each batch is handed to a
            // single session's helper. For example, three messages to one user, two of business A
            // and one of B, become two batches.
            Map<String, List<CommonMessage>> map = new HashMap<>();
            for (CommonMessage message : pendingList) {
                String business = message.getBusiness();
                if (map.containsKey(business)) {
                    List<CommonMessage> list = map.get(business);
                    list.add(message);
                } else {
                    messages = new ArrayList<>();
                    messages.add(message);
                    map.put(business, messages);
                }
            }
            if (map.size() > 0) {
                for (Map.Entry<String, List<CommonMessage>> entry : map.entrySet()) {
                    final List<CommonMessage> list = entry.getValue();
                    if (list != null && list.size() > 0) {
                        // Each batch is dispatched on its own thread, so the receive looper is not
                        // held up by the lock or the client helper.
                        new Thread() {
                            public void run() {
                                dispatchReceivedMessages(pending.getKey(), list);
                            }
                        }.start();
                    }
                }
            }
        }
        // Clearing happens on the receive thread right after all batches are handed off; the
        // worker threads keep their own list references.
        pendingMessages.clear();
    }

    private static void dispatchReceivedMessages(String to, List<CommonMessage> messages) {
        // The recipient is checked again under the read lock, because the user may have changed
        // during the one-second buffering.
        AppContext.getLock().readLock().lock();
        try {
            if (!isWrongUser(to)) {
                handleMessageList(messages);
            } else {
                DebugLog.error("ChatHandler",
                        "onMessageReceive UserChanged from:" + to + "" + UserInfoUtils
                                .getUid());
            }

        } finally {
            AppContext.getLock().readLock().unlock();
        }
    }

    /**
     * 按业务分发接收到的消息列表
     */
    private static void handleMessageList(List<CommonMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        DebugLog.info("ChatHandler", "handleMsgEntityList, list size: " + messages.size());
        // The whole list goes to the session of the first message's business; flushPendingMessages
        // builds each list from a single business.
        String business = messages.get(0).getBusiness();
        new Thread() {
            public void run() {
                BaseClientHelper service = ImManager.getSession(business).getConfig();
                if (service != null) {
                    service.handleMessageList(messages);
                }
            }
        }.start();

    }

    /**
     * 处理收到的单条消息
     */
    public static void onMessageReceive(BaseMessage baseMessage) {
        // The user check runs before any work, so messages for another user are never filtered or
        // buffered.
        String from = baseMessage.getTo();
        if (isWrongUser(from)) {
            DebugLog.error("ChatHandler",
                    "onMessageReceive UserChanged from:" + from + "" + UserInfoUtils
                            .getUid());
            return;
        }
        // Filtering goes through the session helper and may sync read or ack points, so it runs
        // off the caller's thread.
        new Thread() {
            public void run() {
                CommonMessage commonMessage = resolveMessage(baseMessage);
                if (commonMessage != null) {
                    // getHandler blocks until MsgReceiveThread has created its handler, so
                    // startReceiveThread must have been called.
                    receiveThread.getHandler().sendMessage(
                            receiveThread.getHandler()
                                    .obtainMessage(MsgReceiveThread.Command.INSERT_MSG,
                                            commonMessage));
                }
            }
        }.start();

    }

    private static CommonMessage resolveMessage(BaseMessage baseMessage) {
        CommonMessage commonMessage = null;
        BaseClientHelper service = ImManager.getSession(baseMessage.getBusiness())
                .getConfig();
        if (service != null) {
            CommonMessage message = service.filterMessage(baseMessage);
            // Group messages store their point as an ack id and private ones as a read id. Both
            // use the sender id parsed as a long and the message's store id.
            if (message == null && baseMessage != null) { // 过滤掉消息后虽然没有拿到消息，但是拿到了消息的同步点，此处保存消息同步点
                if (baseMessage.isFromGroup()) {
                    syncAckRecord(NumberUtils.parseLong(baseMessage.getFrom()),
                            baseMessage.getStoreId());
                } else {
                    syncReadRecord(NumberUtils.parseLong(baseMessage.getFrom()),
                            baseMessage.getStoreId());
                }
            }

            // Messages marked as from cloud store are dropped, so only non-null, non-cloud results
            // reach the buffer.
            if (message != null && !message.isFromCloudStore()) {
                commonMessage = message;
            }
        }

        return commonMessage;
    }

    public static void syncReadRecord(final long sessionId, final long readId) {
        // Zero or negative ids are ignored and nothing is synced; valid ids are sent as a
        // one-entry map on a new thread.
        if (readId <= 0) {
            return;
        }
        new Thread() {
            public void run() {
                Map<Long, Long> readIds = new HashMap<>();
                readIds.put(sessionId, readId);
                ChatNotifier.syncReadIds(readIds);
            }
        }.start();
    }

    public static void syncAckRecord(final long sessionId, final long ackId) {
        // Works the same way as syncReadRecord, but hands the single entry to syncAckIds.
        if (ackId <= 0) {
            return;
        }
        new Thread() {
            public void run() {
                Map<Long, Long> readIds = new HashMap<>();
                readIds.put(sessionId, ackId);
                ChatNotifier.syncAckIds(readIds);
            }
        }.start();
    }

    public static void syncStatusMaps(final Map<Long, Long> ackIds, final Map<Long, Long> readIds) {
        // 同步ack消息
        if (ackIds != null && ackIds.size() > 0) {
            // Ack and read maps each sync on their own thread; a null or empty map is skipped.
            new Thread() {
                public void run() {
                    ChatNotifier.syncAckIds(ackIds);
                }
            }.start();
        }
        // 同步已读消息
        if (readIds != null && readIds.size() > 0) {
            new Thread() {
                public void run() {
                    ChatNotifier.syncReadIds(readIds);
                }
            }.start();
        }
    }

    public static BusinessMessage passThrough(BusinessMessage message) {
        // Returns the same instance unchanged.
        return message;
    }

    public static boolean isVersionUnsupported(String info) {

        // The config's app id serves here as the current version string; when it is empty, no
        // range check is made and the result is false.
        String version = ImManager.getConfig().getAppId();
        if (!TextUtils.isEmpty(version)) {
            String minVersion = null;
            String maxVersion = null;
            try {
                // Invalid JSON is logged and leaves both bounds null, which makes the method
                // return false.
                JSONObject obj = new JSONObject(info);
                if (!obj.isNull("minVersion")) {
                    minVersion = obj.optString("minVersion");
                }
                if (!obj.isNull("maxVersion")) {
                    maxVersion = obj.optString("maxVersion");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The range is checked only if at least one bound is present.
            if (!TextUtils.isEmpty(minVersion) || !TextUtils.isEmpty(maxVersion)) {
                int normalizedMinV;
                int normalizedMaxV;
                int normalizedCurrentV;
                normalizedCurrentV = NumberUtils.parseVersionCode(version);
                if (TextUtils.isEmpty(minVersion)) {
                    // A missing lower bound becomes -1, so any current code of zero or more passes
                    // that side.
                    normalizedMinV = -1;
                } else {
                    normalizedMinV = NumberUtils.parseVersionCode(minVersion);
                }
                if (TextUtils.isEmpty(maxVersion)) {
                    // A missing upper bound defaults to 10000000.
                    normalizedMaxV = 10000000;
                } else {
                    normalizedMaxV = NumberUtils.parseVersionCode(maxVersion);
                }
                DebugLog.info("ChatHandler", "checking Version > normalizedCurrentV " +
                        normalizedCurrentV + " normalizedMinV " + normalizedMinV
                        + " normalizedMaxV " + normalizedMaxV);
                // Outside the closed range means unsupported. For example, with normalized current
                // 120, min 130 and max 10000000, 120 < 130 returns true, while current 130 would
                // pass.
                if (normalizedCurrentV < normalizedMinV
                        || normalizedCurrentV > normalizedMaxV) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNonAndroidPlatform(String info) {
        try {
            JSONObject obj = new JSONObject(info);

            // optString gives an empty string when the key is absent, so a missing platform counts
            // as supported; any non-empty value other than "android" returns true, and invalid
            // JSON returns false.
            String platform = obj.optString("platform");
            if (!TextUtils.isEmpty(platform)) {
                if (!platform.equals("android")) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean isUserExcluded(String info) {
        List<Long> uids = IMJsonParser.parseReceiverUids(info);
        // A null or empty receiver list excludes nobody; otherwise the current user is excluded
        // unless their uid is in the list.
        if (uids != null && uids.size() > 0) {
            if (!uids.contains(UserInfoUtils.getUid())) {
                return true;
            }
        }
        return false;
    }


    public static String fetchGroupMemberInfos(BusinessMessage message) {
        // Without a connection in the config, the preview is built locally by
        // formatMessageContent.
        if (ImManager.getConfig().getConnection() == null) {
            DebugLog.error("ChatHandler", "fetchGroupMemberInfos httpProxy null");
            return formatMessageContent(message);
        } else {
            return ImManager.getConfig().getConnection().format(message);
        }
    }

    private static String formatMessageContent(BusinessMessage message) {
        String result = message.getContent();
        String nickName = message.getSenderNick();
        String name = "";
        // Messages sent by the current user get no sender prefix; others get "nick: " only when a
        // nickname is present.
        if (message.isFromMe()) {
            name = "";
        } else if (!TextUtils.isEmpty(nickName)) {
            name = nickName + ": ";
        }
        // Type 0 keeps prefix plus content, types 1, 2, 3 and 13 keep only the prefix, and any
        // other type returns the raw content without a prefix.
        switch (message.getItype()) {
            case 0:
                result = name + message.getContent();
                break;
            case 1:
                result = name + "";
                break;
            case 2:
                result = name + "";
                break;
            case 3:
                result = name + "";
                break;
            case 13:
                result = name + "";
                break;
        }
        return result;
    }

    /**
     * The handler is created on this thread, so every INSERT_MSG and INSERT_MSG_LIST runs in order
     * on one looper.
     */
    static class MsgReceiveThread extends Thread {

        public static Handler handler;

        public void run() {
            // The no-argument Handler constructor binds to the current thread's looper, so prepare
            // must run before the handler is built.
            Looper.prepare();
            // Creating the handler and calling notifyAll while holding this thread's monitor wakes
            // every getHandler caller waiting in wait().
            synchronized (this) {
                handler = new ReceiveHandler();
                notifyAll();
            }
            Looper.loop();
        }

        /** Waits until this thread has started and made its handler. */
        public synchronized Handler getHandler() {
            // Loops on the condition, so a wake-up before the handler exists just waits again; an
            // interrupt is swallowed and the wait continues.
            while (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            return handler;
        }

        public static class ReceiveHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Command.INSERT_MSG:
                        DebugLog.debug("ChatHandler", "msgReceiveThread add message to list");
                        CommonMessage entity = (CommonMessage) msg.obj;

                        // 如果集合中没有 toId，需要新建集合并塞入消息
                        if (!pendingMessages.containsKey(entity.getTo())) {
                            Set<CommonMessage> set = new HashSet<>();
                            set.add(entity);
                            pendingMessages.put(entity.getTo(), set);
                        } else {
                            // 如果已经存在，则直接向集合中添加消息
                            pendingMessages.get(entity.getTo()).add(entity);
                        }
                        // 延迟一秒后批量处理
                        if (!handler.hasMessages(Command.INSERT_MSG_LIST)) {
                            DebugLog.debug("ChatHandler",
                                    "msgReceiveThread queue has no INSERT_MSG_LIST message");
                            // Only one flush is queued at a time. Messages that arrive within the
                            // second join the same batch, and the delay counts from the first
                            // message after the last flush.
                            handler.sendEmptyMessageDelayed(Command.INSERT_MSG_LIST, 1000);
                        }
                        break;
                    case Command.INSERT_MSG_LIST:
                        DebugLog.debug("ChatHandler",
                                "msgReceiveThread add message list to database");
                        // Called on this thread, so the flush cannot run at the same time as an
                        // INSERT_MSG on the shared map.
                        flushPendingMessages();
                        break;
                }
            }
        }

        /**
         * Message codes for ReceiveHandler: add one message to the buffer, or flush the buffer.
         */
        public static class Command {

            public final static int INSERT_MSG = 1;
            public final static int INSERT_MSG_LIST = 2;
        }
    }
}
