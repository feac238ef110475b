/*
 * Protobuf-nano message classes that encode a chat-style packet and its nested records to and from
 * the protobuf binary wire format. Packet is the outer envelope: an optional text string in field
 * 1 plus at most one nested message in fields 2 through 16, tracked by payloadCase. The other
 * classes are the records it can carry and the sub-records those records embed. Every class
 * follows one pattern: the constructor resets fields to their defaults, writeTo emits only
 * non-default fields in field-number order, computeSerializedSize counts exactly those bytes, and
 * mergeFrom reads tags until the end of input and assigns each known field. Decoding starts at
 * Packet.parseFrom and descends into nested mergeFrom calls through readMessage.
 */
package com.iqiyi.hcim.message;

/**
 * Serves only as a namespace. Classes declared inside an interface are implicitly public and
 * static, so callers create them as ChatMessages.Packet and so on without needing any outer
 * instance.
 */
public interface ChatMessages {

    /**
     * Envelope whose text travels as field 1 and whose single payload is one of fifteen nested
     * message kinds in fields 2 to 16. Setting any payload replaces the previous one, so a Packet
     * never holds two payloads at once, and its encoded form carries at most one payload field.
     */
    final class Packet extends com.google.protobuf.nano.MessageNano {
        // 0 when no payload is set, otherwise the field number of the payload held in "payload"
        private int payloadCase = 0;
        /**
         * Holds the nested message for the current payloadCase, or null when the case is 0. The
         * getters cast it according to payloadCase, so the two fields must change together; every
         * setter, clearPayload and mergeFrom assign both.
         */
        private Object payload;
        /**
         * Returns the field number of the carried payload, 2 to 16, or 0 when there is none;
         * callers switch on it to learn which getter will return a non-null value.
         */
        public int getPayloadCase() { return payloadCase; }
        /**
         * Drops the payload without touching text. Afterwards every getter returns null, and
         * neither writeTo nor computeSerializedSize emits or counts a payload field. Returns this
         * so calls can be chained.
         */
        public Packet clearPayload() {
            payloadCase = 0;
            payload = null;
            return this;
        }

        /**
         * Field 1. The empty string is the default and is never written, so a Packet whose text is
         * "" and one that never had text decode identically. It must stay non-null: writeTo and
         * computeSerializedSize call text.equals and would throw NullPointerException.
         */
        public String text;
        /**
         * Returns the Chat only while payloadCase is 2. Once another setter or a decoded payload
         * of a different kind replaces it, this returns null even though a Chat was set earlier.
         */
        public Chat getChat() { return payloadCase == 2 ? (Chat) payload : null; }
        /**
         * Stores value as the field-2 payload and discards any other payload kind. The null check
         * runs before either field changes, so a rejected call leaves the previous payload and
         * case intact. Example: setChat(c) then setStatus(s) leaves getChat() null and getStatus()
         * returning s.
         */
        public Packet setChat(Chat value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 2;
            payload = value;
            return this;
        }
        /**
         * Field-3 payload; returns null unless the current case is exactly 3.
         */
        public Status getStatus() { return payloadCase == 3 ? (Status) payload : null; }
        /**
         * Same contract as setChat with case 3: a null argument throws before any state changes,
         * and any other payload kind is dropped.
         */
        public Packet setStatus(Status value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 3;
            payload = value;
            return this;
        }
        /**
         * Field-4 payload, typed as Message2; returns null unless payloadCase is 4.
         */
        public Message2 getMessage() { return payloadCase == 4 ? (Message2) payload : null; }
        /**
         * Puts a Message2 in case 4, replacing whatever payload was held; null throws with no
         * state change.
         */
        public Packet setMessage(Message2 value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 4;
            payload = value;
            return this;
        }
        /**
         * Field-5 payload, a Login; null unless payloadCase is 5.
         */
        public Login getLogin() { return payloadCase == 5 ? (Login) payload : null; }
        public Packet setLogin(Login value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 5;
            payload = value;
            return this;
        }
        /**
         * Field-6 payload, a Ping; null unless payloadCase is 6.
         */
        public Ping getPing() { return payloadCase == 6 ? (Ping) payload : null; }
        public Packet setPing(Ping value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 6;
            payload = value;
            return this;
        }
        /**
         * Field-7 payload, a Heartbeat; null unless payloadCase is 7.
         */
        public Heartbeat getHeartbeat() { return payloadCase == 7 ? (Heartbeat) payload : null; }
        public Packet setHeartbeat(Heartbeat value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 7;
            payload = value;
            return this;
        }
        /**
         * Field-8 payload, a Subscription; null unless payloadCase is 8.
         */
        public Subscription getSubscription() { return payloadCase == 8 ? (Subscription) payload : null; }
        public Packet setSubscription(Subscription value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 8;
            payload = value;
            return this;
        }
        /**
         * Field-9 payload, typed as Profile2; null unless payloadCase is 9.
         */
        public Profile2 getProfile() { return payloadCase == 9 ? (Profile2) payload : null; }
        public Packet setProfile(Profile2 value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 9;
            payload = value;
            return this;
        }
        /**
         * Field-10 payload, a Registration; null unless payloadCase is 10.
         */
        public Registration getRegistration() { return payloadCase == 10 ? (Registration) payload : null; }
        public Packet setRegistration(Registration value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 10;
            payload = value;
            return this;
        }
        /**
         * Field-11 payload. Tag here is the nested message class; it has nothing to do with the
         * local variable tag in mergeFrom, which holds a wire tag number.
         */
        public Tag getTag() { return payloadCase == 11 ? (Tag) payload : null; }
        public Packet setTag(Tag value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 11;
            payload = value;
            return this;
        }
        /**
         * Field-12 payload, an Identity; null unless payloadCase is 12.
         */
        public Identity getIdentity() { return payloadCase == 12 ? (Identity) payload : null; }
        public Packet setIdentity(Identity value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 12;
            payload = value;
            return this;
        }
        /**
         * Field-13 payload, a Notification; null unless payloadCase is 13.
         */
        public Notification getNotification() { return payloadCase == 13 ? (Notification) payload : null; }
        public Packet setNotification(Notification value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 13;
            payload = value;
            return this;
        }
        /**
         * Stores a Credential as the field-14 payload, replacing any other kind; mergeFrom reaches
         * the same state when it reads tag 114.
         */
        public Packet setCredential(Credential value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 14;
            payload = value;
            return this;
        }
        /**
         * Stores a Receipt as the field-15 payload, replacing any other kind; mergeFrom reaches
         * the same state when it reads tag 122.
         */
        public Packet setReceipt(Receipt value) {
            if (value == null) { throw new NullPointerException(); }
            payloadCase = 15;
            payload = value;
            return this;
        }
        /**
         * Field-16 payload. In this class a case of 16 comes from mergeFrom reading tag 130, the
         * one payload tag that takes two bytes on the wire.
         */
        public Ack getAck() { return payloadCase == 16 ? (Ack) payload : null; }

        /**
         * Starts from defaults, so text is non-null and payloadCase is 0; a freshly built Packet
         * serializes to zero bytes.
         */
        public Packet() {
            clearAll();
        }
        /**
         * Resets text to "" and drops the payload, then sets cachedSize to -1 so the nano runtime
         * treats its cached size as unknown and recomputes it on the next getSerializedSize call.
         * It plays the part that reset() plays in the other classes.
         */
        public Packet clearAll() {
            text = "";
            clearPayload();
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            // Empty text is the default, so it is left off the wire entirely rather than written
            // as a zero-length string.
            if (!text.equals("")) {
                output.writeString(1, text);
            }
            // Field 2 with wire type 2: tag byte 18, then the Chat's byte length as a varint, then
            // its bytes.
            if (payloadCase == 2) {
                output.writeMessage(2, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 3) {
                output.writeMessage(3, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 4) {
                output.writeMessage(4, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 5) {
                output.writeMessage(5, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 6) {
                output.writeMessage(6, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 7) {
                output.writeMessage(7, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 8) {
                output.writeMessage(8, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 9) {
                output.writeMessage(9, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 10) {
                output.writeMessage(10, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 11) {
                output.writeMessage(11, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 12) {
                output.writeMessage(12, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 13) {
                output.writeMessage(13, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 14) {
                output.writeMessage(14, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 15) {
                output.writeMessage(15, (com.google.protobuf.nano.MessageNano) payload);
            }
            // Field 16's tag is (16 << 3) | 2 = 130, which exceeds 127 and so takes two varint
            // bytes, 0x82 then 0x01.
            if (payloadCase == 16) {
                output.writeMessage(16, (com.google.protobuf.nano.MessageNano) payload);
            }
            // Base-class output follows the declared fields, so text always precedes the payload
            // on the wire.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Starts from the base-class size, then adds each field writeTo would emit under the
            // same guard.
            int size = super.computeSerializedSize();
            if (!text.equals("")) {
                // Example: text "hi" costs 1 tag byte + 1 length byte + 2 UTF-8 bytes = 4 bytes.
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, text);
            }
            if (payloadCase == 2) {
                // computeMessageSize adds the tag, a varint of the nested size, and the nested
                // size itself; a 5-byte Chat costs 1 + 1 + 5 = 7 bytes here.
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(2, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 3) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(3, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 4) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(4, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 5) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(5, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 6) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(6, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 7) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(7, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 8) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(8, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 9) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(9, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 10) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(10, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 11) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(11, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 12) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(12, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 13) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(13, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 14) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(14, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 15) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(15, (com.google.protobuf.nano.MessageNano) payload);
            }
            if (payloadCase == 16) {
                // Field 16 costs one more tag byte than fields 2 to 15: a 5-byte Ack adds 2 + 1 +
                // 5 = 8 bytes.
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(16, (com.google.protobuf.nano.MessageNano) payload);
            }
            return size;
        }

        @Override
        public Packet mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    // readTag yields 0 at the end of the input or of the current length limit,
                    // which ends this message.
                    case 0:
                        return this;
                    // Any unlisted tag, including a known field number arriving with an unexpected
                    // wire type, is skipped by parseUnknownField, and the skipped bytes are not
                    // kept, so re-encoding drops them. It returns false on an end-group tag, which
                    // also stops parsing. Java matches switch cases by value, so this default
                    // placed first does not shadow the cases below.
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1, length-delimited; a later occurrence overwrites an
                    // earlier one.
                    case 10: {
                        text = input.readString();
                        break;
                    }
                    // When the payload is already a Chat, readMessage merges the new bytes into
                    // it; otherwise a fresh Chat replaces whatever kind was there. Example: input
                    // carrying a Chat then a Status ends with case 3; two Chat fields end with one
                    // Chat holding both merged.
                    case 18: {
                        if (payloadCase != 2) {
                            payload = new Chat();
                        }
                        // readMessage reads the length prefix, limits input to that many bytes,
                        // and runs the nested message's mergeFrom inside that limit before
                        // restoring the outer one.
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 2;
                        break;
                    }
                    // Tag 26 is field 3; same merge-or-replace rule as the Chat case, with Status.
                    case 26: {
                        if (payloadCase != 3) {
                            payload = new Status();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 3;
                        break;
                    }
                    // Tag 34 is field 4, decoded into a Message2 under the same merge-or-replace
                    // rule.
                    case 34: {
                        if (payloadCase != 4) {
                            payload = new Message2();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 4;
                        break;
                    }
                    case 42: {
                        if (payloadCase != 5) {
                            payload = new Login();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 5;
                        break;
                    }
                    case 50: {
                        if (payloadCase != 6) {
                            payload = new Ping();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 6;
                        break;
                    }
                    case 58: {
                        if (payloadCase != 7) {
                            payload = new Heartbeat();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 7;
                        break;
                    }
                    case 66: {
                        if (payloadCase != 8) {
                            payload = new Subscription();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 8;
                        break;
                    }
                    case 74: {
                        if (payloadCase != 9) {
                            payload = new Profile2();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 9;
                        break;
                    }
                    // Tag 82 is field 10 (10 << 3 | 2), decoded into a Registration.
                    case 82: {
                        if (payloadCase != 10) {
                            payload = new Registration();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 10;
                        break;
                    }
                    case 90: {
                        if (payloadCase != 11) {
                            payload = new Tag();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 11;
                        break;
                    }
                    case 98: {
                        if (payloadCase != 12) {
                            payload = new Identity();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 12;
                        break;
                    }
                    case 106: {
                        if (payloadCase != 13) {
                            payload = new Notification();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 13;
                        break;
                    }
                    // Tag 114 is field 14, decoded into a Credential; this is one of two ways case
                    // 14 is reached, the other being setCredential.
                    case 114: {
                        if (payloadCase != 14) {
                            payload = new Credential();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 14;
                        break;
                    }
                    case 122: {
                        if (payloadCase != 15) {
                            payload = new Receipt();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 15;
                        break;
                    }
                    // Tag 130 is field 16 with wire type 2; it arrives as two bytes, but readTag
                    // returns it as a single int.
                    case 130: {
                        if (payloadCase != 16) {
                            payload = new Ack();
                        }
                        input.readMessage((com.google.protobuf.nano.MessageNano) payload);
                        payloadCase = 16;
                        break;
                    }
                }
            }
        }

        /**
         * Decodes a whole byte array into a new Packet. MessageNano.mergeFrom throws
         * InvalidProtocolBufferNanoException when the bytes are truncated or malformed; an empty
         * array yields a Packet with text "" and payloadCase 0.
         */
        public static Packet parseFrom(
                byte[] data) throws com.google.protobuf.nano.InvalidProtocolBufferNanoException {
            return com.google.protobuf.nano.MessageNano.mergeFrom(new Packet(), data);
        }
    }

    /**
     * Two string fields, userId as field 1 and token as field 2, each omitted from the wire while
     * empty.
     */
    final class Identity extends com.google.protobuf.nano.MessageNano {
        public String userId;
        public String token;

        public Identity() { reset(); }

        /**
         * Puts both strings back to "" and marks the cached size unknown; the constructor calls
         * it, so neither field is null on a fresh instance.
         */
        public Identity reset() {
            userId = "";
            token = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!userId.equals("")) {
                output.writeString(1, userId);
            }
            if (!token.equals("")) {
                output.writeString(2, token);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!userId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, userId);
            }
            if (!token.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, token);
            }
            return size;
        }

        @Override
        public Identity mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        userId = input.readString();
                        break;
                    }
                    case 18: {
                        token = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Key/value pair of strings in fields 1 and 2, each left off the wire while empty.
     */
    final class Tag extends com.google.protobuf.nano.MessageNano {
        public String key;
        public String value;

        public Tag() { reset(); }

        /**
         * Empties key and value and marks the cached size unknown; called by the constructor.
         */
        public Tag reset() {
            key = "";
            value = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!key.equals("")) {
                output.writeString(1, key);
            }
            if (!value.equals("")) {
                output.writeString(2, value);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!key.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, key);
            }
            if (!value.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, value);
            }
            return size;
        }

        @Override
        public Tag mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        key = input.readString();
                        break;
                    }
                    case 18: {
                        value = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Six fields: two strings, an optional nested Priority, an int mode whose default is 1 rather
     * than 0, and two more strings.
     */
    final class Registration extends com.google.protobuf.nano.MessageNano {
        public String deviceId;
        public String sessionId;
        /**
         * Null means absent. A non-null Priority is written even when it holds only defaults.
         */
        public Priority priority;
        /**
         * Default 1, so only values other than 1 are written. Decoding stores 1 to 5 and ignores
         * anything else.
         */
        public int mode;
        public String region;
        public String locale;

        public Registration() { reset(); }

        /**
         * Restores every field to its default, including mode to 1, and marks the cached size
         * unknown.
         */
        public Registration reset() {
            deviceId = "";
            sessionId = "";
            priority = null;
            mode = 1;
            region = "";
            locale = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!deviceId.equals("")) {
                output.writeString(1, deviceId);
            }
            if (!sessionId.equals("")) {
                output.writeString(2, sessionId);
            }
            // Presence rides on nullness: a Priority at level 1 encodes to zero bytes, yet it is
            // still written as field 3 with length 0, so it decodes back as a non-null Priority.
            if (priority != null) {
                output.writeMessage(3, priority);
            }
            // Comparing against 1 matches the reset default; mode 1 is left off the wire, and a
            // fresh decode gets 1 back from reset.
            if (mode != 1) {
                output.writeInt32(4, mode);
            }
            if (!region.equals("")) {
                output.writeString(5, region);
            }
            if (!locale.equals("")) {
                output.writeString(6, locale);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!deviceId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, deviceId);
            }
            if (!sessionId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, sessionId);
            }
            if (priority != null) {
                // A default Priority still costs 2 bytes here: tag 26 and a zero length.
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(3, priority);
            }
            if (mode != 1) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(4, mode);
            }
            if (!region.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(5, region);
            }
            if (!locale.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(6, locale);
            }
            return size;
        }

        @Override
        public Registration mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        deviceId = input.readString();
                        break;
                    }
                    case 18: {
                        sessionId = input.readString();
                        break;
                    }
                    case 26: {
                        // Creates the Priority lazily on the first tag 26; a second field 3 merges
                        // into the same object.
                        if (priority == null) {
                            priority = new Priority();
                        }
                        input.readMessage(priority);
                        break;
                    }
                    // Tag 32 is field 4 as a varint. Only 1 to 5 are assigned; any other number,
                    // such as 9 or -1, is read and discarded, and mode keeps its earlier value,
                    // which is 1 on a fresh object.
                    case 32: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                mode = tmp;
                                break;
                        }
                        break;
                    }
                    // Tags 42 and 50 are fields 5 and 6, both strings.
                    case 42: {
                        region = input.readString();
                        break;
                    }
                    case 50: {
                        locale = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Pair of strings, username as field 1 and password as field 2, encoded the same way as the
     * Identity fields.
     */
    final class Credential extends com.google.protobuf.nano.MessageNano {
        public String username;
        public String password;

        public Credential() { reset(); }

        /**
         * Empties both strings and marks the cached size unknown.
         */
        public Credential reset() {
            username = "";
            password = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!username.equals("")) {
                output.writeString(1, username);
            }
            if (!password.equals("")) {
                output.writeString(2, password);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!username.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, username);
            }
            if (!password.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, password);
            }
            return size;
        }

        @Override
        public Credential mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        username = input.readString();
                        break;
                    }
                    case 18: {
                        password = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Record of eleven fields: five strings, a nested Priority, sender and recipient Addresses,
     * two unsigned 64-bit times and a level whose default is 1.
     */
    final class Notification extends com.google.protobuf.nano.MessageNano {
        public String messageId;
        public String noticeId;
        public String body;
        public Priority priority;
        public Address sender;
        public Address recipient;
        /**
         * Written with writeUInt64, so the 64 bits are encoded as unsigned; a negative long takes
         * the full ten varint bytes.
         */
        public long timestamp;
        /**
         * Default 1; decoding keeps only 1 to 5.
         */
        public int level;
        public String title;
        public String content;
        public long expireTime;

        public Notification() { reset(); }

        /**
         * Restores strings to "", nested messages to null, both times to 0 and level to 1, then
         * marks the cached size unknown.
         */
        public Notification reset() {
            messageId = "";
            noticeId = "";
            body = "";
            priority = null;
            sender = null;
            recipient = null;
            timestamp = 0L;
            level = 1;
            title = "";
            content = "";
            expireTime = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!messageId.equals("")) {
                output.writeString(1, messageId);
            }
            if (!noticeId.equals("")) {
                output.writeString(2, noticeId);
            }
            if (!body.equals("")) {
                output.writeString(3, body);
            }
            if (priority != null) {
                output.writeMessage(4, priority);
            }
            // sender and recipient share the Address type but are distinct fields 5 and 6, each
            // written only when non-null.
            if (sender != null) {
                output.writeMessage(5, sender);
            }
            if (recipient != null) {
                output.writeMessage(6, recipient);
            }
            if (timestamp != 0L) {
                output.writeUInt64(7, timestamp);
            }
            if (level != 1) {
                output.writeInt32(8, level);
            }
            if (!title.equals("")) {
                output.writeString(9, title);
            }
            if (!content.equals("")) {
                output.writeString(10, content);
            }
            if (expireTime != 0L) {
                output.writeUInt64(11, expireTime);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!messageId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, messageId);
            }
            if (!noticeId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, noticeId);
            }
            if (!body.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, body);
            }
            if (priority != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(4, priority);
            }
            if (sender != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(5, sender);
            }
            if (recipient != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(6, recipient);
            }
            if (timestamp != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt64Size(7, timestamp);
            }
            if (level != 1) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(8, level);
            }
            if (!title.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(9, title);
            }
            if (!content.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(10, content);
            }
            if (expireTime != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt64Size(11, expireTime);
            }
            return size;
        }

        @Override
        public Notification mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        messageId = input.readString();
                        break;
                    }
                    case 18: {
                        noticeId = input.readString();
                        break;
                    }
                    case 26: {
                        body = input.readString();
                        break;
                    }
                    case 34: {
                        if (priority == null) {
                            priority = new Priority();
                        }
                        input.readMessage(priority);
                        break;
                    }
                    // Tag 42 is field 5 and fills sender, creating it on first use so repeated
                    // occurrences merge into one Address.
                    case 42: {
                        if (sender == null) {
                            sender = new Address();
                        }
                        input.readMessage(sender);
                        break;
                    }
                    case 50: {
                        if (recipient == null) {
                            recipient = new Address();
                        }
                        input.readMessage(recipient);
                        break;
                    }
                    // Tag 56 is field 7 as a varint; readUInt64 returns the raw 64 bits, so values
                    // above Long.MAX_VALUE come back negative.
                    case 56: {
                        timestamp = input.readUInt64();
                        break;
                    }
                    // Tag 64 is field 8. A level outside 1 to 5 is dropped, leaving level as it
                    // was.
                    case 64: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                level = tmp;
                                break;
                        }
                        break;
                    }
                    case 74: {
                        title = input.readString();
                        break;
                    }
                    case 82: {
                        content = input.readString();
                        break;
                    }
                    // Tag 88 is field 11 as a varint, read as unsigned 64-bit like field 7.
                    case 88: {
                        expireTime = input.readUInt64();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Four profile strings in fields 1 to 4, each omitted while empty; the fields are independent,
     * so any subset can be present.
     */
    final class Profile2 extends com.google.protobuf.nano.MessageNano {
        public String nickname;
        public String avatar;
        public String signature;
        public String city;

        public Profile2() { reset(); }

        /**
         * Empties all four strings and marks the cached size unknown.
         */
        public Profile2 reset() {
            nickname = "";
            avatar = "";
            signature = "";
            city = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!nickname.equals("")) {
                output.writeString(1, nickname);
            }
            if (!avatar.equals("")) {
                output.writeString(2, avatar);
            }
            if (!signature.equals("")) {
                output.writeString(3, signature);
            }
            if (!city.equals("")) {
                output.writeString(4, city);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!nickname.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, nickname);
            }
            if (!avatar.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, avatar);
            }
            if (!signature.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, signature);
            }
            if (!city.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(4, city);
            }
            return size;
        }

        @Override
        public Profile2 mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        nickname = input.readString();
                        break;
                    }
                    case 18: {
                        avatar = input.readString();
                        break;
                    }
                    case 26: {
                        signature = input.readString();
                        break;
                    }
                    case 34: {
                        city = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Same field layout as Notification (five strings, a Priority, two Addresses, two unsigned
     * 64-bit times and an int with default 1), but its field 8 accepts 1 to 6 on decode.
     */
    final class Subscription extends com.google.protobuf.nano.MessageNano {
        public String topic;
        public String channel;
        public String source;
        public Priority priority;
        public Address origin;
        public Address target;
        public long startTime;
        /**
         * Default 1 and left off the wire while 1; decoding assigns 1 to 6 only.
         */
        public int mode;
        public String label;
        public String note;
        public long endTime;

        public Subscription() { reset(); }

        /**
         * Restores every field to its default, mode to 1, and marks the cached size unknown.
         */
        public Subscription reset() {
            topic = "";
            channel = "";
            source = "";
            priority = null;
            origin = null;
            target = null;
            startTime = 0L;
            mode = 1;
            label = "";
            note = "";
            endTime = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!topic.equals("")) {
                output.writeString(1, topic);
            }
            if (!channel.equals("")) {
                output.writeString(2, channel);
            }
            if (!source.equals("")) {
                output.writeString(3, source);
            }
            if (priority != null) {
                output.writeMessage(4, priority);
            }
            // origin and target are separate Address fields 5 and 6, written only when non-null.
            if (origin != null) {
                output.writeMessage(5, origin);
            }
            if (target != null) {
                output.writeMessage(6, target);
            }
            if (startTime != 0L) {
                output.writeUInt64(7, startTime);
            }
            if (mode != 1) {
                output.writeInt32(8, mode);
            }
            if (!label.equals("")) {
                output.writeString(9, label);
            }
            if (!note.equals("")) {
                output.writeString(10, note);
            }
            if (endTime != 0L) {
                output.writeUInt64(11, endTime);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!topic.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, topic);
            }
            if (!channel.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, channel);
            }
            if (!source.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, source);
            }
            if (priority != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(4, priority);
            }
            if (origin != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(5, origin);
            }
            if (target != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(6, target);
            }
            if (startTime != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt64Size(7, startTime);
            }
            if (mode != 1) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(8, mode);
            }
            if (!label.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(9, label);
            }
            if (!note.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(10, note);
            }
            if (endTime != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt64Size(11, endTime);
            }
            return size;
        }

        @Override
        public Subscription mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        topic = input.readString();
                        break;
                    }
                    case 18: {
                        channel = input.readString();
                        break;
                    }
                    case 26: {
                        source = input.readString();
                        break;
                    }
                    case 34: {
                        if (priority == null) {
                            priority = new Priority();
                        }
                        input.readMessage(priority);
                        break;
                    }
                    case 42: {
                        // Tag 42 is field 5; origin is created lazily and merged into on repeats.
                        if (origin == null) {
                            origin = new Address();
                        }
                        input.readMessage(origin);
                        break;
                    }
                    case 50: {
                        if (target == null) {
                            target = new Address();
                        }
                        input.readMessage(target);
                        break;
                    }
                    case 56: {
                        startTime = input.readUInt64();
                        break;
                    }
                    // Tag 64 is field 8. Values 1 to 6 are kept; 7 or 0 is discarded and mode
                    // stays as before. The accepted range is one wider than Notification.level's.
                    case 64: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                mode = tmp;
                                break;
                        }
                        break;
                    }
                    case 74: {
                        label = input.readString();
                        break;
                    }
                    case 82: {
                        note = input.readString();
                        break;
                    }
                    // Tag 88 is field 11, read as unsigned 64-bit.
                    case 88: {
                        endTime = input.readUInt64();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Single-field message holding level, default 1.
     */
    final class Priority extends com.google.protobuf.nano.MessageNano {
        public int level;

        public Priority() { reset(); }

        /**
         * Sets level back to 1 and marks the cached size unknown.
         */
        public Priority reset() {
            level = 1;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (level != 1) {
                output.writeInt32(1, level);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (level != 1) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(1, level);
            }
            return size;
        }

        @Override
        public Priority mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is field 1 as a varint. Only 1 and 2 are accepted; a 3 is read and
                    // dropped, so level keeps its prior value.
                    case 8: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 1:
                            case 2:
                                level = tmp;
                                break;
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * One string field, data, as field 1. An empty Heartbeat encodes to zero bytes, and as a
     * Packet payload it still appears as field 7 with length 0, so the receiver sees payloadCase
     * 7.
     */
    final class Heartbeat extends com.google.protobuf.nano.MessageNano {
        public String data;

        public Heartbeat() { reset(); }

        /**
         * Empties data and marks the cached size unknown.
         */
        public Heartbeat reset() {
            data = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!data.equals("")) {
                output.writeString(1, data);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!data.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, data);
            }
            return size;
        }

        @Override
        public Heartbeat mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        data = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * One string, content, in field 1; same shape as Heartbeat, and told apart inside a Packet
     * only by field number 6 versus 7.
     */
    final class Ping extends com.google.protobuf.nano.MessageNano {
        public String content;

        public Ping() { reset(); }

        /**
         * Empties content and marks the cached size unknown.
         */
        public Ping reset() {
            content = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!content.equals("")) {
                output.writeString(1, content);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!content.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, content);
            }
            return size;
        }

        @Override
        public Ping mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        content = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Seven fields: five strings, a signed 64-bit loginTime and a final string, each omitted at
     * its default of "" or 0.
     */
    final class Login extends com.google.protobuf.nano.MessageNano {
        public String appId;
        public String deviceId;
        public String imei;
        public String version;
        public String platform;
        /**
         * Encoded with writeInt64, a plain varint without zigzag, so a negative value takes ten
         * bytes.
         */
        public long loginTime;
        public String ticket;

        public Login() { reset(); }

        /**
         * Empties the strings, zeroes loginTime and marks the cached size unknown.
         */
        public Login reset() {
            appId = "";
            deviceId = "";
            imei = "";
            version = "";
            platform = "";
            loginTime = 0L;
            ticket = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!appId.equals("")) {
                output.writeString(1, appId);
            }
            if (!deviceId.equals("")) {
                output.writeString(2, deviceId);
            }
            if (!imei.equals("")) {
                output.writeString(3, imei);
            }
            if (!version.equals("")) {
                output.writeString(4, version);
            }
            if (!platform.equals("")) {
                output.writeString(5, platform);
            }
            if (loginTime != 0L) {
                output.writeInt64(6, loginTime);
            }
            if (!ticket.equals("")) {
                output.writeString(7, ticket);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!appId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, appId);
            }
            if (!deviceId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, deviceId);
            }
            if (!imei.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, imei);
            }
            if (!version.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(4, version);
            }
            if (!platform.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(5, platform);
            }
            if (loginTime != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(6, loginTime);
            }
            if (!ticket.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(7, ticket);
            }
            return size;
        }

        @Override
        public Login mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        appId = input.readString();
                        break;
                    }
                    case 18: {
                        deviceId = input.readString();
                        break;
                    }
                    case 26: {
                        imei = input.readString();
                        break;
                    }
                    case 34: {
                        version = input.readString();
                        break;
                    }
                    case 42: {
                        platform = input.readString();
                        break;
                    }
                    // Tag 48 is field 6 as a varint, read back as signed 64-bit.
                    case 48: {
                        loginTime = input.readInt64();
                        break;
                    }
                    // Tag 58 is field 7, length-delimited.
                    case 58: {
                        ticket = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Record of eleven fields: nine strings plus a nested Device in field 5 and a nested Timestamp
     * in field 11.
     */
    final class Message2 extends com.google.protobuf.nano.MessageNano {
        public String messageId;
        public String fromUser;
        public String toUser;
        public String body;
        /**
         * Null means absent; when set it is written even if all its strings are empty.
         */
        public Device device;
        public String extra;
        public String quoteId;
        public String format;
        public String channel;
        public String sign;
        /**
         * The nested Timestamp message, not a number; null means absent.
         */
        public Timestamp timestamp;

        public Message2() { reset(); }

        /**
         * Empties the strings, nulls both nested messages and marks the cached size unknown.
         */
        public Message2 reset() {
            messageId = "";
            fromUser = "";
            toUser = "";
            body = "";
            device = null;
            extra = "";
            quoteId = "";
            format = "";
            channel = "";
            sign = "";
            timestamp = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!messageId.equals("")) {
                output.writeString(1, messageId);
            }
            if (!fromUser.equals("")) {
                output.writeString(2, fromUser);
            }
            if (!toUser.equals("")) {
                output.writeString(3, toUser);
            }
            if (!body.equals("")) {
                output.writeString(4, body);
            }
            if (device != null) {
                output.writeMessage(5, device);
            }
            if (!extra.equals("")) {
                output.writeString(6, extra);
            }
            if (!quoteId.equals("")) {
                output.writeString(7, quoteId);
            }
            if (!format.equals("")) {
                output.writeString(8, format);
            }
            if (!channel.equals("")) {
                output.writeString(9, channel);
            }
            if (!sign.equals("")) {
                output.writeString(10, sign);
            }
            if (timestamp != null) {
                output.writeMessage(11, timestamp);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!messageId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, messageId);
            }
            if (!fromUser.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, fromUser);
            }
            if (!toUser.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, toUser);
            }
            if (!body.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(4, body);
            }
            if (device != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(5, device);
            }
            if (!extra.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(6, extra);
            }
            if (!quoteId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(7, quoteId);
            }
            if (!format.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(8, format);
            }
            if (!channel.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(9, channel);
            }
            if (!sign.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(10, sign);
            }
            if (timestamp != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(11, timestamp);
            }
            return size;
        }

        @Override
        public Message2 mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        messageId = input.readString();
                        break;
                    }
                    case 18: {
                        fromUser = input.readString();
                        break;
                    }
                    case 26: {
                        toUser = input.readString();
                        break;
                    }
                    case 34: {
                        body = input.readString();
                        break;
                    }
                    // Tag 42 is field 5; Device is created on first occurrence, and later
                    // occurrences merge into it field by field.
                    case 42: {
                        if (device == null) {
                            device = new Device();
                        }
                        input.readMessage(device);
                        break;
                    }
                    case 50: {
                        extra = input.readString();
                        break;
                    }
                    case 58: {
                        quoteId = input.readString();
                        break;
                    }
                    case 66: {
                        format = input.readString();
                        break;
                    }
                    case 74: {
                        channel = input.readString();
                        break;
                    }
                    case 82: {
                        sign = input.readString();
                        break;
                    }
                    // Tag 90 is field 11, decoded into the nested Timestamp.
                    case 90: {
                        if (timestamp == null) {
                            timestamp = new Timestamp();
                        }
                        input.readMessage(timestamp);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Source string plus seconds and nanos as signed 64-bit integers, in fields 1 to 3.
     */
    final class Timestamp extends com.google.protobuf.nano.MessageNano {
        public String source;
        public long seconds;
        /**
         * Stored as long; any 64-bit value is written and read as is.
         */
        public long nanos;

        public Timestamp() { reset(); }

        /**
         * Empties source, zeroes both counters and marks the cached size unknown.
         */
        public Timestamp reset() {
            source = "";
            seconds = 0L;
            nanos = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!source.equals("")) {
                output.writeString(1, source);
            }
            if (seconds != 0L) {
                output.writeInt64(2, seconds);
            }
            if (nanos != 0L) {
                output.writeInt64(3, nanos);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!source.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, source);
            }
            if (seconds != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(2, seconds);
            }
            if (nanos != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt64Size(3, nanos);
            }
            return size;
        }

        @Override
        public Timestamp mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        source = input.readString();
                        break;
                    }
                    // Tags 16 and 24 are fields 2 and 3 as varints, read as signed 64-bit.
                    case 16: {
                        seconds = input.readInt64();
                        break;
                    }
                    case 24: {
                        nanos = input.readInt64();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Seven strings in fields 1 to 7 describing a device, each omitted while empty.
     */
    final class Device extends com.google.protobuf.nano.MessageNano {
        public String model;
        public String osVersion;
        public String brand;
        public String imei;
        public String mac;
        public String resolution;
        public String appVersion;

        public Device() { reset(); }

        /**
         * Empties all seven strings and marks the cached size unknown.
         */
        public Device reset() {
            model = "";
            osVersion = "";
            brand = "";
            imei = "";
            mac = "";
            resolution = "";
            appVersion = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!model.equals("")) {
                output.writeString(1, model);
            }
            if (!osVersion.equals("")) {
                output.writeString(2, osVersion);
            }
            if (!brand.equals("")) {
                output.writeString(3, brand);
            }
            if (!imei.equals("")) {
                output.writeString(4, imei);
            }
            if (!mac.equals("")) {
                output.writeString(5, mac);
            }
            if (!resolution.equals("")) {
                output.writeString(6, resolution);
            }
            if (!appVersion.equals("")) {
                output.writeString(7, appVersion);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!model.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, model);
            }
            if (!osVersion.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, osVersion);
            }
            if (!brand.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, brand);
            }
            if (!imei.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(4, imei);
            }
            if (!mac.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(5, mac);
            }
            if (!resolution.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(6, resolution);
            }
            if (!appVersion.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(7, appVersion);
            }
            return size;
        }

        @Override
        public Device mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        model = input.readString();
                        break;
                    }
                    case 18: {
                        osVersion = input.readString();
                        break;
                    }
                    case 26: {
                        brand = input.readString();
                        break;
                    }
                    case 34: {
                        imei = input.readString();
                        break;
                    }
                    case 42: {
                        mac = input.readString();
                        break;
                    }
                    case 50: {
                        resolution = input.readString();
                        break;
                    }
                    case 58: {
                        appVersion = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Two strings and an int state with default 0, in fields 1 to 3.
     */
    final class Status extends com.google.protobuf.nano.MessageNano {
        public String code;
        public String message;
        /**
         * Decoding keeps only 0 to 3; writing sends any non-zero value.
         */
        public int state;

        public Status() { reset(); }

        /**
         * Empties both strings, sets state to 0 and marks the cached size unknown.
         */
        public Status reset() {
            code = "";
            message = "";
            state = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!code.equals("")) {
                output.writeString(1, code);
            }
            if (!message.equals("")) {
                output.writeString(2, message);
            }
            if (state != 0) {
                output.writeInt32(3, state);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!code.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, code);
            }
            if (!message.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, message);
            }
            if (state != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(3, state);
            }
            return size;
        }

        @Override
        public Status mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        code = input.readString();
                        break;
                    }
                    case 18: {
                        message = input.readString();
                        break;
                    }
                    // Tag 24 is field 3 as a varint; values outside 0 to 3 are discarded and state
                    // keeps its prior value. This class's writeTo never sends 0, but another
                    // encoder may, and it is accepted.
                    case 24: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                state = tmp;
                                break;
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Record of fifteen fields mixing strings, two range-checked ints, unsigned 64-bit times and
     * sequence, and six optional nested messages: Location2, two Addresses, Setting, Statistics
     * and Version.
     */
    final class Chat extends com.google.protobuf.nano.MessageNano {
        public String chatId;
        public String senderName;
        public Location2 location;
        /**
         * Decoding accepts 0 to 3.
         */
        public int chatType;
        public Address from;
        public Address to;
        public long createTime;
        public long updateTime;
        public Setting setting;
        /**
         * Unsigned 64-bit on the wire, like the two times.
         */
        public long sequence;
        public String content;
        public String extra;
        /**
         * Decoding accepts 0 to 4.
         */
        public int status;
        public Statistics statistics;
        public Version version;

        public Chat() { reset(); }

        /**
         * Empties the strings, zeroes the numbers, nulls all six nested messages and marks the
         * cached size unknown.
         */
        public Chat reset() {
            chatId = "";
            senderName = "";
            location = null;
            chatType = 0;
            from = null;
            to = null;
            createTime = 0L;
            updateTime = 0L;
            setting = null;
            sequence = 0L;
            content = "";
            extra = "";
            status = 0;
            statistics = null;
            version = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!chatId.equals("")) {
                output.writeString(1, chatId);
            }
            if (!senderName.equals("")) {
                output.writeString(2, senderName);
            }
            if (location != null) {
                output.writeMessage(3, location);
            }
            if (chatType != 0) {
                output.writeInt32(4, chatType);
            }
            if (from != null) {
                output.writeMessage(5, from);
            }
            if (to != null) {
                output.writeMessage(6, to);
            }
            if (createTime != 0L) {
                output.writeUInt64(7, createTime);
            }
            if (updateTime != 0L) {
                output.writeUInt64(8, updateTime);
            }
            // A Setting whose enabled is false still has content, but a default Setting is written
            // as field 9 with length 0, so it keeps its presence.
            if (setting != null) {
                output.writeMessage(9, setting);
            }
            if (sequence != 0L) {
                output.writeUInt64(10, sequence);
            }
            if (!content.equals("")) {
                output.writeString(11, content);
            }
            if (!extra.equals("")) {
                output.writeString(12, extra);
            }
            if (status != 0) {
                output.writeInt32(13, status);
            }
            if (statistics != null) {
                output.writeMessage(14, statistics);
            }
            if (version != null) {
                output.writeMessage(15, version);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!chatId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, chatId);
            }
            if (!senderName.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, senderName);
            }
            if (location != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(3, location);
            }
            if (chatType != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(4, chatType);
            }
            if (from != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(5, from);
            }
            if (to != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(6, to);
            }
            if (createTime != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt64Size(7, createTime);
            }
            if (updateTime != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt64Size(8, updateTime);
            }
            if (setting != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(9, setting);
            }
            if (sequence != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt64Size(10, sequence);
            }
            if (!content.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(11, content);
            }
            if (!extra.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(12, extra);
            }
            if (status != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(13, status);
            }
            if (statistics != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(14, statistics);
            }
            if (version != null) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeMessageSize(15, version);
            }
            return size;
        }

        @Override
        public Chat mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        chatId = input.readString();
                        break;
                    }
                    case 18: {
                        senderName = input.readString();
                        break;
                    }
                    // Tag 26 is field 3; Location2 is created lazily and merged into on repeats.
                    case 26: {
                        if (location == null) {
                            location = new Location2();
                        }
                        input.readMessage(location);
                        break;
                    }
                    // Tag 32 is field 4 as a varint; only 0 to 3 are stored.
                    case 32: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                chatType = tmp;
                                break;
                        }
                        break;
                    }
                    case 42: {
                        if (from == null) {
                            from = new Address();
                        }
                        input.readMessage(from);
                        break;
                    }
                    case 50: {
                        if (to == null) {
                            to = new Address();
                        }
                        input.readMessage(to);
                        break;
                    }
                    case 56: {
                        createTime = input.readUInt64();
                        break;
                    }
                    case 64: {
                        updateTime = input.readUInt64();
                        break;
                    }
                    // Tag 74 is field 9, decoded into Setting.
                    case 74: {
                        if (setting == null) {
                            setting = new Setting();
                        }
                        input.readMessage(setting);
                        break;
                    }
                    // Tag 80 is field 10 as a varint.
                    case 80: {
                        sequence = input.readUInt64();
                        break;
                    }
                    case 90: {
                        content = input.readString();
                        break;
                    }
                    case 98: {
                        extra = input.readString();
                        break;
                    }
                    // Tag 104 is field 13 as a varint; 0 to 4 are stored, so a 5 leaves status
                    // unchanged.
                    case 104: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                status = tmp;
                                break;
                        }
                        break;
                    }
                    case 114: {
                        if (statistics == null) {
                            statistics = new Statistics();
                        }
                        input.readMessage(statistics);
                        break;
                    }
                    // Tag 122 is field 15; this is the Version message, not a scalar.
                    case 122: {
                        if (version == null) {
                            version = new Version();
                        }
                        input.readMessage(version);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Provider int, address string and precision int in fields 1 to 3; both ints default to 0 and
     * are range-checked on decode.
     */
    final class Location2 extends com.google.protobuf.nano.MessageNano {
        /**
         * Decoding accepts 0 to 14.
         */
        public int provider;
        public String address;
        /**
         * Decoding accepts only 0 or 1.
         */
        public int precision;

        public Location2() { reset(); }

        /**
         * Zeroes both ints, empties address and marks the cached size unknown.
         */
        public Location2 reset() {
            provider = 0;
            address = "";
            precision = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (provider != 0) {
                output.writeInt32(1, provider);
            }
            if (!address.equals("")) {
                output.writeString(2, address);
            }
            if (precision != 0) {
                output.writeInt32(3, precision);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (provider != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(1, provider);
            }
            if (!address.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, address);
            }
            if (precision != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(3, precision);
            }
            return size;
        }

        @Override
        public Location2 mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is field 1 as a varint; a value outside 0 to 14 is read and dropped.
                    case 8: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                provider = tmp;
                                break;
                        }
                        break;
                    }
                    case 18: {
                        address = input.readString();
                        break;
                    }
                    // Tag 24 is field 3; only 0 and 1 are stored.
                    case 24: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 0:
                            case 1:
                                precision = tmp;
                                break;
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Single int32 code in field 1, default 0; any value read is stored, with no range check.
     */
    final class Version extends com.google.protobuf.nano.MessageNano {
        public int code;

        public Version() { reset(); }

        /**
         * Sets code to 0 and marks the cached size unknown.
         */
        public Version reset() {
            code = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (code != 0) {
                output.writeInt32(1, code);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (code != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(1, code);
            }
            return size;
        }

        @Override
        public Version mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 8 is field 1 as a varint, stored as read.
                    case 8: {
                        code = input.readInt32();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Seven fields: a name string, unsigned 64-bit count and duration, type restricted to 0 to 2
     * on decode, and total, success and failure as plain int32.
     */
    final class Statistics extends com.google.protobuf.nano.MessageNano {
        public String name;
        public long count;
        public int type;
        public int total;
        public int success;
        public int failure;
        public long duration;

        public Statistics() { reset(); }

        /**
         * Empties name, zeroes every number and marks the cached size unknown.
         */
        public Statistics reset() {
            name = "";
            count = 0L;
            type = 0;
            total = 0;
            success = 0;
            failure = 0;
            duration = 0L;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!name.equals("")) {
                output.writeString(1, name);
            }
            if (count != 0L) {
                output.writeUInt64(2, count);
            }
            if (type != 0) {
                output.writeInt32(3, type);
            }
            if (total != 0) {
                output.writeInt32(4, total);
            }
            if (success != 0) {
                output.writeInt32(5, success);
            }
            if (failure != 0) {
                output.writeInt32(6, failure);
            }
            if (duration != 0L) {
                output.writeUInt64(7, duration);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!name.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, name);
            }
            if (count != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt64Size(2, count);
            }
            if (type != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(3, type);
            }
            if (total != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(4, total);
            }
            if (success != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(5, success);
            }
            if (failure != 0) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeInt32Size(6, failure);
            }
            if (duration != 0L) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeUInt64Size(7, duration);
            }
            return size;
        }

        @Override
        public Statistics mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        name = input.readString();
                        break;
                    }
                    // Tag 16 is field 2, read as unsigned 64-bit.
                    case 16: {
                        count = input.readUInt64();
                        break;
                    }
                    // Tag 24 is field 3; only 0 to 2 are stored, and any other value leaves type
                    // unchanged.
                    case 24: {
                        int tmp = input.readInt32();
                        switch (tmp) {
                            case 0:
                            case 1:
                            case 2:
                                type = tmp;
                                break;
                        }
                        break;
                    }
                    // Tags 32, 40 and 48 are fields 4 to 6, stored without a range check.
                    case 32: {
                        total = input.readInt32();
                        break;
                    }
                    case 40: {
                        success = input.readInt32();
                        break;
                    }
                    case 48: {
                        failure = input.readInt32();
                        break;
                    }
                    // Tag 56 is field 7, read as unsigned 64-bit.
                    case 56: {
                        duration = input.readUInt64();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Key and value strings plus a boolean enabled whose default is true.
     */
    final class Setting extends com.google.protobuf.nano.MessageNano {
        public String key;
        public String value;
        /**
         * Default true, so field 3 appears on the wire only when it is false; absence decodes as
         * true.
         */
        public boolean enabled;

        public Setting() { reset(); }

        /**
         * Empties both strings, sets enabled back to true and marks the cached size unknown.
         */
        public Setting reset() {
            key = "";
            value = "";
            enabled = true;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!key.equals("")) {
                output.writeString(1, key);
            }
            if (!value.equals("")) {
                output.writeString(2, value);
            }
            // Inverted guard: writes only when enabled is false, as tag 24 followed by the byte 0.
            if (!enabled) {
                output.writeBool(3, enabled);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!key.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, key);
            }
            if (!value.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, value);
            }
            if (!enabled) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBoolSize(3, enabled);
            }
            return size;
        }

        @Override
        public Setting mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        key = input.readString();
                        break;
                    }
                    case 18: {
                        value = input.readString();
                        break;
                    }
                    // Tag 24 is field 3; readBool stores whatever arrives, so an explicit true
                    // from another encoder is also accepted.
                    case 24: {
                        enabled = input.readBool();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Three strings in fields 1 to 3; the type of sender, recipient, origin, target, from and to
     * in the other records.
     */
    final class Address extends com.google.protobuf.nano.MessageNano {
        public String street;
        public String city;
        public String zipCode;

        public Address() { reset(); }

        /**
         * Empties all three strings and marks the cached size unknown.
         */
        public Address reset() {
            street = "";
            city = "";
            zipCode = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!street.equals("")) {
                output.writeString(1, street);
            }
            if (!city.equals("")) {
                output.writeString(2, city);
            }
            if (!zipCode.equals("")) {
                output.writeString(3, zipCode);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!street.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, street);
            }
            if (!city.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(2, city);
            }
            if (!zipCode.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(3, zipCode);
            }
            return size;
        }

        @Override
        public Address mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        street = input.readString();
                        break;
                    }
                    case 18: {
                        city = input.readString();
                        break;
                    }
                    case 26: {
                        zipCode = input.readString();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Message id plus a boolean received, default false, in fields 1 and 2.
     */
    final class Ack extends com.google.protobuf.nano.MessageNano {
        public String messageId;
        public boolean received;

        public Ack() { reset(); }

        /**
         * Empties messageId, sets received to false and marks the cached size unknown.
         */
        public Ack reset() {
            messageId = "";
            received = false;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!messageId.equals("")) {
                output.writeString(1, messageId);
            }
            if (received) {
                output.writeBool(2, received);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!messageId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, messageId);
            }
            if (received) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBoolSize(2, received);
            }
            return size;
        }

        @Override
        public Ack mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        messageId = input.readString();
                        break;
                    }
                    // Tag 16 is field 2 as a varint bool; readBool treats any non-zero varint as
                    // true.
                    case 16: {
                        received = input.readBool();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Receipt id plus a boolean success, default false; encoded like Ack, but carried as Packet
     * field 15 rather than 16.
     */
    final class Receipt extends com.google.protobuf.nano.MessageNano {
        public String receiptId;
        public boolean success;

        public Receipt() { reset(); }

        /**
         * Empties receiptId, sets success to false and marks the cached size unknown.
         */
        public Receipt reset() {
            receiptId = "";
            success = false;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(com.google.protobuf.nano.CodedOutputByteBufferNano output) throws java.io.IOException {
            if (!receiptId.equals("")) {
                output.writeString(1, receiptId);
            }
            if (success) {
                output.writeBool(2, success);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!receiptId.equals("")) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeStringSize(1, receiptId);
            }
            if (success) {
                size += com.google.protobuf.nano.CodedOutputByteBufferNano
                        .computeBoolSize(2, success);
            }
            return size;
        }

        @Override
        public Receipt mergeFrom(com.google.protobuf.nano.CodedInputByteBufferNano input) throws java.io.IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!com.google.protobuf.nano.WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        receiptId = input.readString();
                        break;
                    }
                    // Tag 16 is field 2; any non-zero varint reads as true.
                    case 16: {
                        success = input.readBool();
                        break;
                    }
                }
            }
        }

    }
}
