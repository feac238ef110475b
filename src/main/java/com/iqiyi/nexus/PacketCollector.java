package com.iqiyi.nexus;

import com.iqiyi.hcim.message.ChatMessages;
import com.iqiyi.nexus.filter.PacketFilter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述: 收集通过过滤器的数据包，供轮询获取. 数据包保存在一个 blocking FIFO 队列中,
 * 队列已满时, 新的数据包将替换最旧的数据包. 使用 cancel() 停止收集.
 */
public class PacketCollector {

    private PacketFilter filter;
    private ArrayBlockingQueue<ChatMessages.Packet> queue;
    /**
     * Makes cancel() act only once, so removeCollector() is called a single time.
     */
    private boolean cancelled = false;
    private AbstractConnection connection;

    /**
     * 创建一个新的PackCollect在指定通信Connection。 一个数据包过滤 packetFilter被会传给用来决定出的数据包会不会发到PackCollect.
     *
     * @param connection      通信连接
     * @param packetFilter    决定得到哪种数据包
     * @param initialCapacity 队列容量.
     */
    protected PacketCollector(AbstractConnection connection, PacketFilter packetFilter, int initialCapacity) {
        this.connection = connection;
        this.filter = packetFilter;
        // Create the queue with the specified capacity.
        this.queue = new ArrayBlockingQueue<>(initialCapacity);
    }

    /***
     * 创建一个新的PackCollect在指定通信Connection。 一个数据包过滤 packetFilter被会传给用来决定出的数据包会不会发到PackCollect.
     *
     * @param connection    一个有效的连接
     * @param packetFilter  决定得到哪种数据包
     */
    protected PacketCollector(AbstractConnection connection, PacketFilter packetFilter) {
        this(connection, packetFilter, NexusConfiguration.getPacketCollectorSize());
    }

    /**
     * 停止收集数据包，并从连接上移除该收集器.
     */
    public void cancel() {
        // If the packet collector has already been cancelled, do nothing.
        if (!cancelled) {
            cancelled = true;
            connection.removeCollector(this);
        }
    }

    /**
     * 在超时时间内等待并返回下一个数据包，超时返回 null.
     *
     * @param timeout 超时时间
     * @param timeUnit 时间单位
     * @return 下一个数据包，超时为 null
     */
    public ChatMessages.Packet nextResult(long timeout, TimeUnit timeUnit) {
        try {
            // Returns null when the timeout passes. An interrupt is rethrown as an unchecked
            // RuntimeException.
            return queue.poll(timeout, timeUnit);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 处理一个数据包: 通过过滤器后加入队列.
     * 队列已满时移除最旧的数据包.
     *
     * @param packet
     */
    public void processPacket(ChatMessages.Packet packet) {
        if (packet == null) {
            return;
        }

        // With a null filter, every packet is accepted.
        if (filter == null || filter.accept(packet)) {
            // If the queue is full then remove the oldest packet
            while (!queue.offer(packet)) {
                queue.poll();
            }
        }
    }
}
