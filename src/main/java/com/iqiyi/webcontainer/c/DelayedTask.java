/*
 * Wraps a delayed callback in a handle that can be cancelled. schedule posts a runnable through
 * DelayedRunner that fires the callback only if it is still set, and cancel clears it.
 */
package com.iqiyi.webcontainer.c;

/**
 * 本类提供延迟执行任务的功能。
 *
 */
public class DelayedTask {
	
	public Callback callback = null;

	/**
     * 取消操作
     */
	public void cancel() {
	    // The posted runnable stays queued; clearing the field makes it do nothing when it runs.
	    this.callback = null;
	}
	
	/**
	 * 设置任务在指定时间后执行
	 * @param milliseconds 指定的时间
	 * @param callback 任务本身
	 * @return 返回此任务的句柄
	 */
	public static DelayedTask schedule(long milliseconds, Callback callback) {
		// A null callback posts nothing and returns null, so callers must check the handle before
		// cancelling.
		if (callback != null) {
			final DelayedTask task = new DelayedTask();
			task.callback = callback;
			DelayedRunner.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The field is read when the runnable fires, which is what lets cancel() take
					// effect after scheduling.
					if (task.callback != null) {
						task.callback.onFire();
					}
				}
			}, milliseconds);
			return task;
		}
		return null;
	}
	
	/** 对外的回调接口 */
	public interface Callback {
		void onFire();
	}
}
