/*
 * Converts between the SDK's entities (messages, notices, commands, errors, login data) and the
 * ChatMessages protocol objects, in both directions. The outgoing builders stamp each object with
 * an id from nextId, build addresses from the ImSdk config's service name, and fall back to the
 * config's business when the entity has none. The incoming converters turn protocol integer codes
 * (chatType, level, mode, provider, precision) into entity subclasses and enum values, and these
 * codes mirror the ones the outgoing side writes. Shared state is the id prefix and counter, plus
 * the custom type stored on the CUSTOM enum constant. wrapInEnvelope is the last step, putting any
 * built object into a Packet.
 */
package com.iqiyi.hcim.connector;

import android.text.TextUtils;

import com.iqiyi.hcim.core.im.ImSdk;
import com.iqiyi.hcim.core.im.LoginConfig;
import com.iqiyi.hcim.entity.AuthInfo;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseError;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.BaseNotice;
import com.iqiyi.hcim.entity.ConflictError;
import com.iqiyi.hcim.entity.DeleteCommand;
import com.iqiyi.hcim.entity.KickoffCommand;
import com.iqiyi.hcim.entity.LoginCredential;
import com.iqiyi.hcim.entity.NoGroupError;
import com.iqiyi.hcim.entity.NotInGroupError;
import com.iqiyi.hcim.entity.OfflineNotice;
import com.iqiyi.hcim.entity.OnlineNotice;
import com.iqiyi.hcim.entity.QueryCommand;
import com.iqiyi.hcim.entity.ReceiptMessage;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.entity.SpeakingNotice;
import com.iqiyi.hcim.entity.TypingNotice;
import com.iqiyi.hcim.entity.UploadCommand;
import com.iqiyi.hcim.log.ChatTypeChecker;
import com.iqiyi.hcim.message.ChatMessages;
import com.iqiyi.hcim.message.ChatMessages.Credential;
import com.iqiyi.hcim.message.ChatMessages.Address;
import com.iqiyi.hcim.message.ChatMessages.Chat;
import com.iqiyi.hcim.message.ChatMessages.Device;
import com.iqiyi.hcim.message.ChatMessages.Heartbeat;
import com.iqiyi.hcim.message.ChatMessages.Identity;
import com.iqiyi.hcim.message.ChatMessages.Location2;
import com.iqiyi.hcim.message.ChatMessages.Login;
import com.iqiyi.hcim.message.ChatMessages.Message2;
import com.iqiyi.hcim.message.ChatMessages.Notification;
import com.iqiyi.hcim.message.ChatMessages.Ping;
import com.iqiyi.hcim.message.ChatMessages.Profile2;
import com.iqiyi.hcim.message.ChatMessages.Receipt;
import com.iqiyi.hcim.message.ChatMessages.Registration;
import com.iqiyi.hcim.message.ChatMessages.Setting;
import com.iqiyi.hcim.message.ChatMessages.Statistics;
import com.iqiyi.hcim.message.ChatMessages.Status;
import com.iqiyi.hcim.message.ChatMessages.Subscription;
import com.iqiyi.hcim.message.ChatMessages.Tag;
import com.iqiyi.hcim.message.ChatMessages.Version;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.NumberUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息转换辅助类
 */
class MessageConverter {
    /**
     * Made once when the class loads: five random characters plus "-". The counter restarts at 0
     * on every load, so ids from different loads most likely differ only by this prefix.
     */
    private static String idPrefix = NetworkUtils.randomString(5) + "-";
    /**
     * Shared by every id-producing method and changed only inside synchronized nextId.
     */
    private static long idCounter = 0;

    private static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Synchronized on the class, so concurrent callers never read the same counter value. With
     * prefix "abcde-", successive calls return "abcde-0", "abcde-1", and so on.
     */
    private static synchronized String nextId() {
        String id = idPrefix + Long.toString(idCounter++);
        return id;
    }

    /**
     * Builds a Receipt that carries the given success flag and a fresh id.
     */
    protected static Receipt newQuery(boolean status) {
        Receipt receipt = new Receipt();
        receipt.success = status;
        receipt.receiptId = nextId();
        return receipt;
    }

    /**
     * The user id is always copied into model, even when it is empty. Each of the other six
     * AuthInfo values is copied only when non-empty; otherwise the Device field keeps its default.
     */
    protected static Device toPacketUserInfo(AuthInfo authInfo) {
        Device QDevice = new Device();
        QDevice.model = authInfo.getUserId();
        if (isNotEmpty(authInfo.getAppId())) {
            QDevice.osVersion = authInfo.getAppId();
        }
        if (isNotEmpty(authInfo.getRegion())) {
            QDevice.brand = authInfo.getRegion();
        }
        if (isNotEmpty(authInfo.getAvatarUrl())) {
            QDevice.mac = authInfo.getAvatarUrl();
        }
        if (isNotEmpty(authInfo.getSessionKey())) {
            QDevice.resolution = authInfo.getSessionKey();
        }
        if (isNotEmpty(authInfo.getLocale())) {
            QDevice.appVersion = authInfo.getLocale();
        }
        if (isNotEmpty(authInfo.getNickname())) {
            QDevice.imei = authInfo.getNickname();
        }
        return QDevice;
    }

    /**
     * Fills a Message2 from the credential plus the Device built from authInfo. getSaslType() and
     * getLoginBy() are turned into strings, so both must be non-null. The auth name and extra are
     * copied only when non-empty.
     */
    protected static Message2 toPacketMessage(LoginCredential credential, AuthInfo authInfo) {
        Device QDevice = toPacketUserInfo(authInfo);

        Message2 message = new Message2();
        message.messageId = nextId();
        message.sign = credential.getSession();
        message.fromUser = credential.getSaslType().toString();
        message.toUser = credential.getAccount();
        message.body = credential.getToken();
        message.extra = credential.getLoginBy().toString();
        message.format = credential.getAuthRealm();
        message.device = QDevice;
        if (isNotEmpty(credential.getAuthName())) {
            message.quoteId = credential.getAuthName();
        }
        if (isNotEmpty(credential.getExtra())) {
            message.channel = credential.getExtra();
        }
        return message;
    }

    /**
     * The recipient then always comes from chat.to, because no group relation id is given.
     */
    protected static BaseMessage toBaseMessage(Chat chat) {
        return toBaseMessageWithTo(chat, null);
    }

    /**
     * A Chat that carries statistics becomes a ReceiptMessage. Any other Chat becomes a
     * BaseMessage whose type, group, request type and hint come from the chat. Both paths then
     * share the common fields set below.
     */
    protected static BaseMessage toBaseMessageWithTo(Chat chat, String groupRelationId) {
        BaseMessage message;
        if (chat.statistics == null) {
            message = new BaseMessage(chat.content);
            message.setType(toContentType(chat.location));
            // A positive createTime marks a group message and becomes its group id as a decimal
            // string, e.g. 1024 gives "1024". groupRelationId is applied only in that case and is
            // ignored for one-to-one chats.
            if (chat.createTime > 0) {
                message.setGroupId(String.valueOf(chat.createTime));
                if (groupRelationId != null) {
                    message.setTo(groupRelationId);
                }
            }
            if (chat.version != null) {
                message.setRequestType(chat.version.code);
            }
            if (chat.setting != null) {
                // Whenever a setting is present the push switch becomes "on", whatever the
                // setting's fields hold.
                message.setHint(chat.setting.value);
                message.setPushSwitch("on");
                if (!TextUtils.isEmpty(chat.setting.key)) {
                    // The key is the comma-joined list written by buildHintInfo, so "a,b" becomes
                    // [a, b]. Arrays.asList returns a fixed-size list.
                    message.setAtList(Arrays.asList(chat.setting.key.split(",")));
                }
            }
        } else {
            message = toReceiptMessage(chat.statistics);
        }
        // Keeps a group relation id set above. Otherwise the recipient is chat.to's street, or ""
        // when chat.to is null.
        if (TextUtils.isEmpty(message.getTo())) {
            message.setTo(toAddressString(chat.to));
        }

        message.setMessageId(chat.senderName);
        message.setEncryptType(chat.status);
        message.setFrom(toAddressString(chat.from));
        message.setStoreId(chat.sequence);
        message.setDate(chat.updateTime);
        // chat.location is read here on the receipt path as well as in toContentType, so every
        // Chat passed in needs a non-null location.
        message.setPrivacyType(toPrivacyType(chat.location.precision));
        message.setSessionType(toMessageType(chat.chatType));
        message.setBusiness(chat.extra);

        return message;
    }

    /**
     * Statistics map as failure to total, total to sendTotal and success to readTotal. A positive
     * duration is the receipt's group id, the same positive-means-group convention as createTime.
     */
    private static BaseMessage toReceiptMessage(Statistics stats) {
        ReceiptMessage message = new ReceiptMessage(stats.type, stats.name, stats.count);
        message.setTotal(stats.failure);
        message.setSendTotal(stats.total);
        message.setReadTotal(stats.success);
        if (stats.duration > 0) {
            message.setReceiptGroupId(String.valueOf(stats.duration));
        }
        return message;
    }

    /**
     * 1 maps to groupchat and 2 to sync. Because default sits above case 0 with no break, any
     * other code also maps to chat.
     */
    private static BaseMessage.SessionType toMessageType(int chatType) {
        BaseMessage.SessionType sessionType;
        switch (chatType) {
            default:
            case 0:
                sessionType = BaseMessage.SessionType.chat;
                break;
            case 1:
                sessionType = BaseMessage.SessionType.groupchat;
                break;
            case 2:
                sessionType = BaseMessage.SessionType.sync;
                break;
        }
        return sessionType;
    }

    /**
     * Only precision 1 gives PRIVATE; 0 and every other value give PUBLIC.
     */
    private static BaseMessage.PrivacyType toPrivacyType(int precision) {
        BaseMessage.PrivacyType privacyType;
        switch (precision) {
            default:
            case 0:
                privacyType = BaseMessage.PrivacyType.PUBLIC;
                break;
            case 1:
                privacyType = BaseMessage.PrivacyType.PRIVATE;
                break;
        }
        return privacyType;
    }

    /**
     * Reads the session back from message, where newSessionPacket stores it.
     */
    protected static String toSessionId(Status status) {
        return status.message;
    }

    /**
     * chatType is 1 for group messages and 0 otherwise, so this never writes 2 (sync). toAddress
     * runs before the business fallback, so a missing config fails there with its own message.
     */
    protected static Chat toPacketMessageFromBase(BaseMessage message) {
        final LoginConfig config = ImSdk.INSTANCE.getConfig();

        Chat chat = new Chat();
        chat.chatId = nextId();
        chat.senderName = message.getMessageId();
        chat.createTime = NumberUtil.parseLong(message.getGroupId());
        chat.updateTime = message.getDate();
        chat.sequence = message.getStoreId();
        chat.location = toPacketContentType(message.getType(), message.getPrivacyType());
        chat.from = toAddress(message.getFrom(), false);
        chat.to = toAddress(message.getTo(), message.isFromGroup());
        chat.status = message.getEncryptType();
        chat.chatType = message.isFromGroup() ? 1 : 0;
        chat.setting = buildHintInfo(message.getHint(), message.getPushSwitch(), message.getAtList());
        chat.extra = TextUtils.isEmpty(message.getBusiness()) ? config.getBusiness() : message.getBusiness();

        // A receipt sends its statistics and an empty content, not the message body. Any non-zero
        // request type is written as version code 2, so requestType 7 comes back as 2 through
        // toBaseMessageWithTo.
        if (message instanceof ReceiptMessage) {
            chat.statistics = toPacketReceipt((ReceiptMessage) message);
            chat.content = "";
        } else {
            chat.content = message.getBody();
            if (message.getRequestType() != 0) {
                Version version = new Version();
                version.code = 2;
                chat.version = version;
            }
        }

        return chat;
    }

    /**
     * Typing notices get level 4 and speaking notices level 5. Online and offline notices are
     * rejected. Any other notice gets level 1, with its custom type as title and its body passed
     * through addExtra. These levels are the ones toBaseNotice reads.
     */
    protected static Notification toPacketNotice(BaseNotice notice) {
        final LoginConfig config = ImSdk.INSTANCE.getConfig();

        Notification QNotice = new Notification();
        QNotice.noticeId = nextId();
        QNotice.expireTime = notice.getDate();
        QNotice.body = TextUtils.isEmpty(notice.getBusiness()) ? config.getBusiness() : notice.getBusiness();
        QNotice.timestamp = NumberUtil.parseLong(notice.getGroupId());
        QNotice.sender = toAddress(notice.getFrom(), false);
        QNotice.recipient = toAddress(notice.getTo(), notice.isFromGroup());
        QNotice.content = notice.getBody();
        QNotice.messageId = notice.getMessageId();

        if (notice instanceof TypingNotice) {
            QNotice.level = 4;
        } else if (notice instanceof SpeakingNotice) {
            QNotice.level = 5;
        } else if (notice instanceof OfflineNotice) {
            // Online and offline notices only travel inward; toBaseNotice decodes them from levels
            // 2 and 3.
            throw new IllegalArgumentException("OfflineNotice can not convert to QNotice.");
        } else if (notice instanceof OnlineNotice) {
            throw new IllegalArgumentException("OnlineNotice can not convert to QNotice.");
        } else {
            QNotice.level = 1;
            QNotice.title = notice.getCustomType();
            // Replaces the content set above with the possibly wrapped body.
            QNotice.content = addExtra(notice.getBody());
        }

        return QNotice;
    }

    /**
     * Only RevokeCommand sets a mode (2); other commands leave mode at its default. The message id
     * travels in channel, and topic gets a fresh id.
     */
    protected static Subscription toPacketCommand(BaseCommand command) {
        final LoginConfig config = ImSdk.INSTANCE.getConfig();

        Subscription QSubscription = new Subscription();
        QSubscription.topic = nextId();
        QSubscription.origin = toAddress(command.getFrom(), false);
        QSubscription.target = toAddress(command.getTo(), command.isFromGroup());
        QSubscription.note = command.getBody();
        QSubscription.channel = command.getMessageId();
        QSubscription.source = TextUtils.isEmpty(command.getBusiness()) ? config.getBusiness() : command.getBusiness();

        if (command instanceof RevokeCommand) {
            QSubscription.mode = 2;
        }

        return QSubscription;
    }

    protected static BaseCommand toBaseCommand(Subscription QSub) {
        BaseCommand command = null;
        JSONObject note = null;
        // If the note is not JSON, note stays null, and modes 2, 3 and 5 end in the plain
        // BaseCommand fallback holding the raw note.
        try {
            note = new JSONObject(QSub.note);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (note != null) {
            switch (QSub.mode) {
                case 2:
                    command = RevokeCommand.fill(note);
                    break;
                case 3:
                    command = KickoffCommand.fill(note);
                    break;
                // The missing break has no effect because default only breaks.
                case 5:
                    command = QueryCommand.fill(note);
                default:
                    break;
            }
        }

        // Modes 4 and 6 do not need JSON, so they are built whether or not the note parsed.
        switch (QSub.mode) {
            case 4:
                command = new UploadCommand();
                break;
            case 6:
                command = new DeleteCommand(QSub.note);
                break;
        }

        // Covers any other mode, a JSON mode whose note failed to parse, and a fill result of
        // null. The raw note then becomes the command body.
        if (command == null) {
            command = new BaseCommand(QSub.note);
        }

        command.setBusiness(QSub.source);
        command.setMessageId(QSub.channel);
        command.setDate(QSub.endTime);

        command.setFrom(toAddressString(QSub.origin));
        command.setTo(toAddressString(QSub.target));
        // A positive startTime is the group id, the same convention as createTime in chats.
        if (QSub.startTime > 0) {
            command.setGroupId(String.valueOf(QSub.startTime));
        }

        return command;
    }

    /**
     * Any exception is logged and swallowed. If it happens before the notice is built, the result
     * is null: for example, level 2 with a non-JSON body returns null. If it happens later, the
     * notice is returned only partly filled.
     */
    protected static BaseNotice toBaseNotice(Notification QNotice) {
        String body = QNotice.content;
        BaseNotice notice = null;
        try {
            switch (QNotice.level) {
                case 2:
                    notice = OnlineNotice.fill(new JSONObject(body));
                    break;
                case 3:
                    notice = OfflineNotice.fill(new JSONObject(body));
                    break;
                case 4:
                    notice = new TypingNotice();
                    break;
                case 5:
                    notice = new SpeakingNotice();
                    break;
                default:
                    // Level 1 and any unknown level land here, which undoes the wrapping that
                    // addExtra applies on the way out.
                    notice = new BaseNotice(removeExtra(body));
                    notice.setCustomType(QNotice.title);
                    break;
            }

            notice.setBusiness(QNotice.body);
            notice.setMessageId(QNotice.messageId);
            notice.setDate(QNotice.expireTime);
            notice.setFrom(toAddressString(QNotice.sender));
            notice.setTo(toAddressString(QNotice.recipient));
            if (QNotice.timestamp > 0) {
                notice.setGroupId(String.valueOf(QNotice.timestamp));
            }
        } catch (Exception e) {
            Logger.error("Converter, convert QNotice, error: " + e.getMessage());
        }

        return notice;
    }

    /**
     * Empty or null input gives "". In hot chat mode the body is wrapped, so "hi" becomes
     * {"extra":"hi"}; otherwise it is returned unchanged.
     */
    private static String addExtra(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }

        String result = param;
        JSONObject object = new JSONObject();
        try {
            if (ChatTypeChecker.getInstance().isHotChat()) {
                object.put("extra", param);
                result = object.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A body that is not valid JSON, such as plain text, is kept as it is. A JSON body without
     * "extra" is kept whole.
     */
    private static String removeExtra(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }

        String result = param;
        try {
            JSONObject object = new JSONObject(param);
            if (ChatTypeChecker.getInstance().isHotChat() && object.has("extra")) {
                result = object.optString("extra");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Only name, store id and group id are sent, and type is always 2. The total, send and read
     * counts stay on the ReceiptMessage.
     */
    private static Statistics toPacketReceipt(ReceiptMessage message) {
        Statistics statistics = new Statistics();
        statistics.name = message.getReceiptMessageId();
        statistics.count = message.getReceiptStoreId();
        statistics.type = 2;
        statistics.duration = NumberUtil.parseLong(message.getReceiptGroupId());
        return statistics;
    }

    /**
     * Returns null when text, switch and list are all empty, so the Chat carries no setting and
     * decoding sets no hint. A switch of "on" gives true; any other non-empty value gives false.
     */
    private static Setting buildHintInfo(String text, String pushSwitch, List<String> atList) {
        final boolean listValid = null != atList && !atList.isEmpty();
        if (isNotEmpty(text) || isNotEmpty(pushSwitch) || listValid) {
            Setting hint = new Setting();
            if (isNotEmpty(text)) {
                hint.value = text;
            }
            if (isNotEmpty(pushSwitch)) {
                hint.enabled = "on".equals(pushSwitch);
            }
            if (listValid) {
                // For [a, b] the builder holds ",a,b", and dropping index 0 leaves "a,b".
                // listValid guarantees at least one comma, so deleteCharAt(0) has a character to
                // remove.
                StringBuilder builder = new StringBuilder();
                for (String sid : atList) {
                    builder.append(",").append(sid);
                }
                // 去掉首个逗号
                builder.deleteCharAt(0);
                hint.key = builder.toString();
            }
            return hint;
        }
        return null;
    }

    /**
     * A missing address reads as "" rather than null.
     */
    private static String toAddressString(Address address) {
        if (address == null) {
            return "";
        } else {
            return address.street;
        }
    }

    /**
     * The street is kept as given and the city is the config's service name. Group targets get a
     * "muc." prefix, so service "svc" gives "muc.svc".
     */
    private static Address toAddress(String street, boolean group) {
        LoginConfig config = ImSdk.INSTANCE.getConfig();
        if (config == null) {
            throw new NullPointerException("IM-SDK 未初始化");
        }

        Address addr = new Address();
        addr.street = street;
        addr.city = config.getServiceName();
        if (group) {
            addr.city = "muc." + addr.city;
        }
        return addr;
    }

    /**
     * Codes 1 to 14 map to the types listed; 0 and any unknown code give UNKNOWN.
     */
    protected static BaseMessage.MessageType toContentType(Location2 location) {
        BaseMessage.MessageType type;
        switch (location.provider) {
            default:
            case 0:
                type = BaseMessage.MessageType.UNKNOWN;
                break;
            case 1:
                type = BaseMessage.MessageType.CUSTOM;
                break;
            case 2:
                type = BaseMessage.MessageType.TEXT;
                break;
            case 3:
                type = BaseMessage.MessageType.VIDEO;
                break;
            case 4:
                type = BaseMessage.MessageType.AUDIO;
                break;
            case 5:
                type = BaseMessage.MessageType.IMAGE;
                break;
            case 6:
                type = BaseMessage.MessageType.FILE;
                break;
            case 7:
                type = BaseMessage.MessageType.VCARD;
                break;
            case 8:
                type = BaseMessage.MessageType.MIX;
                break;
            case 9:
                type = BaseMessage.MessageType.WEBCAM;
                break;
            case 10:
                type = BaseMessage.MessageType.GIF;
                break;
            case 11:
                type = BaseMessage.MessageType.RECEIPT;
                break;
            case 12:
                type = BaseMessage.MessageType.ALERT;
                break;
            case 13:
                type = BaseMessage.MessageType.SIGHT;
                break;
            case 14:
                type = BaseMessage.MessageType.REDBAG;
                break;
        }
        // This writes the custom type onto the shared enum constant, so it stays set for later
        // users of the same type. Only CUSTOM takes it; the other constants keep their own names,
        // which the messages sent later with them carry.
        if (type == BaseMessage.MessageType.CUSTOM) {
            type.setCustomType(location.address);
        }
        return type;
    }

    /**
     * A null type gives a null location. The address is the custom type when one is set, otherwise
     * the lower-case name, e.g. TEXT gives "text". Because toContentType stores the custom type on
     * CUSTOM itself, a CUSTOM send reuses the last custom type stored there unless it is replaced.
     * Only PRIVATE gives precision 1.
     */
    protected static Location2 toPacketContentType(BaseMessage.MessageType type, BaseMessage.PrivacyType privacyType) {
        Location2 location = null;
        if (type != null) {
            location = new Location2();
            location.provider = toContentTypeCode(type);
            if (isNotEmpty(type.getCustomType())) {
                location.address = type.getCustomType();
            } else {
                location.address = type.name().toLowerCase();
            }
            if (privacyType == null) {
                location.precision = 0;
            } else {
                switch (privacyType) {
                    case PUBLIC:
                    default:
                        location.precision = 0;
                        break;
                    case PRIVATE:
                        location.precision = 1;
                        break;
                }
            }
        }
        return location;
    }

    /**
     * Must stay the inverse of toContentType. Types without a case here, such as UNKNOWN, encode
     * as 0.
     */
    private static int toContentTypeCode(BaseMessage.MessageType type) {
        int code = 0;
        switch (type) {
            case CUSTOM:
                code = 1;
                break;
            case TEXT:
                code = 2;
                break;
            case VIDEO:
                code = 3;
                break;
            case AUDIO:
                code = 4;
                break;
            case IMAGE:
                code = 5;
                break;
            case FILE:
                code = 6;
                break;
            case VCARD:
                code = 7;
                break;
            case MIX:
                code = 8;
                break;
            case WEBCAM:
                code = 9;
                break;
            case GIF:
                code = 10;
                break;
            case RECEIPT:
                code = 11;
                break;
            case ALERT:
                code = 12;
                break;
            case SIGHT:
                code = 13;
                break;
            case REDBAG:
                code = 14;
                break;
        }
        return code;
    }

    /**
     * Modes 2, 3 and 4 parse their specific error from locale. Any other mode gives a generic
     * error whose info is the locale string.
     */
    protected static BaseError toBaseError(Registration QReg) {
        BaseError error;
        switch (QReg.mode) {
            case 2:
                error = NotInGroupError.parse(QReg.locale);
                break;
            case 3:
                error = NoGroupError.parse(QReg.locale);
                break;
            case 4:
                error = ConflictError.parse(QReg.locale);
                break;
            default:
                error = new BaseError().setErrorInfo(QReg.locale);
                break;
        }
        return error;
    }

    /**
     * A ping whose content is a fresh id.
     */
    static Ping newPacket() {
        Ping ping = new Ping();
        ping.content = nextId();
        return ping;
    }

    /**
     * chat gives state 0 and sync gives 2. groupchat, and default, give 1. A null type leaves
     * state at its default.
     */
    static Status newSessionPacket(String session, BaseMessage.SessionType type) {
        Status status = new Status();
        status.code = nextId();
        status.message = session;
        if (type != null) {
            switch (type) {
                case groupchat:
                default:
                    status.state = 1;
                    break;
                case chat:
                    status.state = 0;
                    break;
                case sync:
                    status.state = 2;
                    break;
            }
        }
        return status;
    }

    /**
     * The request name goes in value and a fresh id in key.
     */
    static Tag newRequestPacket(String name) {
        Tag tag = new Tag();
        tag.value = name;
        tag.key = nextId();
        return tag;
    }

    /**
     * The version text is always "0.1". An object of any other type, or null, yields a packet with
     * only that text set.
     */
    static ChatMessages.Packet wrapInEnvelope(Object entity) {
        ChatMessages.Packet packet = new ChatMessages.Packet();
        packet.text = "0.1";

        if (entity instanceof Chat) {
            packet.setChat((Chat) entity);
        } else if (entity instanceof Status) {
            packet.setStatus((Status) entity);
        } else if (entity instanceof Message2) {
            packet.setMessage((Message2) entity);
        } else if (entity instanceof Login) {
            packet.setLogin((Login) entity);
        } else if (entity instanceof Ping) {
            packet.setPing((Ping) entity);
        } else if (entity instanceof Heartbeat) {
            packet.setHeartbeat((Heartbeat) entity);
        } else if (entity instanceof Subscription) {
            packet.setSubscription((Subscription) entity);
        } else if (entity instanceof Profile2) {
            packet.setProfile((Profile2) entity);
        } else if (entity instanceof Registration) {
            packet.setRegistration((Registration) entity);
        } else if (entity instanceof Tag) {
            packet.setTag((Tag) entity);
        } else if (entity instanceof Identity) {
            packet.setIdentity((Identity) entity);
        } else if (entity instanceof Receipt) {
            packet.setReceipt((Receipt) entity);
        } else if (entity instanceof Notification) {
            packet.setNotification((Notification) entity);
        } else if (entity instanceof Credential) {
            packet.setCredential((Credential) entity);
        }

        return packet;
    }
}
