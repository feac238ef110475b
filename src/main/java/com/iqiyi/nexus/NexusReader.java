/*
 * A single shared reader pulls bytes from the attached connection's input stream on a pooled
 * daemon thread. It frames the bytes into headers and bodies with a byte-by-byte state machine,
 * then dispatches each frame whose body passes a digest check. attach must run before startup.
 * startup bumps a generation counter so an older read loop leaves at its next loop check, and
 * shutdown notifies connection listeners, cancels the loop and closes the stream. Verified bodies
 * go by header sequence to the XMPP, push or QIM handler, then to the connection's listener on a
 * separate pool. QIM bodies are parsed as chat packets and fed to each registered collector.
 */
package com.iqiyi.nexus;

import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.hcim.connector.Packet;
import com.iqiyi.hcim.connector.EncryptedMessage;
import com.iqiyi.hcim.connector.MessageReceiveListener;
import com.iqiyi.hcim.connector.PacketHeader;
import com.iqiyi.hcim.connector.PacketStages;
import com.iqiyi.hcim.message.ChatMessages;
import com.iqiyi.hcim.utils.AppContextUtil;
import com.iqiyi.hcim.utils.Logger;
import com.iqiyi.hcim.utils.NetworkUtils;
import com.iqiyi.hcim.utils.crypto.Md5Utils;

import java.io.BufferedInputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 读取连接的输入流，解析 Arcane 包并分发
 */
class NexusReader {

    /**
     * Each startup submits one read loop. A replaced loop still blocked in read holds its daemon
     * thread until the read returns, while the new loop runs on another thread.
     */
    private final ExecutorService readerPool = Executors.newFixedThreadPool(20, new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            String name = "nexus-reader-" + threadCounter.getAndIncrement();
            Logger.d("NexusReader newThread: "  + name);
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Listener callbacks run here, so a slow callback does not stall frame parsing. With three
     * threads, callbacks for successive frames may run concurrently and finish out of order.
     */
    private ExecutorService listenerPool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            String name = "nexus-reader-listener-" + threadCounter.getAndIncrement();
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }
    });

    private Future<?> readerFuture;
    /**
     * Volatile so a read loop on a pool thread sees the increment made in startup and leaves its
     * while loop.
     */
    private volatile int generation;

    private BufferedInputStream inputStream;
    private XmppConnection connection;

    /**
     * attach clears it and shutdown sets it. readLoop's catch checks it so that a read failing
     * because of shutdown is not reported as a connection error.
     */
    volatile boolean closed;

    /**
     * Holds a stream-opening chunk until the matching features chunk arrives, so the two can be
     * joined into one string.
     */
    private StringBuilder textBuffer;

    private NexusReader (
    ) {
        Logger.d("NexusReader init");
    }

    /**
     * 单例持有者
     */
    interface ReaderHolder {
        /**
         * Interface fields are implicitly static final. The instance is created when the holder is
         * first touched, by getInstance, and only once, by class-initialization rules.
         */
        final NexusReader instance = new NexusReader();
    }

    static NexusReader getInstance() {
        return ReaderHolder.instance;
    }

    NexusReader attach(XmppConnection conn) {
        Logger.d("NexusReader newConnection");
        connection = conn;
        // readLoop captures this stream when it starts, so attach must come before startup for the
        // new stream to be read.
        inputStream = new BufferedInputStream(connection.inputStream);
        closed = false;

        return this;
    }


    /**
     * Synchronized so two concurrent startups cannot interleave the cancel, the generation
     * increment and the submit.
     */
    synchronized void startup() {

        Logger.d("NexusReader startup");
        if (readerFuture != null) {
            Logger.d("NexusReader startup, readerFuture cancel");
            readerFuture.cancel(true);
        }

        //生成该区块标识
        final int gen = ++generation;
		// gen is captured per task. Once a later startup raises generation, this loop's while
		// condition fails at its next check.
		readerFuture = readerPool.submit(new Runnable() {
            @Override
            public void run() {
                // 这里将“当前区块”标识通过参数传递给 readLoop() 方法，这样可以有效
                // 控制旧区块的运行和关闭，避免因重连出现的脏数据问题
                Logger.d("NexusReader startup, submit runCode: " + gen);
                readLoop(gen);
            }
        });
    }

    public void shutdown() {

        Logger.d("NexusReader shutdown");
        // The existing catch covers each listener separately, so one failing listener does not
        // stop the others or the stream close below.
        if (!closed) {
            for (ConnectionListener listener : connection.getConnectionListeners()) {
                try {
                    listener.connectionClosed();
                } catch (Exception e) {
                    // Catch and print any exception so we can recover from a faulty listener
                    e.printStackTrace();
                }
            }
        }
        // NOTE: 给 closed 赋值必须写在 if(!closed) {} 之后，否则判断永远为 true
        closed = true;
        if (readerFuture != null) {
            Logger.d("NexusReader shutdown, readerFuture cancel");
            readerFuture.cancel(true);
        }
		// Closing the stream ends a read parked in readLoop with an exception. Because closed is
		// already true, that loop's catch does not report it.
		AppContextUtil.closeQuietly(inputStream);
        Logger.d("NexusReader shutdown, closeStream done");
    }

    /**
     * 循环读取字节流
     * @param gen 当前区块标识，与 generation 不一致时停止读取
     */
    private void readLoop(int gen) {
        // Frame state lives outside the read loop, so a frame split across several read calls
        // continues where the previous chunk stopped.
        PacketHeader header = null;
        byte[] headerBytes = null;
        byte[] bodyBuffer = null;
        byte[] businessBytes = null;
        int headerIndex = 0;

        try {
            int remainLen = 0;
            PacketStages.Stage stage = PacketStages.Stage.VOID_BYTE;
            int readSize = 0;

            byte[] bytes = new byte[1024 * 2];
            final BufferedInputStream in = inputStream;
            // Each read returns up to 2048 bytes. The loop ends when generation has moved on or
            // read returns -1 at end of stream.
            while (gen == this.generation && -1 != (readSize = in.read(bytes))) {

                byte[] received = Arrays.copyOfRange(bytes, 0, readSize);
                Log.d("CONNECTOR", "Recv(" + received.length + "): " + NetworkUtils.bytesToString(received));

                for (int i = 0; i < readSize; i++) {

                    byte b = received[i];

                    switch (stage) {
                        case VOID_BYTE:

                            // Bytes are skipped until the protocol marker appears, which
                            // resynchronizes after a dropped or invalid frame.
                            if (b == Packet.protocolVersion) {
                                stage = PacketStages.Stage.BUSINESS;
                            }
                            break;
                        case BUSINESS:

                            // The two bytes after the marker fill positions 2 and 3 of a
                            // big-endian int whose upper two bytes stay zero. For example, bytes
                            // 0x00 and 0x01 give 1.
                            if (null == businessBytes) {
                                businessBytes = new byte[4];
                                businessBytes[2] = b;
                            } else {
                                businessBytes[3] = b;
                                int businessSequence = ByteBuffer.wrap(businessBytes).getInt();
                                // A zero value is treated as no frame: state resets and scanning
                                // for the marker resumes with the next byte.
                                if (0 == businessSequence) {
                                    businessBytes = null;
                                    stage = PacketStages.Stage.VOID_BYTE;
                                    break;
                                }
                                stage = PacketStages.Stage.HEADER;
                            }

                            break;

                        case HEADER:

                            if (null == headerBytes) {
                                // The 12-byte header is rebuilt from the marker constant and the
                                // two bytes already read, then nine more bytes from the stream.
                                headerBytes = new byte[12];
                                headerBytes[0] = PacketHeader.protocolVersion;
                                headerBytes[1] = businessBytes[2];
                                headerBytes[2] = businessBytes[3];
                                // 前三个字节已填入
                                headerIndex = 3;
                                businessBytes = null;
                            }

                            // Indices 3 to 11 take nine consecutive bytes. On the ninth,
                            // headerIndex reaches 12 and the header is parsed in the same step.
                            if (headerIndex < 12) {
                                //处理packet头
                                headerBytes[headerIndex ++] = b;
                            }

                            if (headerIndex == 12) {
                                header = PacketHeader.fromBytes(headerBytes);
                                headerBytes = null;
                                headerIndex = 0;
                                // Only sequences 1, 2 and 3 carry a body that is read. Any other
                                // value drops the header and goes back to scanning.
                                int biz = header.getSequence();

                                switch (biz) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        stage = PacketStages.Stage.BODY_START;
                                        break;
                                    default:
                                        header = null;
                                        stage = PacketStages.Stage.VOID_BYTE;
                                }
                            }
                            break;

                        case BODY_START:
                            // Here i points at the first body byte. If the whole body lies in this
                            // chunk, it is sliced out directly. Example: readSize 2048, i 100,
                            // length 300 copies bytes 100 to 399 and sets i to 399, so the next
                            // scanned byte is 400. With length 0, i steps back one, and the same
                            // byte is re-examined as a possible marker.
                            if (header.getBodyLength() + i <= readSize) {
                                byte[] body = Arrays.copyOfRange(received, i, header.getBodyLength() + i);

                                EncryptedMessage msg = new EncryptedMessage(header, body);
                                processArcane(msg);
                                i = i + header.getBodyLength() - 1;
                                header = null;
                                stage = PacketStages.Stage.VOID_BYTE;
                            } else {
                                // Otherwise the tail of the chunk is kept and its size recorded. i
                                // jumps to the end, so the next read continues in BODY_REMAIN at i
                                // = 0. Example: readSize 2048, i 2000, length 300 keeps 48 bytes
                                // with remainLen 48.
                                remainLen = readSize - i;
                                bodyBuffer = Arrays.copyOfRange(received, i, readSize);
                                i = readSize - 1;
                                stage = PacketStages.Stage.BODY_REMAIN;
                            }
                            break;

                        case BODY_REMAIN:

                            // This stage is only entered at i = 0 of a fresh chunk, so readSize is
                            // the number of bytes available. Continuing the example, 300 − 48 =
                            // 252 bytes are still needed. A chunk of at least 252 bytes completes
                            // the body as 48 + 252 bytes.
                            if (header.getBodyLength() - remainLen <= readSize) {

                                int index = header.getBodyLength() - remainLen;
                                byte[] body = Arrays.copyOfRange(received, i, i + index);
                                if (bodyBuffer != null) {
                                    bodyBuffer = NetworkUtils.concat(bodyBuffer, body);
                                    EncryptedMessage msg = new EncryptedMessage(header, bodyBuffer);
                                    processArcane(msg);
                                    bodyBuffer = null;
                                }
                                remainLen = 0;
                                //如果不减1，外层循环读取完一个剩余部分后会直接取下一个byte而不是根据当前byte决定接下来处理的逻辑
                                i = i + index - 1;
                                header = null;
                                stage = PacketStages.Stage.VOID_BYTE;
                            } else {
                                // If the chunk is too short, all of it is appended and remainLen
                                // grows by its size. Example: 252 still needed and a 100-byte
                                // chunk leaves remainLen 148, with 152 still to come.
                                remainLen = remainLen + readSize - i;
                                byte[] body = Arrays.copyOfRange(received, i, readSize - i);
                                if (bodyBuffer != null) {
                                    bodyBuffer = NetworkUtils.concat(bodyBuffer, body);
                                }
                                i = readSize - 1;
                                stage = PacketStages.Stage.BODY_REMAIN;
                            }

                            break;
                    }
                }
            }

            // Leaving on -1 means end of stream. It is turned into a SocketException so the catch
            // reports it. A positive readSize means the loop left because generation changed,
            // which ends quietly.
            if (readSize == -1) {
                Logger.d("NexusReader, Parser: Socket closed.");
                throw new SocketException("Socket closed.");
            } else {
                Logger.d("NexusReader, Parser: Over");
            }

        } catch (Throwable throwable) {
            // Throwable also covers failures inside frame handling. Nothing is reported during an
            // intentional shutdown or once the socket is closed.
            if (!closed && !connection.isSocketClosed()) {
                connection.notifyConnectionError(throwable);
            }
        }
    }

    private void processArcane(final EncryptedMessage message) {

        // The header's extra bytes serve as the check value for the body.
        PacketHeader key = message.getKey();
        byte[] body = message.getCipherBytes();

        // A frame that fails the check is dropped before any handler or listener sees it.
        if (!isBodyVerified(key.getExtra(), body)) {
            // 消息验证失败
            Logger.d("NexusReader, processArcane isBodyVerify: false, header: " + key.toString());
            return;
        }

        Logger.d("NexusReader, processArcane, biz: " + key.getSequence() + " len: " + key.getBodyLength());

        // readLoop only builds frames for sequences 1 to 3, so each frame reaching here matches
        // one of these cases.
        switch (key.getSequence()) {
            case 1:
                //XMPP 消息
                processXmppArcane(message);
                break;
            case 2:
                //PUSH 消息
                processPushArcane(message);
                break;
            case 3:
                //QIM 消息
                processQimArcane(message);
                break;
        }

        // The listener is read on the reader thread, then used later on a listener-pool thread.
        final MessageReceiveListener listener = connection.getArcaneListener();
        listenerPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
                    listener.onArcaneReceive(message);
                } catch (Exception e) {
                    Logger.error("NexusReader onArcaneReceive, error: "+ e.getMessage());
                }
			}
		});

    }

    private void processQimArcane(EncryptedMessage msg) {
        if (msg == null || msg.getCipherBytes() == null) {
            Logger.d("NexusReader, processQimArcane: conn msg is null or body is null.");
        } else {
            try {
                // If parsing fails, the trace is printed and the frame is skipped. On success,
                // every collector gets the same packet object, in registration order, and applies
                // its own filter.
                ChatMessages.Packet packet = ChatMessages.Packet.parseFrom(msg.getCipherBytes());
                Logger.dumpPacket(packet);
                for (PacketCollector collector : connection.getCollectors()) {
                    collector.processPacket(packet);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    private void processPushArcane(EncryptedMessage msg) {

        // Push bodies are only logged.
        if (msg == null || msg.getCipherBytes() == null) {
            Logger.d("NexusReader, processPushArcane: conn msg is null or body is null.");
            return;
        }
        Logger.d("NexusReader, processPushArcane: " + msg.toString());
    }

    private void processXmppArcane(EncryptedMessage msg) {


        if (msg == null || msg.getCipherBytes() == null) {
            Logger.d("NexusReader, processXmppArcane bodyString: conn msg is null or body is null");
            return;
        }

        String bodyString = null;
        try {
            // Every Java platform must support UTF-8, so this catch does not fire in practice.
            bodyString = new String(msg.getCipherBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.d("NexusReader, processXmppArcane bodyString: " + bodyString);

        String xml = filterStreamHeader(bodyString);
        if (TextUtils.isEmpty(xml)) {
            Logger.d("NexusReader, processXmppArcane bodyString is null or empty string");
            return;
        }
    }


    private String filterStreamHeader(String xml) {
        // The opening chunk is saved and also returned unchanged.
        if (xml.contains("<stream:stream")) {
            textBuffer = new StringBuilder(xml);
        } else if (xml.contains("<stream:features")) {
            // A features chunk is appended to the saved opening, so both become one string. The
            // buffer is then cleared so a later features chunk is not joined to an old opening.
            if (textBuffer != null && textBuffer.length() != 0) {
                textBuffer.append(xml);
                xml = textBuffer.toString();
                textBuffer = null;
            }
        } else if (xml.endsWith("</stream:error></stream:stream>")) {
            // For an error that closes the stream, the text is cut before the closing tag and
            // "stream:" prefixes are removed. For example,
            // "<stream:error><x/></stream:error></stream:stream>" becomes "<error><x/></error>".
            int index = xml.indexOf("</stream:stream>");
            if (index > 0) {
                xml = xml.substring(0, index).replace("stream:", "");
            }
        }

        return xml;
    }


    private boolean isBodyVerified(byte[] key, byte[] body) {
        // The key is compared against the last key.length bytes of the MD5 digest. For example, a
        // 4-byte key is checked against bytes 12 to 15 of the 16-byte digest, and an empty key
        // always passes.
        byte[] extra = Md5Utils.digest(body);
        for(int i = 0; i < key.length; i++) {
            if (key[i] != extra[extra.length - key.length + i]) return false;
        }
        return true;
    }



}
