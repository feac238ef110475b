/*
 * A single shared writer moves packets from a fair, bounded queue of 500 onto the attached
 * connection's output through a PacketWriter, on one daemon thread. enqueue blocks while the queue
 * is full and wakes the writer through the queue's monitor. writeLoop takes packets via takeNext,
 * sends text or the raw payload, and flushes whenever the queue drains. After closed is set, the
 * loop stops, writes any packets still queued, flushes and closes the writer. attach must run
 * before startup, and shutdown sets closed, wakes the waiting thread and cancels the task.
 */
package com.iqiyi.nexus;

import com.iqiyi.hcim.connector.PacketWriter;
import com.iqiyi.hcim.utils.AppContextUtil;
import com.iqiyi.nexus.packet.Packet;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 将发送队列中的数据包写入连接的输出流
 */
public class NexusWriter {

    private Future<?> writerFuture;
    private Thread writerThread;
    private PacketWriter writer;
    /**
     * Each submitted task sets this to its own hashCode. writeLoop stops once it no longer matches
     * the value the loop started with.
     */
    private int generation;

    volatile boolean closed;

    /**
     * Fairness grants blocked producers space in arrival order. put blocks once 500 packets are
     * waiting.
     */
    private final BlockingQueue<Packet> queue = new ArrayBlockingQueue<>(500, true);        // 发送队列
    /**
     * One thread means at most one writeLoop runs at a time. A newly submitted task starts only
     * after the previous one returns.
     */
    private final ExecutorService writerPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "nexus-writer");
            t.setDaemon(true);
            return t;
        }
    });

    private XmppConnection connection;

    private NexusWriter(
    ) {
    }

    /**
     * 单例持有者
     */
    interface WriterHolder {
        final NexusWriter instance = new NexusWriter();
    }

    static NexusWriter getInstance() {
        return WriterHolder.instance;
    }

    NexusWriter attach(XmppConnection conn) {
        connection = conn;
        // The writer wraps the output stream the connection holds at attach time.
        writer = new PacketWriter(connection.outputStream, connection.getWriterConfig());
        closed = false;

        return this;
    }

    void enqueue(Packet packet) {
        // Packets offered after shutdown are dropped without notifying any listener.
        if (closed) {
            return;
        }
        connection.notifyReceiveListeners(packet);
        try {
            // If interrupted while waiting for space, the packet is dropped and send listeners are
            // not told.
            queue.put(packet);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        // Wakes a takeNext waiting on the same monitor.
        synchronized (queue) {
            queue.notifyAll();
        }
        // Send listeners run once the packet is queued, before its bytes are written.
        connection.notifySendListeners(packet);
    }


    void startup() {
        if (null != writerFuture) {
            writerFuture.cancel(true);
        }

        writerFuture = writerPool.submit(new Runnable() {

            @Override
            public void run() {
                //生成区块标识
                generation = hashCode();
                // 这里将“当前区块”标识通过参数传递给 writeLoop() 方法，这样可以有效
                // 控制旧区块的运行和关闭，避免因重连出现的脏数据问题
                writeLoop(generation);
            }
        });
    }

    public void shutdown() {
        // closed is set before the wake-up, so a woken takeNext sees it and returns null.
        closed = true;
        synchronized (queue) {
            queue.notifyAll();
        }

        if (writerThread != null) {
            // 中断可能处于等待状态的写线程
            writerThread.interrupt();
        }
		if (writerFuture != null) {
			writerFuture.cancel(true);
		}
        AppContextUtil.closeQuietly(writer);
    }

    /**
     * 取出下一个待发送的包，队列为空时等待；关闭后返回 null
     */
    private Packet takeNext() {

        Packet packet = null;
        // Polls without the lock first. It waits only when the queue is empty and still open, and
        // is woken by enqueue or shutdown. Interrupts are ignored, so null is returned only after
        // close.
        while (!closed) {
            packet = queue.poll();
            if (null != packet) {
                break;
            }

            try {
                synchronized (queue) {
                    if (queue.isEmpty() && !closed) {
                        queue.wait();
                    }
                }
            } catch (InterruptedException ignore) {
            }
        }

        return packet;
    }

    /**
     * 循环写入字节流
     * @param gen 当前区块标识，与 generation 不一致时停止写入
     */
    private void writeLoop(int gen) {
        try {

            Packet packet;
            // Ends on close, or when a newer task has replaced generation.
            while (!closed && generation == gen) {
                packet = takeNext();
                if (null != packet) {
                    if (null != packet.getText()) {
                        // 发送文本(XMPP、信令包)
                        writer.sendText(packet.getText());
                    } else {
                        // 发送字节流
                        writer.sendPacket(packet.getPayload());
                    }

                    // Flushing only when the queue drains batches a burst of packets into fewer
                    // flushes.
                    if (queue.isEmpty()) {
                        writer.flush();
                    }
                }


            }

            // 发送还未发送的包，且关闭连接
            try {
                // Packets left after close are still written. A failure here is printed rather
                // than reported as a connection error.
                while (!queue.isEmpty()) {
                    packet = queue.remove();
                    if (null != packet.getText()) {
                        // 发送文本(XMPP、信令包)
                        writer.sendText(packet.getText());
                    } else {
                        // 发送字节流
                        writer.sendPacket(packet.getPayload());
                    }
                }
                writer.flush();
            } catch (Throwable throwable) {
                // 剩余包发送失败
                throwable.printStackTrace();
            }

            // 清空队列
            queue.clear();
            try {
                writer.close();
            } catch (Throwable ignore) { /* ignore */
            }

        } catch (IOException ioe) {

            // Reported at most once: closed is set first, so enqueue and later failures stop. The
            // error goes to the connection only when an errorHandler is set.
            if (!closed && !connection.isSocketClosed()) {
                closed = true;

                if (connection.errorHandler != null) {
                    connection.notifyConnectionError(ioe);
                }
            }
        }
    }


}
