/*
 * A ThreadPoolExecutor subclass with no behaviour of its own: each constructor passes its
 * arguments unchanged to the matching superclass constructor, so these pools act like plain
 * ThreadPoolExecutors.
 */
package com.iqiyi.video.download.filedownload.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPool extends ThreadPoolExecutor
{
    public DownloadThreadPool(int i, int j, long l, TimeUnit timeunit, BlockingQueue<Runnable> blockingqueue, ThreadFactory threadfactory)
    {
        super(i, j, l, timeunit, blockingqueue, threadfactory);
    }

    /**
     * Takes a rejection handler as well; the other constructor keeps the executor's default abort
     * policy.
     */
    public DownloadThreadPool(int i, int j, long l, TimeUnit timeunit, BlockingQueue<Runnable> blockingqueue, 
            ThreadFactory threadfactory, RejectedExecutionHandler rejectedexecutionhandler)
    {
        super(i, j, l, timeunit, blockingqueue, threadfactory, rejectedexecutionhandler);
    }
}
