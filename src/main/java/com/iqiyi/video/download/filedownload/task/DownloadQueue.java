/*
 * Decides whether the task manager may start another task by comparing the running tasks with a
 * thread cap, a size cap and a load factor taken from the config; the current and pending task
 * lists and the working flag come from BaseFileTaskManager.
 */
package com.iqiyi.video.download.filedownload.task;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.video.module.download.exbean.DownloadItem;

import com.iqiyi.video.download.filedownload.config.DownloadConfig;

public class DownloadQueue<B extends DownloadItem> extends BaseFileTaskManager<B> 
{
	/**
	 * 同时下载最大线程数<p/>
	 */
	private int maxThreads;
	/**
	 * 最大缓存任务数<p/>
	 */
	private int maxSize ;

	/**
	 * 负载系数<p/>
	 */
	private int loadFactor ;
	public DownloadQueue(DownloadConfig mConfig) {
		// The config's type, limit and flags are read as thread count, maximum size and load
		// factor.
		maxThreads = mConfig.getType();
		maxSize = mConfig.getLimit();
		loadFactor = mConfig.getFlags();
	}
	
	@Override
	public boolean isCurrentEmpty() 
	{
		return currentTasks.size() == 0;
	}
	
	@Override
	public boolean isCurrentFull()
	{
		// shouldThrottle returns true while there is room for another task, so full is its
		// negation.
		return !shouldThrottle();
	}
	
	@Override
	public boolean isStopped()
	{
		return currentTasks != null && currentTasks.size() >= getMaxSize() && isWorking;
	}
	
	private int stopIfAllStopped()
	{
		return maxThreads;
	}
		
	private int getMaxSize()
	{
		return maxSize;
	}

	private int getLoadFactor() 
	{
		return loadFactor;
	}

	/**
	 * 根据参数指定的负载系数判断队列的负载是否已达到最大，通过判断是否需要暂时挂起新任务来实现<p/>
	 */
	private boolean shouldThrottle()
	{
		boolean ret = false;
		
		int size = currentTasks.size();
		// Example: thread cap 3, load factor 2, max size 5, 3 running and 4 pending: 3 < 3 fails,
		// but 2 * 3 < 7 and 3 < 5, so a task may start; with 2 pending, 6 < 5 fails and the queue
		// counts as full.
		if(size < getThrottleLimit() || (getLoadFactor() * size < currentTasks.size() + pendingTasks.size() && size < getMaxSize()))
			ret = true;
		
		try
		{
			DebugLog.log("filethread", String.format("%s: load factor check. %s = (%d < %d)|| (%d * %d < %d + %d) && (%d < %d).",
				Thread.currentThread().getName(),ret,size,getThrottleLimit(),size,getLoadFactor(),currentTasks.size(),pendingTasks.size(),size,getMaxSize()));
		} catch(Exception e)
		{
			ExceptionUtils.handle(e);
		}		
		
		return ret;
	}

	private int getThrottleLimit()
	{
		return Math.min(4,stopIfAllStopped());
	}
}
