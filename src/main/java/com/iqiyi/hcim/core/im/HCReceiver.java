/*
 * Receives inbound IM traffic, turns it into message, receipt, revoke or command objects, hands
 * them to one registered ReceiveListener and decides whether to acknowledge each one to the
 * server. There are two entry paths. ConnectionManager pushes already-built objects through the
 * MessageListener callbacks, and processMessage parses raw XmlPacket instances by packet type. For
 * messages and commands, the listener's boolean return decides whether an ack goes out, and a
 * listener that throws counts as true. The ack de-duplication state (the last acked id and a
 * repeat count) is shared by both paths, and build must run before traffic arrives or initReceiver
 * is called.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.connector.ConnectionManager;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.QueryCommand;
import com.iqiyi.hcim.entity.ReceiptMessage;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.entity.UploadCommand;
import com.iqiyi.hcim.log.QuillHelper;
import com.iqiyi.hcim.utils.AccountStore;
import com.iqiyi.hcim.utils.AppContextUtil;
import com.iqiyi.hcim.utils.BroadcastUtil;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.codec.IdCodec;
import com.iqiyi.nexus.packet.ErrorInfo;
import com.iqiyi.nexus.packet.ErrorInfo.ErrorType;
import com.iqiyi.nexus.packet.ReceiptInfo;
import com.iqiyi.nexus.packet.RequestInfo;
import com.iqiyi.nexus.packet.XmlPacket;
import com.iqiyi.nexus.packet.XmlPacket.MessageType;
import com.iqiyi.nexus.packet.XmlPacket.Payload;
import com.iqiyi.nexus.packet.XmlPacket.Routing;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enum singleton, so every field below is shared by all callers; getInstance simply returns
 * INSTANCE.
 */
public enum HCReceiver implements ConnectionManager.MessageListener {
    INSTANCE;
    public static HCReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * Captured once from ImSdk when the enum is first initialized, so the SDK context must already
     * exist by then, and later changes to it are not seen here.
     */
    private Context context;
    /**
     * Set by build; the dispatch methods call it without a null check, so without a listener they
     * catch the resulting exception and return their default.
     */
    private ReceiveListener listener;
    /**
     * Id of the last ack that was sent without an exception; compared against each new id to
     * suppress repeated acks.
     */
    private String lastSuccessAck = "";
    /**
     * Counts arrivals of lastSuccessAck's id since that ack was sent; it is reset to 0 only by a
     * successful sendAck.
     */
    private int repeatAckNum = 0;
    /**
     * Single thread, so initReceiver fetches run one at a time and off the caller's thread.
     */
    private ExecutorService executor;
    private HCReceiver(){
        this.context = ImSdk.INSTANCE.getSDKContext();
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Stores the listener and registers this object with ConnectionManager so its callbacks start
     * arriving; call it before initReceiver or processMessage.
     */
    public void build(ReceiveListener listener) {
        this.listener = listener;
        ConnectionManager.INSTANCE.setQimMessageListener(this);
    }

    /**
     * Pulls pending commands over HTTP on the executor and hands each non-null one straight to the
     * listener; unlike onCommandReceived it neither runs handleCommand nor sends acks. A null
     * listener or a failed fetch is only logged.
     */
    public void initReceiver() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppContextUtil.checkNotNull(listener, "OnReceiveListener is null.");
                    List<BaseCommand> commands = HttpActions.fetchCommands(context);
                    if (commands != null) {
                        for (BaseCommand command : commands) {
                            if (command != null) {
                                listener.onCommand(command);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e("HCReceiver initReceiver, error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * A new id is acked at once. The same id as the last successful ack is held back: with
     * lastSuccessAck "m1", three more "m1" arrivals raise repeatAckNum to 1, 2 and 3, and only the
     * third sends the ack and resets the count.
     */
    private void sendAckIfNeeded(String messageId, BaseMessage.SessionType sessionType) {
        if(!TextUtils.equals(lastSuccessAck, messageId)) {
            sendAck(messageId, sessionType);
        } else {
            repeatAckNum++;
            if (repeatAckNum > 2) {
                // a repeated id is acknowledged again after more than two repeats
                sendAck(messageId, sessionType);
            }
        }
    }

    /**
     * Only a send that returns normally updates the de-dup state; if it throws, lastSuccessAck
     * keeps its old value, so the same id is treated as new and sent again on its next arrival.
     */
    private void sendAck(String messageId, BaseMessage.SessionType sessionType) {
        try {
            ConnectionManager.INSTANCE.sendMessageResponse(messageId, sessionType);
            lastSuccessAck = messageId;
            repeatAckNum = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the listener's verdict on acking; it stays true when the listener throws, so a
     * failing handler still leads to an ack.
     */
    private boolean dispatchCommand(BaseCommand command) {
        boolean result = true;
        try {
            result = listener.onCommand(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean dispatchMessage(BaseMessage baseMessage) {
        boolean result = true;
        try {
            result = listener.onMessage(baseMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean dispatchNotice(BaseNotice notice) {
        boolean result = true;
        try {
            result = listener.onNotice(notice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Errors and acks carry no ack decision, so listener exceptions here are only printed.
     */
    private void dispatchError(BaseError error) {
        try {
            listener.onError(error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchAck(String messageId) {
        try {
            listener.onAck(messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is acked only when dispatchMessage returns true, which includes the case where
     * the listener threw.
     */
    @Override
    public void onMessageReceived(BaseMessage baseMessage) {
        Logger.d("HCReceiver, onMessageReceived, baseMessage: " + baseMessage.toString());
        QuillHelper.log("Receiver msg -> " + baseMessage.getMessageId());

        if (dispatchMessage(baseMessage)) {
            sendAckIfNeeded(baseMessage.getMessageId(), baseMessage.getSessionType());
        }
    }

    @Override
    public void onNoticeReceived(BaseNotice notice) {
        Logger.d("HCReceiver, onNoticeReceived, notice: " + notice.toString());
        QuillHelper.log("Receiver notice -> " + notice.getMessageId());

        // Notices are passed on without any ack.
        dispatchNotice(notice);
    }

    @Override
    public void onCommandReceived(BaseCommand command) {
        Logger.d("HCReceiver, onCommandReceived, command: " + command);
        QuillHelper.log("Receiver command -> " + command.getMessageId());

        // Upload and query commands are consumed here and never reach the listener or get acked;
        // every other command goes to the listener, and a true result triggers the ack.
        if (!handleCommand(command)) {
            if (dispatchCommand(command)) {
                sendAckIfNeeded(command.getMessageId(), command.getSessionType());
            }
        }
    }

    @Override
    public void onErrorReceived(BaseError error) {
        Logger.d("HCReceiver, onErrorReceived, error: " + error.toString());
        QuillHelper.log("Receiver error -> " + error.getErrorInfo());

        dispatchError(error);
    }

    @Override
    public void onMessageResponseReceived(String messageId) {
        Logger.d("HCReceiver, onMessageResponseReceived, messageId: " + messageId);

        // Confirmation for a message this client sent: the sender's ack cache is updated before
        // the listener is told.
        MessageSender.INSTANCE.updateCacheAckId(messageId);
        dispatchAck(messageId);
    }

    /**
     * Path for packets from the live connection; it follows the same flow as the two-argument form
     * with fromCloudStore false, so acks are never skipped for cloud-store reasons.
     */
    public void processMessage(XmlPacket xmlPacket) {
        BaseMessage baseMessage = parseXmlMessage(xmlPacket, false);
        boolean needAck = true;
        // NeedAckFalse is produced only for ack packets, which must not be acked back; NeedAckTrue
        // marks packets that were not turned into a message but are still acked.
        if (baseMessage instanceof MessageResult.NeedAckFalse) {
            needAck = false;
        } else if (baseMessage instanceof MessageResult.NeedAckTrue) {
            needAck = true;
        } else if (baseMessage instanceof BaseCommand) {
            needAck = dispatchCommand((BaseCommand) baseMessage);
        } else {
            needAck = dispatchMessage(baseMessage);
        }

        if (needAck) {
            // A missing id becomes "", which equals the initial lastSuccessAck, so before any real
            // ack such a packet goes through the repeat counter instead of being acked at once.
            String messageId = xmlPacket.getMessageId() == null ? "" : xmlPacket.getMessageId();
            sendAckIfNeeded(messageId, null);
        }
    }

    public void processMessage(XmlPacket xmlPacket, boolean fromCloudStore) {
        // fromCloudStore is also stamped onto the chat messages built from this packet.
        BaseMessage baseMessage = parseXmlMessage(xmlPacket, fromCloudStore);
        boolean needAck = true;
        if (baseMessage instanceof MessageResult.NeedAckFalse) {
            needAck = false;
        } else if (baseMessage instanceof MessageResult.NeedAckTrue) {
            needAck = true;
        } else if (baseMessage instanceof BaseCommand) {
            needAck = dispatchCommand((BaseCommand) baseMessage);
        } else {
            needAck = dispatchMessage(baseMessage);
        }

        if (needAck && !fromCloudStore) { //从云存储发的离线消息的消息不需要 Ack
            String messageId = xmlPacket.getMessageId() == null ? "" : xmlPacket.getMessageId();
            sendAckIfNeeded(messageId, null);
        }
    }

    /**
     * Builds the object by packet type, then replaces it with a RevokeCommand when its body is a
     * revoke payload; the marker results have empty bodies, so they pass through unchanged.
     */
    public BaseMessage parseXmlMessage(XmlPacket xmlPacket, boolean fromCloudStore) {
        BaseMessage message = buildMessage(xmlPacket, fromCloudStore);
        BaseMessage revokeCommand = buildRevokeCommand(message);
        if (revokeCommand != null) {
            message = revokeCommand;
        }
        return message;
    }

    /**
     * Maps each packet type to a builder; ack packets are resolved here through acknowledge, and
     * unknown types become NeedAckTrue.
     */
    private BaseMessage buildMessage(XmlPacket xmlPacket, boolean fromCloudStore) {
        BaseMessage baseMessage;
        if (MessageType.chat.equals(xmlPacket.getType())) {
            baseMessage = buildChatMessage(xmlPacket, fromCloudStore);
        } else if (MessageType.groupchat.equals(xmlPacket.getType())) {
            baseMessage = buildGroupChatMessage(xmlPacket, fromCloudStore);
        } else if (MessageType.synchat.equals(xmlPacket.getType())) {
            baseMessage = buildSyncMessage(xmlPacket, fromCloudStore);
        } else if (MessageType.receipt.equals(xmlPacket.getType())) {
            baseMessage = buildReceiptMessage(xmlPacket);
        } else if (MessageType.ack.equals(xmlPacket.getType())) {
            baseMessage = new MessageResult.NeedAckFalse();
            acknowledge(xmlPacket.getMessageId());
        } else if (MessageType.error.equals(xmlPacket.getType())) {
            baseMessage = handleErrorMessage(xmlPacket);
        } else {
            baseMessage = new MessageResult.NeedAckTrue();
        }
        return baseMessage;
    }

    /**
     * Empty-bodied marker types that carry only the ack decision; processMessage tests them with
     * instanceof and never dispatches them.
     */
    private static class MessageResult {

        private static class NeedAckFalse extends BaseMessage {
            NeedAckFalse() {
                super("");
            }
        }

        private static class NeedAckTrue extends BaseMessage {
            NeedAckTrue() {
                super("");
            }
        }
    }

    /**
     * Needs a JSON body with itype "revoke" and a non-empty revoke.messageId; any other body,
     * including one that is not JSON, yields null. For
     * {"itype":"revoke","revoke":{"messageId":"m9","groupId":42}} the command gets groupId "42"
     * and to "42"; with only userId 7, groupId stays "" and to is "7".
     */
    private RevokeCommand buildRevokeCommand(BaseMessage baseMessage) {
        RevokeCommand revokeCommand = null;
        String messageBody = baseMessage.getBody();
        if (!TextUtils.isEmpty(messageBody)) {
            try {
                JSONObject jsonObject = new JSONObject(messageBody);
                String itype = jsonObject.optString("itype");
                if ("revoke".equals(itype)) {
                    JSONObject revokeJo = jsonObject.optJSONObject("revoke");
                    String revokeMessageId = revokeJo == null ? "" : revokeJo.optString("messageId");

                    if (!TextUtils.isEmpty(revokeMessageId)) {
                        String fromId = baseMessage.getFrom();
                        String groupId = "";
                        String userId = "";
                        // revokeJo is non-null here, because a null one gives an empty messageId;
                        // when both keys are present, groupId takes precedence over userId.
                        if (!revokeJo.isNull("groupId")) {
                            groupId = String.valueOf(revokeJo.optLong("groupId"));
                            userId = groupId;
                        } else if (!revokeJo.isNull("userId")) {
                            userId = String.valueOf(revokeJo.optLong("userId"));
                        }
                        revokeCommand = new RevokeCommand(revokeMessageId);
                        revokeCommand.setEncryptType(baseMessage.getEncryptType())
                                .setFrom(String.valueOf(fromId))
                                .setTo(userId)
                                .setGroupId(groupId)
                                .setDate(baseMessage.getDate())
                                .setMessageId(baseMessage.getMessageId())
                                .setAtList(baseMessage.getAtList())
                                .setStoreId(baseMessage.getStoreId());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return revokeCommand;
    }

    /**
     * Handles messages synced from this account's own sending: only packets whose routing sender
     * equals the logged-in uid and that name a recipient become messages, and all others are acked
     * and dropped. Unlike the chat builders, from and to are used as given, not decoded through
     * IdCodec.
     */
    private BaseMessage buildSyncMessage(XmlPacket xmlPacket, boolean fromCloudStore) {
        BaseMessage baseMessage = null;
        if(xmlPacket==null || xmlPacket.getRouting() == null || xmlPacket.getRouting().getPayload() == null) {
            baseMessage = new MessageResult.NeedAckTrue();
        } else {
            Routing routing = xmlPacket.getRouting();
            String from = routing.getFrom();
            if (!TextUtils.equals(AccountStore.getUid(context), from)) {
                baseMessage = new MessageResult.NeedAckTrue();
            } else {
                String to = routing.getTo();
                if (!TextUtils.isEmpty(to)) {
                    Payload payload = routing.getPayload();
                    // A missing date or missing request info defaults to 0.
                    long date = xmlPacket.getDate() == null ? 0L : xmlPacket.getDate();
                    RequestInfo requestInfo = xmlPacket.getRequestInfo();
                    long requestType = requestInfo != null ? requestInfo.getRequestType() : 0L;
                    baseMessage = new BaseMessage(payload.getBody())
                            .setEncryptType(payload.getEncryptType())
                            .setFrom(from)
                            .setTo(to)
                            .setDate(date)
                            .setMessageId(xmlPacket.getMessageId())
                            .setFromCloudStore(fromCloudStore)
                            .setAtList(xmlPacket.getAtList())
                            .setStoreId(xmlPacket.getStoreId())
                            .setHint(xmlPacket.getHint())
                            .setPushSwitch(xmlPacket.getPushSwitch())
                            .setRequestType(requestType);
                } else {
                    baseMessage = new MessageResult.NeedAckTrue();
                }
            }
        }
        return baseMessage;
    }

    /**
     * Needs a sender id and receipt info; otherwise the packet is acked and dropped. The receipt
     * is marked as not from cloud store whatever the caller passed.
     */
    private BaseMessage buildReceiptMessage(XmlPacket xmlPacket) {
        BaseMessage baseMessage;
        if (xmlPacket == null || TextUtils.isEmpty(xmlPacket.getFromId())) {
            baseMessage = new MessageResult.NeedAckTrue();
        } else {
            String decodeToId = IdCodec.decodeId(xmlPacket.getToId());
            // An empty decoded recipient falls back to the logged-in uid.
            String toId = TextUtils.isEmpty(decodeToId) ? AccountStore.getUid(context) : decodeToId;
            String decodeFromId = IdCodec.decodeId(xmlPacket.getFromId());
            long date = xmlPacket.getDate() == null ? 0L : xmlPacket.getDate();

            ReceiptInfo receipt = xmlPacket.getReceipt();
            if (receipt == null) {
                baseMessage = new MessageResult.NeedAckTrue();
            } else {
                ReceiptMessage receiptMessage = new ReceiptMessage(receipt.getReceiptId(), receipt.getSessionId(), receipt.getReceiptType());
                receiptMessage.setTotal(receipt.getTotal());
                receiptMessage.setSendTotal(receipt.getSendTotal());
                receiptMessage.setReadTotal(receipt.getReadTotal());
                receiptMessage.setReceiptGroupId(receipt.getReceiptGroupId());
                receiptMessage.setEncryptType(xmlPacket.getEncryptType())
                        .setFrom(decodeFromId)
                        .setTo(toId)
                        .setDate(date)
                        .setMessageId(xmlPacket.getMessageId())
                        .setAtList(xmlPacket.getAtList())
                        .setFromCloudStore(false)
                        .setStoreId(xmlPacket.getStoreId())
                        .setHint(xmlPacket.getHint())
                        .setPushSwitch(xmlPacket.getPushSwitch());
                baseMessage = receiptMessage;
            }
        }
        return baseMessage;
    }

    /**
     * One-to-one chat: the sender id and the body are required, and the ids are decoded with
     * IdCodec before use.
     */
    private BaseMessage buildChatMessage(XmlPacket xmlPacket, boolean fromCloudStore) {
        BaseMessage baseMessage;
        if (xmlPacket == null || TextUtils.isEmpty(xmlPacket.getFromId())) {
            baseMessage = new MessageResult.NeedAckTrue();
        } else {
            String body = xmlPacket.getBody();
            if (body == null) {
                baseMessage = new MessageResult.NeedAckTrue();
            } else {
                String decodeToId = IdCodec.decodeId(xmlPacket.getToId());
                String toId = TextUtils.isEmpty(decodeToId) ? AccountStore.getUid(context) : decodeToId;
                String decodeFromId = IdCodec.decodeId(xmlPacket.getFromId());
                long date = xmlPacket.getDate() == null ? 0L : xmlPacket.getDate();
                RequestInfo requestInfo = xmlPacket.getRequestInfo();
                long requestType = requestInfo != null ? requestInfo.getRequestType() : 0L;
                baseMessage = new BaseMessage(body)
                        .setEncryptType(xmlPacket.getEncryptType())
                        .setFrom(decodeFromId)
                        .setTo(toId)
                        .setDate(date)
                        .setMessageId(xmlPacket.getMessageId())
                        .setAtList(xmlPacket.getAtList())
                        .setFromCloudStore(fromCloudStore)
                        .setStoreId(xmlPacket.getStoreId())
                        .setHint(xmlPacket.getHint())
                        .setPushSwitch(xmlPacket.getPushSwitch())
                        .setRequestType(requestType);
            }
        }
        return baseMessage;
    }

    /**
     * Group chat: the packet's from id decodes to the group id, while the actual sender comes from
     * senderId; both must be non-empty or the packet is acked and dropped.
     */
    private BaseMessage buildGroupChatMessage(XmlPacket xmlPacket, boolean fromCloudStore) {
        BaseMessage baseMessage;
        if (xmlPacket == null) {
            baseMessage = new MessageResult.NeedAckTrue();
        } else {
            String senderId = xmlPacket.getSenderId();
            String groupId = IdCodec.decodeId(xmlPacket.getFromId());
            if (TextUtils.isEmpty(senderId) || TextUtils.isEmpty(groupId)) {
                baseMessage = new MessageResult.NeedAckTrue();
            } else {
                String decodeToId = IdCodec.decodeId(xmlPacket.getToId());
                String toId = TextUtils.isEmpty(decodeToId) ? AccountStore.getUid(context) : decodeToId;
                String decodeFromId = IdCodec.decodeId(senderId);
                long date = xmlPacket.getDate() == null ? 0L : xmlPacket.getDate();
                RequestInfo requestInfo = xmlPacket.getRequestInfo();
                long requestType = requestInfo != null ? requestInfo.getRequestType() : 0L;
                baseMessage = new BaseMessage(xmlPacket.getBody())
                        .setEncryptType(xmlPacket.getEncryptType())
                        .setFrom(decodeFromId)
                        .setTo(toId)
                        .setGroupId(groupId)
                        .setDate(date)
                        .setMessageId(xmlPacket.getMessageId())
                        .setAtList(xmlPacket.getAtList())
                        .setFromCloudStore(fromCloudStore)
                        .setStoreId(xmlPacket.getStoreId())
                        .setHint(xmlPacket.getHint())
                        .setPushSwitch(xmlPacket.getPushSwitch())
                        .setRequestType(requestType);
            }
        }
        return baseMessage;
    }

    /**
     * Every error packet yields NeedAckTrue. A 403 error of type NOTINMUC also broadcasts a
     * group-reject event carrying the group id taken from the packet's from id.
     */
    private BaseMessage handleErrorMessage(XmlPacket xmlPacket) {
        BaseMessage baseMessage;
        if (xmlPacket == null) {
            return new MessageResult.NeedAckTrue();
        } else {
            ErrorInfo errorInfo = xmlPacket.getError();
            ErrorType errorType = errorInfo.getErrorType();
            int code = errorInfo.getCode();
            if (code == 403 && ErrorType.NOTINMUC.equals(errorType)) {
                String[] idGroupUser = IdCodec.splitIds(xmlPacket.getFromId()); //idGroupUser[0]是 groupId
                Bundle bundle = new Bundle();
                bundle.putString("groupId", idGroupUser[0]);
                bundle.putString("uid", AccountStore.getUid(context));
                BroadcastUtil.sendBroadcast(context, idGroupUser[0], "com.iqiyi.hotchat.group.reject");
                baseMessage = new MessageResult.NeedAckTrue();
            } else {
                baseMessage = new MessageResult.NeedAckTrue();
            }
            return baseMessage;
        }
    }

    /**
     * Handles a server ack for a message this client sent. Unlike the dispatch methods, it skips
     * the listener when none is set and does not catch listener exceptions.
     */
    private void acknowledge(String messageId) {
        MessageSender.INSTANCE.updateCacheAckId(messageId);
        if (listener != null) {
            listener.onAck(messageId);
        }
    }

    /**
     * 处理 Command.
     */
    private boolean handleCommand(BaseCommand baseCommand) {
        // true means the command was consumed here (UploadCommand triggers QuillHelper.upload,
        // QueryCommand runs its own handling); false tells the caller to pass the command to the
        // listener.
        boolean result = true;
        if (baseCommand instanceof UploadCommand) {
            QuillHelper.upload(context);
        } else if (baseCommand instanceof QueryCommand) {
            ((QueryCommand) baseCommand).mindVision();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Implemented by the SDK user; for onCommand and onMessage the boolean return tells the
     * receiver whether to ack.
     */
    public interface ReceiveListener {
        boolean onCommand(BaseCommand baseCommand);

        boolean onMessage(BaseMessage baseMessage);

        boolean onNotice(BaseNotice baseNotice);

        void onError(BaseError baseError);

        void onAck(String messageId);
    }
}
