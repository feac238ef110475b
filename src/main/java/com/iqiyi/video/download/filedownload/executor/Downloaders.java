/*
 * Creates three shared download thread pools when the class is first loaded, each through
 * createExecutor with its own named thread factory and an unbounded LinkedBlockingQueue.
 */
package com.iqiyi.video.download.filedownload.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Downloaders {

	/**
	 * Names each thread after the prefixed pool name plus a per-factory counter that starts at 1,
	 * for example FileDownloader-SerialDownloader1, then FileDownloader-SerialDownloader2.
	 */
	static class NamedThreadFactory implements ThreadFactory {
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final ThreadGroup group;
		private final String namePrefix;

		NamedThreadFactory(String prefix) {
			group = Thread.currentThread().getThreadGroup();
			namePrefix = ThreadNames.prefixThreadName(prefix);
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix
					+ threadNumber.getAndIncrement(), 0);
			// A new thread inherits daemon status and priority from the thread that creates it, so
			// both are reset here.
			if (t.isDaemon())
				t.setDaemon(false);
			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.NORM_PRIORITY);
			return t;
		}
	}

	public static final DownloadThreadPool universalDownloader = createExecutor(2, Integer.MAX_VALUE,
			"UniversalDownloader");

	public static final DownloadThreadPool exclusiveDownloader = createExecutor(0, 4,
			"ExclusiveDownloader");
    
	public static final DownloadThreadPool serialDownloader = createExecutor(0, 10, "SerialDownloader");

	/**
	 * Because the queue never fills, the executor adds threads beyond corePoolSize only when no
	 * worker is running. A core size of 0 therefore gives one worker at a time, and 2 gives at
	 * most two, whatever maximumPoolSize is. Idle threads above the core size stop after 10
	 * seconds.
	 */
	public static synchronized DownloadThreadPool createExecutor(int corePoolSize,
                                                                  int maximumPoolSize, String namePrefix) {
		ThreadFactory threadFactory = new NamedThreadFactory(namePrefix);
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		DownloadThreadPool executor = new DownloadThreadPool(corePoolSize,
				maximumPoolSize, 10, TimeUnit.SECONDS, workQueue,
				threadFactory);
		return executor;
	}
}
