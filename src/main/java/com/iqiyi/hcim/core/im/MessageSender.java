/*
 * Queues outgoing messages and drives each one through a retry state machine until it is
 * delivered, rejected or expired. sendMessage and enqueueMessages validate and stamp each message
 * in prepareMessage, add it to the shared static queue, and post handleMessageQueue to a
 * single-thread executor. handleMessageQueue runs SendState handlers on the queue head, trying the
 * keep-alive connection first and HTTP as fallback, and stores the current state in StateHolder so
 * a later run resumes from it. Outcomes go to the SendListener through notifyStatus and to
 * pingback statistics, while cacheAckId, set through updateCacheAckId, lets a matching head
 * message count as already sent.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iqiyi.hcim.callback.ResultCallback;
import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.log.IMPingBackManager;
import com.iqiyi.hcim.log.QuillHelper;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ReceiptMessage;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.service.connection.ConnectionState;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.AppContextUtil;
import com.iqiyi.hcim.utils.BroadcastUtil;
import com.iqiyi.hcim.utils.HcimException;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.TimeUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public enum MessageSender {
    INSTANCE;

    /**
     * Shared FIFO of messages awaiting delivery; the handlers only look at the head, and only the
     * SENT_* states remove it.
     */
    private static final ConcurrentLinkedQueue<BaseMessage> messageQueue = new ConcurrentLinkedQueue<>();
    /**
     * IDs of messages that reached CHECK_ACK_CACHE and have not yet left the queue;
     * enqueueMessages skips these so reloaded pending messages are not queued a second time while
     * in flight.
     */
    private static final Set<String> sentMessageIds = new CopyOnWriteArraySet<>();
    /**
     * Hard expiry used by isExpired to give up on a message, separate from the configurable
     * timeout, which only flags the message as failed.
     */
    private static final long defaultTimeout = TimeUnit.MINUTES.toMillis(10);
    /**
     * Returns the configured queue timeout, falling back to ten minutes when the config reports 0.
     */
    private static long getTimeout() {
        long timeout = ImSdk.getInstance().getConfig().getSenderQueueTimeout();
        if (timeout == 0) {
            timeout = TimeUnit.MINUTES.toMillis(10);
        }
        return timeout;
    }

    private SendListener listener;
    /**
     * Single thread that runs handleMessageQueue for sendMessage and enqueueMessages, so those
     * runs never overlap each other.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by every handleMessageQueue call and cleared in START; AWAIT_LONG watches it to cut its
     * wait short when new work arrives.
     */
    private boolean hasNewMessage;
    /**
     * Guards handleMessageQueue against re-entry: a call made while the loop runs only raises
     * hasNewMessage and returns.
     */
    private boolean isEngineRunning;
    /**
     * Message ID confirmed by an ack; it is cleared whenever a head message is removed from the
     * queue.
     */
    private String cacheAckId;

    public static MessageSender getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the listener on the singleton; initMessageQueue does nothing without it, and
     * notifyStatus skips the callback.
     */
    public void build(SendListener listener) {
        INSTANCE.listener = listener;
    }

    /**
     * Reloads pending messages from the listener on a fresh single-thread executor, then queues
     * them, or runs the queue loop directly on that thread when there are none.
     */
    public void initMessageQueue() {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    List<BaseMessage> sendingMessages = listener.getPendingMessages();
                    if (sendingMessages != null && !sendingMessages.isEmpty()) {
                        QuillHelper.log("Sender initMessageQueue, size: " + sendingMessages.size());
                        enqueueMessages(sendingMessages);
                    } else {
                        QuillHelper.log("Sender initMessageQueue, sendingMessages is null or empty.");
                        handleMessageQueue();
                    }
                }
            }
        });
    }

    /**
     * Broadcasts a send-status change as a Bundle with keys id and status; any failure is printed
     * and swallowed.
     */
    public void modifySendStatus(String messageId, int status){
        Bundle bundle = new Bundle();
        bundle.putString("id", messageId);
        bundle.putInt("status", status);
        try {
            BroadcastUtil.sendBroadcast(AppContextUtil.getAppContext(ImSdk.INSTANCE.getSDKContext()), bundle, "com.iqiyi.hotchat.msg.send.status");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void revokeMessage(RevokeCommand command, final ResultCallback<String> callback) {
        HttpActions.INSTANCE.revokeMessage(command, callback);
    }

    public void sendNotice(BaseNotice message) {
        sendMessage(message);
    }

    public void sendReceipt(ReceiptMessage message) {
        sendMessage(message);
    }

    /**
     * Resets the login retry counter, then validates and enqueues the message; prepareMessage
     * throws before anything is queued, so an invalid message never reaches the loop.
     */
    public void sendMessage(BaseMessage message) {
        LoginManager.INSTANCE.resetRepeatCount();
        messageQueue.offer(prepareMessage(message));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleMessageQueue();
            }
        });
    }

    /**
     * Unlike sendMessage, every message here is prepared, even one that is then skipped because
     * its ID is already in sentMessageIds.
     */
    private void enqueueMessages(List<BaseMessage> messages) {
        for (BaseMessage item : messages) {
            prepareMessage(item);
            if (!sentMessageIds.contains(item.getMessageId())) {
                messageQueue.offer(item);
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleMessageQueue();
            }
        });
    }

    /**
     * Validates and fills in the message in place. It throws NullPointerException for a missing
     * SDK context, a null message, an empty body on a typed message that is not a receipt, notice
     * or command, or when both recipient and group ID are empty. A message ID, a standard-time
     * date and the sender ID are generated only where absent, and queueDate is stamped from the
     * monotonic elapsedRealtime, which both expiry checks measure against.
     */
    private BaseMessage prepareMessage(BaseMessage message) {
        Context context = ImSdk.INSTANCE.getSDKContext();
        if (context == null)
            throw new NullPointerException("context 不能为空，请先初始化 SDK");
        if (message == null)
            throw new NullPointerException("消息不能为空");
        if (message.getType() != null) {
            if (message.getType() != BaseMessage.MessageType.RECEIPT
                    && !(message instanceof BaseNotice)
                    && !(message instanceof BaseCommand)
                    && TextUtils.isEmpty(message.getBody())) {
                throw new NullPointerException("消息体不能为空");
            }
            addItypeToBody(message);
        }
        if (TextUtils.isEmpty(message.getTo()) && TextUtils.isEmpty(message.getGroupId()))
            throw new NullPointerException("会话ID不能为空");
        if (TextUtils.isEmpty(message.getMessageId()))
            message.setMessageId(NetworkUtils.generateMessageId(context, message.getTo(), message.toString()));
        if (message.getDate() == 0) {
            message.setDate(TimeUtil.getStandardTimeMillis());
        }
        if (TextUtils.isEmpty(message.getFrom())) {
            message.setFrom(AccountStore.getUserId(context));
        }
        QuillHelper.log("Sender new msg -> " + describeMessage(message));
        message.setQueueDate(SystemClock.elapsedRealtime());
        return message;
    }

    /**
     * 发送状态机，用枚举实现状态与具体动作聚合。
     */
    @SuppressWarnings("WeakerAccess")
    interface StateHandler {
        /**
         * Returns the next state; the queue loop casts the result to SendState.
         */
        StateHandler handle();
    }

    /**
     * Runs the state machine until DONE. A DONE left from an earlier run restarts at START, and
     * any other saved state resumes. An empty queue forces DONE before any handler runs, so each
     * handler that peeks finds a head at the moment the loop checked.
     */
    public void handleMessageQueue() {
        QuillHelper.log("Sender handleQueue, isRunning: " + isEngineRunning);
        hasNewMessage = true;
        if (isEngineRunning)
            return;

        isEngineRunning = true;
        SendState state = StateHolder.getState();
        if (SendState.DONE.equals(state))
            state = SendState.START;

        while (!SendState.DONE.equals(state)) {
            BaseMessage tmp = messageQueue.peek();
            QuillHelper.log(String.format("Sender handleQueue(%s), [%s] -> %s", messageQueue.size(), state, describeMessage(tmp)));
            if (!messageQueue.isEmpty())
                state = (SendState) state.handle();
            else
                state = SendState.DONE;

            // The loop exits only after DONE is stored, so a run that ends normally leaves DONE,
            // which the next call turns into START.
            StateHolder.setState(state);
        }

        isEngineRunning = false;
    }

    /**
     * Each constant is one step for the queue head; a typical keep-alive path is START,
     * CHECK_ACK_CACHE, SEND_BY_KEEP_ALIVE, SENT_SUCCESSFUL, CHECK_NEXT, then DONE or START again.
     */
    public enum SendState implements StateHandler {
        /**
         * 发送开始，这个状态用以初始化发送环境的某些状态，如{@link MessageSender#hasNewMessage}
         */
        START {
            @Override
            public SendState handle() {
                INSTANCE.hasNewMessage = false;

                return CHECK_ACK_CACHE;
            }
        },
        /**
         * 检查发送缓存。
         * 若队首消息ID与缓存的应答ID一致，视为已发送成功。
         */
        CHECK_ACK_CACHE {
            @Override
            public SendState handle() {
                BaseMessage message = messageQueue.peek();
                String ack = INSTANCE.getCacheAckId();

                if (message != null)
                    Logger.debug("Sender checkAckCache, equals: " +
                            TextUtils.equals(ack, message.getMessageId()) +
                            " cacheAck: " + ack + " msgAck: " + message.getMessageId());

                // A null head, or one whose ID equals the cached ack, is treated as delivered
                // without being resent.
                if (message == null || TextUtils.equals(message.getMessageId(), ack))
                    return SENT_SUCCESSFUL;

                // Recording the ID here keeps enqueueMessages from queuing it again while it is
                // being sent.
                sentMessageIds.add(message.getMessageId());

                // A valid connection uses keep-alive; an invalid one goes to HTTP with this state
                // as origin; any other connection state takes the error-timeout wait path.
                if (ConnectionState.INSTANCE.isValidState()) {
                    return SEND_BY_KEEP_ALIVE;
                }

                if (ConnectionState.INSTANCE.isInvalidState()) {
                    return SEND_BY_HTTP.setFrom(this);
                }

                return CHECK_ERROR_CODE_TIMEOUT;
            }
        },
        /**
         * 通过长链接发送。发送因异常失败后，将切换为 SEND_BY_HTTP
         */
        SEND_BY_KEEP_ALIVE {
            // End time of the previous attempt, kept on the enum constant so the log can show the
            // gap between attempts.
            long lastEndTime;

            @Override
            public SendState handle() {
                BaseMessage message = messageQueue.peek();
                Logger.debug("Sender sendByKeepAlive, after peek: " + message.getBody());

                long start = SystemClock.elapsedRealtime();

                try {
                    ConnectionManager.INSTANCE.sendBaseMessage(message);

                    long elapsed = SystemClock.elapsedRealtime() - start;
                    // Pingback 109 records a keep-alive send together with its duration.
                    INSTANCE.reportPingback(109, message, elapsed, null);

                    return SENT_SUCCESSFUL;
                } catch (Exception e) {
                    Logger.error("Sender sendByKeepAlive", e);
                    // Any exception falls back to HTTP, with this state as origin so the HTTP
                    // pingback reports PERSISTENT_TIMEOUT.
                    return SEND_BY_HTTP.setFrom(this);
                } finally {
                    long end = SystemClock.elapsedRealtime();
                    Logger.debug("Sender sendByKeepAlive, dur: " + (end - start) + " gap: " + (end - lastEndTime));
                    lastEndTime = end;
                }
            }
        },
        /**
         * 通过 HTTP 发送。
         * 流程：
         *      1. 预定分配心跳应答
         *      2. 消息合法性判定
         *      3. 发送消息
         *      4. 根据发送错误Code，进行消息合法性验证
         *      5. 根据不合法错误Code，进行消息“非法”结论
         *      7. 检测网络超时，若无网络超时，重新等待网络
         */
        SEND_BY_HTTP {
            @Override
            public SendState handle() {
                Logger.debug("Sender sendByHttp, start from: " + fromState);

                // STEP-1. 预定分配心跳应答
                HeartbeatScheduler.INSTANCE.sendOnChildThread();

                // STEP-2. 消息合法性判定
                BaseMessage message = messageQueue.peek();
                // Notices and commands are not sent over HTTP here, so they and a null head are
                // dropped through SENT_EXCEPTION.
                boolean isBaseMessage = message instanceof BaseNotice || message instanceof BaseCommand;
                if (message == null || isBaseMessage) {
                    return SENT_EXCEPTION;
                }

                Logger.debug("Sender sendByHttp, after peek: " + message.getBody());

                // STEP-3. 发送消息
                ResultCode result = INSTANCE.sendByHttp(message);
                Logger.debug("Sender sendByHttp, after send: " + message.getBody());

                // STEP-4. 根据发送错误Code，进行消息合法性验证
                if (result.isHttpSuccessful()) {
                    // The outer code tells why HTTP was used: INVALID_STATE when the connection
                    // was invalid, PERSISTENT_TIMEOUT after a keep-alive failure.
                    ResultCode outer = CHECK_ACK_CACHE.equals(fromState) ? ResultCode.INVALID_STATE : ResultCode.PERSISTENT_TIMEOUT;
                    INSTANCE.reportPingback(110, message, result.getElapsed(), outer);

                    return SENT_HTTP_SUCCESSFUL;
                }

                // STEP-5. 根据不合法错误Code，进行消息“非法”结论
                if (result.isBadParams() || result.isOtherException()) {
                    // Bad parameters and internal errors (code 8000 and above) are reported as 117
                    // and retried through CHECK_ERROR_CODE_TIMEOUT until the message expires.
                    INSTANCE.reportPingback(117, message, result.getElapsed(), result);
                    return CHECK_ERROR_CODE_TIMEOUT;
                }

                if (result.isBadResponseCode()) {
                    // A positive server error code is final: it is reported as 116 and the message
                    // is dropped as an exception.
                    INSTANCE.reportPingback(116, message, result.getElapsed(), result);
                    return SENT_EXCEPTION;
                }

                // STEP-7. 检测网络超时，若无网络超时，重新等待网络
                NetworkUtils.sleep(300, TimeUnit.MILLISECONDS);

                // Anything else, such as NO_RESPONSE, pauses 300 ms and then retries from the ack
                // check unless the message has expired.
                return CHECK_NETWORK_TIMEOUT;
            }
        },
        /**
         * 服务器无应答的检查网络超时
         */
        CHECK_NETWORK_TIMEOUT {
            @Override
            public SendState handle() {
                BaseMessage message = messageQueue.peek();

                // An expired head is marked failed (103); otherwise the whole send cycle starts
                // again.
                if (isExpired(message)) {
                    return SENT_FAILED;
                }

                return CHECK_ACK_CACHE;
            }
        },
        /**
         * 服务器应答Code TIMEOUT 检查。判定在特定时间段是否出现错误。然后进行重发
         */
        CHECK_ERROR_CODE_TIMEOUT {
            @Override
            public SendState handle() {
                BaseMessage message = messageQueue.peek();

                // Expiry here ends as an exception (104); otherwise there is a short wait before
                // the retry.
                if (isExpired(message)) {
                    return SENT_EXCEPTION;
                }

                return AWAIT_SHORT;
            }
        },
        /**
         * 服务器无响应，自动重试后，仍然无法发送，丢弃消息。
         */
        SENT_FAILED {
            @Override
            public SendState handle() {
                // Sets status 103 and reports pingback 111 when pingNetwork succeeds or 112 when
                // it fails; that check makes a network request on the sender thread.
                INSTANCE.clearCacheAckId();

                BaseMessage message = messageQueue.poll();
                if (message != null) {
                    sentMessageIds.remove(message.getMessageId());
                    message.setSendStatus(103);
                    INSTANCE.notifyStatus(message);
                    int code = 112;
                    if (pingNetwork()) {
                        code = 111;
                    }
                    INSTANCE.reportPingback(code, message, 0, null);
                }

                return AWAIT_LONG;
            }
        },
        /**
         * 发送异常
         */
        SENT_EXCEPTION {
            @Override
            public SendState handle() {
                INSTANCE.clearCacheAckId();

                // Status 104 marks a message dropped after an error.
                BaseMessage message = messageQueue.poll();
                if (message != null) {
                    sentMessageIds.remove(message.getMessageId());
                    message.setSendStatus(104);
                    INSTANCE.notifyStatus(message);
                }
                return AWAIT_LONG;
            }
        },
        /**
         * 消息发送成功，清除ACK消息缓存，删除掉当前队列消息，检查下一条是否存在
         */
        SENT_SUCCESSFUL {
            @Override
            public SendState handle() {
                INSTANCE.clearCacheAckId();

                BaseMessage message = messageQueue.poll();
                if (message != null) {
                    sentMessageIds.remove(message.getMessageId());
                    // Status 102 marks delivery over keep-alive or via a cached ack.
                    message.setSendStatus(102);
                    INSTANCE.notifyStatus(message);
                }
                return CHECK_NEXT;
            }
        },
        /**
         * http消息发送成功，清除ACK消息缓存，删除掉当前队列消息，检查下一条是否存在
         */
        SENT_HTTP_SUCCESSFUL {
            @Override
            public SendState handle() {
                INSTANCE.clearCacheAckId();

                BaseMessage message = messageQueue.poll();
                if (message != null) {
                    sentMessageIds.remove(message.getMessageId());
                    // Status 105 marks an HTTP delivery; notifyStatus rewrites it to 102 before
                    // the listener sees it.
                    message.setSendStatus(105);
                    INSTANCE.notifyStatus(message);
                }
                return CHECK_NEXT;
            }
        },
        /**
         * 长时间等待
         */
        AWAIT_LONG {
            @Override
            public SendState handle() {
                if (messageQueue.isEmpty())
                    return DONE;

                // Waits up to ten 3-second sleeps, about 30 s, and stops early once hasNewMessage
                // is set; START then clears the flag.
                for (int i = 0; i < 10; i++) {
                    if (INSTANCE.hasNewMessage)
                        break;

                    NetworkUtils.sleep(3, TimeUnit.SECONDS);
                }

                return START;
            }
        },
        /**
         * 短时间等待
         */
        AWAIT_SHORT {
            @Override
            public SendState handle() {
                if (messageQueue.isEmpty())
                    return DONE;

                // Fixed 3-second pause before the retry.
                NetworkUtils.sleep(3, TimeUnit.SECONDS);

                return START;
            }
        },
        /**
         * 检查下一条
         */
        CHECK_NEXT {
            @Override
            public SendState handle() {
                if (messageQueue.isEmpty())
                    return DONE;
                return START;
            }
        },
        /**
         * 消息都发送完成。
         */
        DONE {
            @Override
            public SendState handle() {
                // Maps to itself; the loop stops before ever calling it.
                return this;
            }
        };

        /**
         * Origin state read by SEND_BY_HTTP. Enum constants are single instances, so the value is
         * shared and stays until the next setFrom.
         */
        SendState fromState;

        public SendState setFrom(SendState state) {
            fromState = state;
            return this;
        }
    }

    /**
     * @return 若消息为超时消息，返回 TRUE，即结束发送流程，抓取下一条消息进行发送；FALSE，则对当前消息进行重发
     */
    private static boolean isExpired(BaseMessage message) {
        // Uses two thresholds. Past getTimeout the message is flagged 103 and the listener is told
        // once, since the 103 check stops repeats. Only past the fixed ten minutes does it count
        // as expired. With a 2-minute config, at 3 minutes the listener sees failed while the
        // message keeps retrying until 10 minutes. A null message counts as expired.
        if (message != null) {
            if (message.getSendStatus() != 103 && SystemClock.elapsedRealtime() - message.getQueueDate() > getTimeout()) {
                message.setSendStatus(103);
                INSTANCE.notifyStatus(message);
            }
            return SystemClock.elapsedRealtime() - message.getQueueDate() > defaultTimeout;
        }
        return true;
    }

    /**
     * Keeps the state between handleMessageQueue runs so a new run resumes instead of restarting.
     */
    static class StateHolder {
        private static SendState state = SendState.START;

        public static SendState getState() {
            return state;
        }

        public static void setState(SendState to) {
            state = to;
        }
    }

    /**
     * Adds the type's custom code as itype unless the body already has one; a body that does not
     * parse as a JSON object is left unchanged.
     */
    private void addItypeToBody(BaseMessage message) {
        try {
            JSONObject obj = new JSONObject(message.getBody());
            if (!obj.has("itype")) {
                obj.put("itype", message.getType().getCustomType());
            }
            message.setBody(obj.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Turns every outcome into a ResultCode with its elapsed time: HcimException yields its code,
     * and any other Throwable yields UNKNOWN with the exception text. Constants are shared, so
     * these setters overwrite values from earlier calls.
     */
    private ResultCode sendByHttp(BaseMessage message) {
        long start = SystemClock.elapsedRealtime();
        ResultCode result;
        try {
            result = com.iqiyi.hcim.api.HttpActions.sendConfiguredMessage(message);
        } catch (HcimException e) {
            result = e.getCode();
        } catch (Throwable e) {
            Logger.error("Sender sendByHttp", e);
            result = ResultCode.UNKNOWN.setMessage(e.toString());
        }
        return result.setElapsed(SystemClock.elapsedRealtime() - start);
    }

    /**
     * True when the standard-time request returns a non-zero time.
     */
    public static boolean pingNetwork() {
        return com.iqiyi.hcim.api.HttpActions.getStandardTime() != 0;
    }

    private String describeMessage(BaseMessage message) {
        return message == null ? "null" : String.format("%s %s", message.getClass().getSimpleName(), message.getMessageId());
    }

    /**
     * Status 105 is rewritten to 102, so listeners see a single success value.
     */
    private void notifyStatus(BaseMessage message) {
        if (listener != null) {
            if (message.getSendStatus() == 105){
                message.setSendStatus(102);
            }
            listener.onStatusChanged(message);
        }
    }

    /**
     * ext1 holds the detail code when one is set and the base code otherwise; for example
     * HTTP_SERVER_CODE with detail 0 gives 0, and INVALID_STATE with detail -1 gives 6000.
     * Failures here are only logged.
     */
    private void reportPingback(int code, BaseMessage message, long elapsed, ResultCode result) {
        try {
            String ext1 = null;
            String ext2 = null;
            if (result != null) {
                ext1 = String.valueOf(result.getDetailCode() == -1 ? result.getCode() : result.getDetailCode());
                ext2 = result.getMessage();
            }
            String typeCode = message.getType() != null ? message.getType().getCustomType() : null;
            IMPingBackManager.getInstance().addMessagePingBack(code, message.getMessageId(), typeCode, message.isFromGroup(), elapsed, ext1, ext2);
        } catch (Throwable e) {
            Logger.error("Sender pingback", e);
        }
    }

    /**
     * Implemented by the host: it receives status updates and provides the messages to reload at
     * start.
     */
    public interface SendListener {
        void onStatusChanged(BaseMessage message);

        List<BaseMessage> getPendingMessages();
    }

    private String getCacheAckId() {
        return cacheAckId;
    }

    //发送失败/发送成功后清空ack缓存
    private void clearCacheAckId() {
        cacheAckId = null;
    }

    /**
     * Storing an ack ID lets CHECK_ACK_CACHE treat a head message with that ID as delivered.
     */
    protected void updateCacheAckId(String ackId) {
        cacheAckId = ackId;
    }
}
